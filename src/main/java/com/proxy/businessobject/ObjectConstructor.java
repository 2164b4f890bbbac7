package com.proxy.businessobject;

import com.proxy.utils.StringList;

import java.util.ArrayList;
import java.util.Random;

/**
 * Builds the replies that are not fetched from a service.
 */
public class ObjectConstructor {

    /**
     * A random reply of the chatbot's failure list, for a question that nothing can answer.
     */
    public String RandomData() {
        ArrayList<String> replies = new ArrayList<String>(new StringList().ChatBotFailureList().values());
        return replies.get(new Random().nextInt(replies.size()));
    }
}
