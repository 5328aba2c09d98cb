package com.norvera.hercule;

/**
 * Posted for later, so it checks the page again when it runs. The user may have moved off the page
 * in the meantime.
 */
class ShowPageTwoRunnable implements Runnable{

    final MainActivity activity;
    ShowPageTwoRunnable(MainActivity activity){this.activity = activity;}

    @Override
    public void run() {
        // Shows the page-two content only if the pager is still on position 2, which is the
        // exercises page.
        if(activity.viewPager.getCurrentItem() == 2) {
            activity.showPageTwo();
        }
    }
}
