// Stand-in for a social network SDK (sign-in and sharing services are not rebuilt): the views
// show nothing, and sharing is never available.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    public static class Builder {

        /** Title. */
        public Builder b(String title) {
            return this;
        }

        /** Description. */
        public Builder a(String description) {
            return this;
        }

        /** Link. */
        public Builder a(Uri url) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
