/*
 * Implements Decompressor for text: zstd-jni decompresses the whole frame into a byte array, which
 * is then decoded as UTF-8.
 */
package io.arenadata.adcc.common.service.impl;

import com.github.luben.zstd.Zstd;

import io.arenadata.adcc.common.service.Decompressor;

import java.nio.charset.StandardCharsets;

/**
 * Turns a zstd frame (as the database-side extension sends query and plan texts) back into UTF-8
 * text. A frame that is not valid zstd, or that does not carry its content size, throws
 * com.github.luben.zstd.ZstdException.
 */
public class StringDecompressor implements Decompressor<String> {

    @Override
    public String decompress(byte[] data) {
        // Zstd.decompress(byte[]) sizes its output from the frame header, which is why a frame
        // without a recorded content size cannot be read this way.
        return new String(Zstd.decompress(data), StandardCharsets.UTF_8);
    }
}
