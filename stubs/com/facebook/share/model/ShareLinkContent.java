// Stand-in for a social network SDK (sign-in and sharing services are not rebuilt): the views
// show nothing, and sharing is never available.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final Builder builder;

    private ShareLinkContent(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private String title, description;
        private Uri url;

        /** Title. */
        public Builder b(String title) {
            this.title = title;
            return this;
        }

        /** Description. */
        public Builder a(String description) {
            this.description = description;
            return this;
        }

        /** Link. */
        public Builder a(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
