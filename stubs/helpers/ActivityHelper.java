// Stand-in for the premium/ads SDK's screen hooks (interstitial ads and rating prompts shown after
// an action, on navigation or on sharing: not rebuilt). Each hook does nothing.
package helpers;

import android.app.Activity;

public class ActivityHelper {

    public static void onActionDone(Activity activity, int delayMs) {
    }

    public static void onNavigation(Activity activity) {
    }

    public static void onShare() {
    }

    public static void onOpen(Activity activity) {
    }

    public static void afterListGenerated(Activity activity, int delayMs) {
    }

    public static void onActivityCreated(Activity activity) {
    }

    public static void onActivityBackPressed(Activity activity) {
    }
}
