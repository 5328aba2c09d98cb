// Stand-in for a social network SDK (sign-in and sharing services are not rebuilt): the views
// show nothing, and sharing is never available.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    /** Shows the dialog. */
    public void show(ShareLinkContent content) {
    }
}
