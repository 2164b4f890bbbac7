package com.proxy.utils;

/**
 * A wiki article's title and its shortened description.
 */
public class WikiData {
    public String title;
    public String description;
}
