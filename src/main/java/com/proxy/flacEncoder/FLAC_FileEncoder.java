package com.proxy.flacEncoder;

/**
 * Encodes a WAV file to FLAC with the java-flac-encoder library.
 */
public class FLAC_FileEncoder extends net.sourceforge.javaflacencoder.FLAC_FileEncoder {
}
