/* Plain stand-in for the Gemini client, which can not reach its model here: the reply is made from the
 * prompt it is given, returned as a completed future. */
package com.google.ai.client.generativeai.type;

public class Content {

    public final String text;

    private Content(String text) {
        this.text = text;
    }

    public static class Builder {
        private final StringBuilder text = new StringBuilder();

        public Builder addText(String part) {
            text.append(part);
            return this;
        }

        public Content build() {
            return new Content(text.toString());
        }
    }
}
