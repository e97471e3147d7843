package com.draronex.diagnostic.fwcom;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * The byte forms of the legacy shared messages: big-endian numbers, C strings (bytes ended by
 * 0x00) and binaries (a 16-bit big-endian length, then the bytes).
 */
public final class ByteUtils {
    private static final String DEFAULT_CHARSET = "UTF-8";

    private ByteUtils() {
    }

    /**
     * The UTF-8 bytes of the text followed by 0x00; null gives the empty C string (one 0x00).
     */
    public static byte[] convertCStringBytes(String text) throws UnsupportedEncodingException {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(DEFAULT_CHARSET);
        byte[] result = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        return result;
    }

    /**
     * The binary form: 16-bit big-endian length, then the data; null is the empty binary.
     */
    public static byte[] convertCBinary(byte[] data) {
        int length = data == null ? 0 : data.length;
        if (length > 0xFFFF) {
            throw new IllegalArgumentException("binary too long: " + length);
        }
        byte[] result = new byte[length + 2];
        result[0] = (byte) (length >> 8);
        result[1] = (byte) length;
        if (length > 0) {
            System.arraycopy(data, 0, result, 2, length);
        }
        return result;
    }

    /**
     * Reads the fields of a message body in order from an index. Reading past the end throws
     * IndexOutOfBoundsException, except a C string without its 0x00, which ends at the end.
     */
    public static class Finder {
        private byte[] source;
        private int index;

        public void setSource(byte[] source, int index) {
            this.source = source;
            this.index = index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public byte nextByte() {
            require(1);
            return source[index++];
        }

        /**
         * Unsigned 16-bit big-endian.
         */
        public int nextShort() {
            require(2);
            int value = ((source[index] & 0xFF) << 8) | (source[index + 1] & 0xFF);
            index += 2;
            return value;
        }

        /**
         * Unsigned 32-bit big-endian.
         */
        public long nextInt() {
            require(4);
            long value = ((long) (source[index] & 0xFF) << 24) | ((source[index + 1] & 0xFF) << 16)
                    | ((source[index + 2] & 0xFF) << 8) | (source[index + 3] & 0xFF);
            index += 4;
            return value;
        }

        /**
         * A binary: 16-bit big-endian length, then that many bytes.
         */
        public byte[] nextArray() {
            int length = nextShort();
            require(length);
            byte[] result = new byte[length];
            System.arraycopy(source, index, result, 0, length);
            index += length;
            return result;
        }

        public String nextCString() {
            return nextCString(DEFAULT_CHARSET);
        }

        /**
         * The bytes up to the next 0x00 (which is consumed) decoded with the charset.
         */
        public String nextCString(String charsetName) {
            if (source == null || index > source.length) {
                throw new IndexOutOfBoundsException("index " + index + " beyond source");
            }
            int end = index;
            while (end < source.length && source[end] != 0) {
                end++;
            }
            String text = new String(source, index, end - index, Charset.forName(charsetName));
            index = end < source.length ? end + 1 : end;
            return text;
        }

        private void require(int count) {
            if (source == null || index < 0 || index + count > source.length) {
                throw new IndexOutOfBoundsException("need " + count + " bytes at " + index + " of "
                        + (source == null ? 0 : source.length));
            }
        }
    }
}
