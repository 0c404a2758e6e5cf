/*
 * Stand-in for the Kakao SDK's text message template (com.kakao.message.template.TextTemplate): a
 * text with a link object, made through its builder.
 */
package com.kakao.message.template;

public class TextTemplate {
    public final String text;
    public final LinkObject link;

    private TextTemplate(String text, LinkObject link) {
        this.text = text;
        this.link = link;
    }

    public static Builder newBuilder(String text, LinkObject link) {
        return new Builder(text, link);
    }

    public static class Builder {
        private final String text;
        private final LinkObject link;

        private Builder(String text, LinkObject link) {
            this.text = text;
            this.link = link;
        }

        public TextTemplate build() {
            return new TextTemplate(text, link);
        }
    }
}
