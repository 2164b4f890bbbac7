/*
 * Plain holder of one chat entry: an integer id, a question and its answer.
 */
package com.proxy.businessobject;

public class ChatData {
    public String answer;
    public int Id;
    public String question;
}
