/*
 * Generic contract that turns a compressed byte array into a value of type T.
 */
package io.arenadata.adcc.common.service;

public interface Decompressor<T> {

    T decompress(byte[] data);
}
