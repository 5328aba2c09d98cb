// Stand-in for a social network SDK (sign-in and sharing services are not rebuilt): the views
// show nothing, and sharing is never available.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    public static class Builder {

        /** Title. */
        public Builder setContentTitle(String title) {
            return this;
        }

        /** Description. */
        public Builder setContentDescription(String description) {
            return this;
        }

        /** Link. */
        public Builder setContentUrl(Uri url) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
