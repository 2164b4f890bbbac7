package com.proxy.utils;

/**
 * Tells what kind of sentence a query is.
 */
public class ContextAnalyzer {

    public enum roboContext {
        ContextTypeNone, ContextTypeQuestion
    }

    /**
     * A sentence that starts with a question word or ends with "?" is a question.
     */
    public roboContext findContextOfString(String text) {
        String query = text.toLowerCase().trim();
        if (query.endsWith("?") || query.matches("(what|who|where|when|why|how|which|is|are|can|do|does)\\b.*")) {
            return roboContext.ContextTypeQuestion;
        }
        return roboContext.ContextTypeNone;
    }
}
