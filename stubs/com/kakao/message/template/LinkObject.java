/*
 * Stand-in for the Kakao SDK's link object (com.kakao.message.template.LinkObject): the web and
 * mobile-web URLs a message links to, made through its builder.
 */
package com.kakao.message.template;

public class LinkObject {
    public final String webUrl;
    public final String mobileWebUrl;

    private LinkObject(String webUrl, String mobileWebUrl) {
        this.webUrl = webUrl;
        this.mobileWebUrl = mobileWebUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String webUrl;
        private String mobileWebUrl;

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            this.mobileWebUrl = mobileWebUrl;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(webUrl, mobileWebUrl);
        }
    }
}
