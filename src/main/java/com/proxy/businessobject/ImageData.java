package com.proxy.businessobject;

import java.util.ArrayList;

/**
 * The image links of an "Image" pod.
 */
public class ImageData {
    public ArrayList<String> imglinkArrayList;
}
