/*
 * Holds one message exchanged with the native layer as a 276-byte header plus a raw body, and
 * converts it to and from bytes. The 16-byte Header and the title, info and size of MessageHeader
 * are parsed from a byte array at a start offset. They are written back to a Netty ByteBuf in the
 * same big-endian layout. SharedMessage keeps the body as a byte array with a start index, and
 * each change to either recomputes the header size as 276 plus the bytes from that index to the
 * end. readNativeMessage and writeNativeMessage move a whole message through MyExport, using parse
 * on the way in and writeBuffer on the way out.
 */
package com.draronex.legacycore;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draronex.diagnostic.fwcom.ByteUtils;
import com.ralmezo.platform.MyExport;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.PooledByteBufAllocator;

import java.io.Serializable;

public class SharedMessage implements Serializable {
    public static final int CTRL_LOGGING = 1;
    public static final int CTRL_NETWORK = 0;
    public static final int CTRL_SHOW_SELECT = 128;
    public static final int FUNC_FCA_AUTO_AUTH = 65530;
    public static final int FUNC_PT_MSG_SUPT_PICTURE = 65521;
    public static final int FUNC_PT_TOPO_SUPT_LIST = 65520;
    public static final int FUNC_PT_ZOO_64K = 65535;
    public static final int FUNC_SUPT_BASIC_LOGIN = 65519;
    public static final int FUNC_SUPT_JSON_UI = 65525;
    public static final int IDABORT = 3;
    public static final int IDBACK = 11;
    public static final int IDCANCEL = 2;
    public static final int IDEXIT = 12;
    public static final int IDIGNORE = 5;
    public static final int IDNEXT = 10;
    public static final int IDNO = 7;
    public static final int IDOK = 1;
    public static final int IDRETRY = 4;
    public static final int IDYES = 6;
    public static final int KEY_BMW_PLAN = 65522;
    public static final int KEY_CDS_SELECT = 65517;
    public static final int KEY_DEFAULT = 0;
    public static final int KEY_DIAGNOSTIC = 65523;
    public static final int KEY_DISPLAYDTC = 65527;
    public static final int KEY_DOWN = 65534;
    public static final int KEY_ERASEDTC = 65521;
    public static final int KEY_ESC = 65532;
    public static final int KEY_FREEZEFRAME = 65525;
    public static final int KEY_HELP = 65528;
    public static final int KEY_HIDDENFUNC_BIT = 65519;
    public static final int KEY_HIDDENFUNC_BYTE = 65518;
    public static final int KEY_LEFT = 65533;
    public static final int KEY_NEW_REPORT = 65506;
    public static final int KEY_NONE = 65529;
    public static final int KEY_OK = 65530;
    public static final int KEY_QUICKERASE = 65526;
    public static final int KEY_READDTC = 65522;
    public static final int KEY_RIGHT = 65535;
    public static final int KEY_SHORTTEST = 65524;
    public static final int KEY_UP = 65531;
    public static final int KEY_USER_BTN1 = 65504;
    public static final int KEY_USER_BTN2 = 65505;
    public static final int KEY_VERSION = 1;
    public static final int MAX_BUFFER_SIZE = 32768;
    public static final int MB_ABORTRETRYIGNORE = 2;
    public static final int MB_BACKNEXTCANCEL = 7;
    public static final int MB_BACKNEXTEXIT = 8;
    public static final int MB_NEXTCANCEL = 6;
    public static final int MB_NEXTEXIT = 10;
    public static final int MB_NONE = 15;
    public static final int MB_OK = 0;
    public static final int MB_OKCANCEL = 1;
    public static final int MB_PICTURE = 33;
    public static final int MB_PRESCAN = 16;
    public static final int MB_PROGRESS = 14;
    public static final int MB_RETRYCANCEL = 5;
    public static final int MB_RETRYEXIT = 9;
    public static final int MB_YESNO = 4;
    public static final int MB_YESNOCANCEL = 3;
    /**
     * The PT_ codes shown run from 0 to 112, so each fits the one-byte type field that Header
     * reads and writes.
     */
    public static final int PT_ACT = 11;
    public static final int PT_AUTOSCAN_REPORT = 110;
    public static final int PT_BASIC_LOGIN = 71;
    public static final int PT_CDS = 10;
    public static final int PT_CDS_SELECT = 102;
    public static final int PT_CTRL = 25;
    public static final int PT_DTC = 9;
    public static final int PT_DTC_CDS_ALL = 101;
    public static final int PT_END = 14;
    public static final int PT_FCA_AUTO_AUTH_LOGIN = 112;
    public static final int PT_FILE = 7;
    public static final int PT_FORM = 33;
    public static final int PT_FORM_NEW = 42;
    public static final int PT_GRAPH = 24;
    public static final int PT_GRID = 2;
    public static final int PT_HEX = 18;
    public static final int PT_HIDDEN = 22;
    public static final int PT_IDM = 40;
    public static final int PT_IMMO = 21;
    public static final int PT_INFO = 27;
    public static final int PT_INPUT = 5;
    public static final int PT_JSON_UI = 67;
    public static final int PT_LIST = 13;
    public static final int PT_MENU = 1;
    public static final int PT_MENU_TSL = 44;
    public static final int PT_MSG = 4;
    public static final int PT_MULTIINPUT = 6;
    public static final int PT_OPERATINGRECORD_NUW = 109;
    public static final int PT_OPERATING_RECORD = 41;
    public static final int PT_PDF = 23;
    public static final int PT_PIC = 26;
    public static final int PT_PIN = 28;
    public static final int PT_PLANNED_DETECTION_MENU = 48;
    public static final int PT_PLANNED_INSPECTION = 47;
    public static final int PT_PLAY = 15;
    public static final int PT_PRINT = 16;
    public static final int PT_PROG = 19;
    public static final int PT_REPORT = 106;
    public static final int PT_SCAN = 3;
    public static final int PT_SCAN_BARCODE = 100;
    public static final int PT_SHELF = 32;
    public static final int PT_SINPUT = 31;
    public static final int PT_SMART = 34;
    public static final int PT_SPEC = 12;
    public static final int PT_START = 0;
    public static final int PT_TIPS = 30;
    public static final int PT_TLIST = 35;
    public static final int PT_TOPO = 37;
    public static final int PT_TPMS = 29;
    public static final int PT_TPMS_NEW = 43;
    public static final int PT_VEHICLE = 20;
    public static final int PT_VER = 8;
    public static final int PT_VIN_VEHICLE_YEAR = 111;
    public static final int PT_VTVALUE = 36;
    public static final int PT_ZOO = 17;
    /**
     * After parse this is the whole source array, not a copy of the payload; the payload runs from
     * body[bodyIndex] to the end of the array.
     */
    private byte[] body;
    /**
     * Start of the payload within body; fixedHeadSize and writeBuffer count only the bytes from
     * here to the end.
     */
    private int bodyIndex;
    /**
     * Must be set before the body so that setBody and setBodyIndex can refresh its size; clear and
     * writeBuffer use it without a null check.
     */
    private MessageHeader header;

