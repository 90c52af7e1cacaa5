package org.vudroid.core.codec;

/**
 * Stand-in for vudroid's CodecContext (org.vudroid, not on Maven Central): opens documents.
 */
public interface CodecContext {
    CodecDocument openDocument(String fileName);
}
