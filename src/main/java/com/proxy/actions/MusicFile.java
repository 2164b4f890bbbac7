package com.proxy.actions;

/**
 * An audio file found on the device.
 */
public class MusicFile {
    public String name;
    public String displayName;
    public String artistName;
    public String albumTitle;
    public String pathtoFile;
}
