/* Plain stand-in for the Gemini client, which can not reach its model here: the reply is made from the
 * prompt it is given, returned as a completed future. */
package com.google.ai.client.generativeai;

import com.google.ai.client.generativeai.type.Content;
import com.google.ai.client.generativeai.type.GenerateContentResponse;

public class GenerativeModel {

    private final String modelName;

    /**
     * The key is ignored; nothing is sent.
     */
    public GenerativeModel(String modelName, String apiKey) {
        this.modelName = modelName;
    }

    public GenerateContentResponse generateContent(Content... prompt) {
        StringBuilder text = new StringBuilder();
        for (Content content : prompt)
            text.append(content.text);
        return new GenerateContentResponse(modelName + " (stand-in) was asked: " + text);
    }
}
