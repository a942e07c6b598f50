/* Plain stand-in for the Gemini client, which can not reach its model here: the reply is made from the
 * prompt it is given, returned as a completed future. */
package com.google.ai.client.generativeai.type;

public class GenerateContentResponse {

    private final String text;

    public GenerateContentResponse(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
