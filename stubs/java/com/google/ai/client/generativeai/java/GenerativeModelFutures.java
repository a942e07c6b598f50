/* Plain stand-in for the Gemini client, which can not reach its model here: the reply is made from the
 * prompt it is given, returned as a completed future. */
package com.google.ai.client.generativeai.java;

import com.google.ai.client.generativeai.GenerativeModel;
import com.google.ai.client.generativeai.type.Content;
import com.google.ai.client.generativeai.type.GenerateContentResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class GenerativeModelFutures {

    private final GenerativeModel model;

    private GenerativeModelFutures(GenerativeModel model) {
        this.model = model;
    }

    public static GenerativeModelFutures from(GenerativeModel model) {
        return new GenerativeModelFutures(model);
    }

    public ListenableFuture<GenerateContentResponse> generateContent(Content... prompt) {
        // Completes before returning, unlike the real, asynchronous call.
        return Futures.immediateFuture(model.generateContent(prompt));
    }
}