    /**
     * Fixed 16-byte block, all big-endian: type (1 byte), then itemCount, itemIndex, focusIndex
     * and selectedIndex (2 bytes each), then state, flag and mark (1 byte each), and total (4
     * bytes).
     */
    public static class Header implements Serializable {
        public static final int LENGTH = 16;
        /**
         * Not part of the byte layout: parse copies mark into it, and writeBuffer never writes it.
         */
        private int button;
        private int flag;
        private int focusIndex;
        private int itemCount;
        private int itemIndex;
        private int mark;
        private int selectedIndex;
        private int state;
        /**
         * Held as a long, but only 4 bytes are read and writeBuffer sends only the low 32 bits.
         */
        private long total;
        private int type;

        public int getType() {
            return this.type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getItemCount() {
            return this.itemCount;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        public int getItemIndex() {
            return this.itemIndex;
        }

        public void setItemIndex(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getFocusIndex() {
            return this.focusIndex;
        }

        public void setFocusIndex(int focusIndex) {
            this.focusIndex = focusIndex;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getState() {
            return this.state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getFlag() {
            return this.flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getMark() {
            return this.mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }

        public int getButton() {
            return this.button;
        }

        public void setButton(int button) {
            this.button = button;
        }

        public long getTotal() {
            return this.total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        /**
         * Returns null when buffer is null, empty or shorter than startIndex + len, and otherwise
         * reads the 16 bytes from startIndex. Each two-byte field is (hi << 8) | lo on unsigned
         * bytes; for example, bytes 0x01 0x2C at offset 1 give an itemCount of 300.
         */
        public static Header parse(byte[] buffer, int startIndex, int len) {
            if (buffer == null || buffer.length == 0 || buffer.length < startIndex + len) {
                return null;
            }
            Header hdr = new Header();
            hdr.setType(buffer[startIndex] & 255);
            int itemCountOffset = startIndex + 1;
            hdr.setItemCount(65535 & (((buffer[itemCountOffset] & 255) << 8) | (buffer[itemCountOffset + 1] & 255)));
            int itemIndexOffset = itemCountOffset + 2;
            hdr.setItemIndex(65535 & (((buffer[itemIndexOffset] & 255) << 8) | (buffer[itemIndexOffset + 1] & 255)));
            int focusIndexOffset = itemIndexOffset + 2;
            hdr.setFocusIndex(65535 & (((buffer[focusIndexOffset] & 255) << 8) | (buffer[focusIndexOffset + 1] & 255)));
            int selectedIndexOffset = focusIndexOffset + 2;
            hdr.setSelectedIndex(65535 & (((buffer[selectedIndexOffset] & 255) << 8) | (buffer[selectedIndexOffset + 1] & 255)));
            int stateOffset = selectedIndexOffset + 2;
            hdr.setState(buffer[stateOffset] & 255);
            int flagOffset = stateOffset + 1;
            hdr.setFlag(buffer[flagOffset] & 255);
            int markOffset = flagOffset + 1;
            hdr.setMark(buffer[markOffset] & 255);
            int totalOffset = markOffset + 1;
            // button mirrors mark, because the layout has no separate button byte.
            hdr.setButton(hdr.getMark());
            // Four bytes combined high byte first; for example, 00 00 01 00 gives a total of 256.
            hdr.setTotal(((buffer[totalOffset] & 255) << 24) | ((buffer[totalOffset + 1] & 255) << 16) | ((buffer[totalOffset + 2] & 255) << 8) | (buffer[totalOffset + 3] & 255));
            return hdr;
        }

        /**
         * Writes the same 16-byte order that parse reads, using ByteBuf's big-endian writes.
         * writeByte and writeShort keep only the low 8 or 16 bits, so a type of 300 goes out as
         * 44. The return is always LENGTH.
         */
        public int writeBuffer(ByteBuf buf) {
            buf.writeByte(this.type);
            buf.writeShort(this.itemCount);
            buf.writeShort(this.itemIndex);
            buf.writeShort(this.focusIndex);
            buf.writeShort(this.selectedIndex);
            buf.writeByte(this.state);
            buf.writeByte(this.flag);
            buf.writeByte(this.mark);
            buf.writeInt((int) this.total);
            return LENGTH;
        }

        /**
         * Zeroes every field, including button, so a later writeBuffer emits 16 zero bytes.
         */
        public void clear() {
            this.type = 0;
            this.itemCount = 0;
            this.itemIndex = 0;
            this.focusIndex = 0;
            this.selectedIndex = 0;
            this.state = 0;
            this.flag = 0;
            this.mark = 0;
            this.button = 0;
            this.total = 0;
        }
    }

    /**
     * 276-byte header made of the 16-byte Header, a 128-byte title, a 128-byte info field and a
     * 4-byte big-endian size, at offsets 0, 16, 144 and 272.
     */
    public static class MessageHeader implements Serializable {
        public static final int LENGTH = 276;
        private Header fixedHeader;
        private String info;
        /**
         * Total message length, header included; SharedMessage recomputes it from the body, so a
         * parsed value is replaced as soon as a body is set.
         */
        private long size;
        private String title;

        public Header getFixedHeader() {
            return this.fixedHeader;
        }

        public void setFixedHeader(Header fixedHeader) {
            this.fixedHeader = fixedHeader;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getInfo() {
            return this.info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public long getSize() {
            return this.size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public static MessageHeader parse(byte[] buffer, int startIndex, int len) {
            return parse(buffer, startIndex, len, "UTF-8");
        }

        /**
         * Returns null when the buffer is shorter than startIndex + len or the fixed header can't
         * be parsed; an empty charset falls back to UTF-8.
         */
        public static MessageHeader parse(byte[] buffer, int startIndex, int len, String charset) {
            int highByte;
            if (buffer == null || buffer.length < startIndex + len) {
                return null;
            }
            if (TextUtils.isEmpty(charset)) {
                charset = "UTF-8";
            }
            MessageHeader hdr = new MessageHeader();
            Header fixedHeader = Header.parse(buffer, startIndex, len);
            if (fixedHeader == null) {
                return null;
            }
            hdr.setFixedHeader(fixedHeader);
            int titleOffset = startIndex + Header.LENGTH;
            // Title and info are read as C strings through ByteUtils.Finder; if decoding throws,
            // the exception is printed and that field stays null.
            ByteUtils.Finder finder = new ByteUtils.Finder();
            finder.setSource(buffer, titleOffset);
            try {
                hdr.setTitle(finder.nextCString(charset));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int infoOffset = titleOffset + 128;
            // Info is read from its fixed offset, 144 bytes past startIndex, however far the title
            // read went.
            finder.setIndex(infoOffset);
            try {
                hdr.setInfo(finder.nextCString(charset));
            } catch (Exception e) {
                e.printStackTrace();
            }
            int sizeOffset = infoOffset + 128;
            // Size is built byte by byte, adding 256 to each negative byte to treat it as
            // unsigned; for example, bytes 00 00 01 14 give 276.
            if (buffer[sizeOffset] < 0) {
                highByte = buffer[sizeOffset] + 256;
            } else {
                highByte = buffer[sizeOffset];
            }
            long number = highByte << 24;
            int sizeByte2Offset = sizeOffset + 1;
            if (buffer[sizeByte2Offset] < 0) {
                number += (buffer[sizeByte2Offset] + 256) << 16;
            } else {
                number += buffer[sizeByte2Offset] << 16;
            }
            int sizeByte3Offset = sizeByte2Offset + 1;
            if (buffer[sizeByte3Offset] < 0) {
                number += (buffer[sizeByte3Offset] + 256) << 8;
            } else {
                number += buffer[sizeByte3Offset] << 8;
            }
            int sizeByte4Offset = sizeByte3Offset + 1;
            if (buffer[sizeByte4Offset] < 0) {
                number += buffer[sizeByte4Offset] + 256;
            } else {
                number += buffer[sizeByte4Offset];
            }
            hdr.setSize(number);
            return hdr;
        }

        public int writeBuffer(ByteBuf buf) {
            this.fixedHeader.writeBuffer(buf);
            // The title is copied into a zeroed 128-byte block. If its UTF-8 form is longer than
            // 128 bytes, arraycopy throws before copying, the exception is printed, and the block
            // stays all zero.
            byte[] bytes = new byte[128];
            if (!TextUtils.isEmpty(this.title)) {
                try {
                    byte[] tmp = this.title.getBytes("UTF-8");
                    System.arraycopy(tmp, 0, bytes, 0, tmp.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            buf.writeBytes(bytes, 0, 128);
            // Info is cut or zero-padded to exactly 128 UTF-8 bytes.
            buf.writeBytes(java.util.Arrays.copyOf(TextUtils.isEmpty(this.info) ? new byte[0] : this.info.getBytes(java.nio.charset.StandardCharsets.UTF_8), 128), 0, 128);
            // Only the low 32 bits of size are written, which completes the 16 + 128 + 128 + 4 =
            // 276 bytes.
            buf.writeInt((int) this.size);
            return LENGTH;
        }

        /**
         * Resets to a header-only message with size 276; fixedHeader must be set.
         */
        public void clear() {
            this.fixedHeader.clear();
            this.title = "";
            this.info = "";
            this.size = LENGTH;
        }
    }

    public MessageHeader getHeader() {
        return this.header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public byte[] getBody() {
        return this.body;
    }

    /**
     * Resets bodyIndex to 0, so a caller that needs an offset must call setBodyIndex afterwards;
     * both calls refresh the header size.
     */
    public void setBody(byte[] body) {
        this.body = body;
        this.bodyIndex = 0;
        fixedHeadSize();
    }

    /**
     * Size is 276 + body.length - bodyIndex, or 276 with no body. For example, a 300-byte buffer
     * parsed from index 0 has bodyIndex 276 and size 276 + 24 = 300. Does nothing while header is
     * null.
     */
    public void fixedHeadSize() {
        if (this.header != null) {
            this.header.setSize(MessageHeader.LENGTH + (this.body == null ? 0 : this.body.length - this.bodyIndex));
        }
    }

    public int getBodyIndex() {
        return this.bodyIndex;
    }

    public void setBodyIndex(int bodyIndex) {
        this.bodyIndex = bodyIndex;
        fixedHeadSize();
    }

    /**
     * header must be non-null; setBody(null) then leaves its size at 276.
     */
    public void clear() {
        this.header.clear();
        setBody(null);
    }

    public String toString() {
        // Serializes through fastjson, which reads the public getters (header, body and
        // bodyIndex).
        return JSON.toJSONString(this);
    }

    /**
     * The header is parsed from startIndex. setBody(buffer) followed by setBodyIndex(startIndex +
     * 276) makes the payload run from just after the header to the end of buffer, not to
     * startIndex + length, and rewrites size to match. setHeader has to come first for those calls
     * to update it.
     */
    public static SharedMessage parse(byte[] buffer, int startIndex, int length, String charset) {
        if (buffer == null || buffer.length < startIndex + length) {
            return null;
        }
        MessageHeader hdr = MessageHeader.parse(buffer, startIndex, length, TextUtils.isEmpty(charset) ? "UTF-8" : charset);
        if (hdr == null) {
            return null;
        }
        SharedMessage message = new SharedMessage();
        message.setHeader(hdr);
        message.setBody(buffer);
        message.setBodyIndex(startIndex + MessageHeader.LENGTH);
        return message;
    }

    public static SharedMessage parse(byte[] buffer, int startIndex, int length) {
        return parse(buffer, startIndex, length, "UTF-8");
    }

    /**
     * Writes the header as stored, then the body from bodyIndex; the returned count matches the
     * size that fixedHeadSize derives.
     */
    public int writeBuffer(ByteBuf buf) {
        getHeader().writeBuffer(buf);
        if (this.body != null && this.body.length > 0) {
            buf.writeBytes(this.body, this.bodyIndex, this.body.length - this.bodyIndex);
        }
        return MessageHeader.LENGTH + (this.body == null ? 0 : this.body.length - this.bodyIndex);
    }

    /**
     * Pulls bytes from MyExport.saveToData and parses them from index 0; null or empty data gives
     * null, as does data too short for a header.
     */
    public static SharedMessage readNativeMessage() {
        byte[] buffer = MyExport.saveToData();
        if (buffer == null || buffer.length <= 0) {
            return null;
        }
        return parse(buffer, 0, buffer.length);
    }

    public static void writeNativeMessage(SharedMessage msg) {
        // The stored size is only the initial capacity; the pooled buffer grows if more is
        // written.
        ByteBuf buf = PooledByteBufAllocator.DEFAULT.buffer((int) msg.getHeader().getSize());
        msg.writeBuffer(buf);
        try {
            // Copies just the readable bytes and hands them to MyExport, then resets its shared
            // pointer; a failure in either call is printed, not rethrown.
            MyExport.restoreFromData(ByteBufUtil.getBytes(buf, buf.readerIndex(), buf.readableBytes()));
            MyExport.shareResetPtr();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops every reference so that the pooled buffer returns to the allocator, even when the
        // hand-off threw.
        buf.release(buf.refCnt());
    }
}
