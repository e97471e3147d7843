/*
 * Checks ByteUtils.Finder, a read cursor over a byte array, against what ByteUtils' converters
 * write: NUL-terminated strings in the default or a named charset, unsigned big-endian numbers,
 * and binaries that carry their own length. Each next call moves the cursor past the value it
 * read, so values come back in the order they were joined.
 */
package com.draronex.diagnostic.fwcom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.Charset;

public class ByteUtilsTest {

    /**
     * Joins the parts into one array in argument order; the first loop sizes the result and the
     * second copies each part at a running offset.
     */
    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    @Test
    public void finderReadsConsecutiveCStringsInTheirCharsets() throws Exception {
        // The two leading filler bytes are why setSource is given offset 2. The GBK string gets
        // its zero terminator added by hand, while the default-charset strings get theirs from
        // convertCStringBytes.
        byte[] body = concat(new byte[]{9, 9},
                ByteUtils.convertCStringBytes("Motor"),
                "\u53d1\u52a8\u673a".getBytes(Charset.forName("GBK")), new byte[]{0},
                ByteUtils.convertCStringBytes(""),
                ByteUtils.convertCStringBytes("\u00e9t\u00e9"));
        ByteUtils.Finder finder = new ByteUtils.Finder();
        finder.setSource(body, 2);

        assertEquals("Motor", finder.nextCString());
        assertEquals("\u53d1\u52a8\u673a", finder.nextCString("GBK"));
        // An empty C string is only its terminator and reads back as "", whatever charset is
        // named.
        assertEquals("", finder.nextCString("UTF-8"));
        assertEquals("\u00e9t\u00e9", finder.nextCString());
    }

    @Test
    public void aCStringWithoutItsTerminatorEndsAtTheEndOfTheBody() {
        ByteUtils.Finder finder = new ByteUtils.Finder();
        // Index 2 skips "A" and its terminator, leaving "BC" with no terminator after it.
        finder.setSource(new byte[]{'A', 0, 'B', 'C'}, 0);
        finder.setIndex(2);

        // With no terminator left, the string runs to the end of the body. A further read at the
        // end returns "" instead of throwing.
        assertEquals("BC", finder.nextCString());
        assertEquals("", finder.nextCString());
    }

    @Test
    public void numbersAreUnsignedBigEndianAndBinariesCarryTheirLength() throws Exception {
        byte[] body = concat(new byte[]{(byte) 0x81, (byte) 0xFF, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF},
                ByteUtils.convertCBinary(new byte[]{1, 2, 3}),
                ByteUtils.convertCStringBytes("x"));
        ByteUtils.Finder finder = new ByteUtils.Finder();
        finder.setSource(body, 0);

        // A byte with the high bit set comes back as that same byte value.
        assertEquals((byte) 0x81, finder.nextByte());
        // Two bytes, high byte first: 0xFF, 0xFE give 0xFFFE = 65534, not the signed short -2.
        assertEquals(0xFFFE, finder.nextShort());
        // nextInt returns a long, so four 0xFF bytes read as 4294967295 instead of -1.
        assertEquals(0xFFFFFFFFL, finder.nextInt());
        assertArrayEquals(new byte[]{1, 2, 3}, finder.nextArray());
        assertEquals("x", finder.nextCString());
    }
}
