/*
 * Checksums a byte array; the value fits in a long as an unsigned 32-bit number, from 0 to 2^32-1.
 */
package cn.zensaro.network.util;

import java.util.zip.CRC32;

public final class Hasher {

    /** CRC-32 of the bytes. */
    public static long hash(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return crc.getValue();
    }
}
