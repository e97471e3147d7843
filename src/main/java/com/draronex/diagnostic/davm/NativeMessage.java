/*
 * Pooled message unit passed between the VM and the native side. It holds a version, a type byte,
 * a code byte grouped by type, a size and a body. Objects come from a Netty Recycler through
 * newInstance, are filled with setters and go back to the pool with recycle. After recycle the
 * holder must drop its reference, because the same object can be handed out again.
 * buildExitMessage builds a ready-made system exit message in the same way.
 */
package com.draronex.diagnostic.davm;

import com.alibaba.fastjson.annotation.JSONField;

import io.netty.util.Recycler;

/**
 * 线程安全（使用默认实例时）
 * 可重复使用（当recycle 后）
 * （性能优化）
 */
public class NativeMessage implements IMessage {

    static public final short VERSION_1_0 = 0x0100; // 1.0

    /**
     * Values for the type field. The code constants below are grouped by the type they go with, as
     * the VM classes pair MESSAGE_TYPE_LEGACY_USER with the LEGACY_MESSAGE_CODE_USER codes.
     */
    static public final byte MESSAGE_TYPE_UNKNOWN = 0x00;
    static public final byte MESSAGE_TYPE_SYSTEM = 0x01;
    static public final byte MESSAGE_TYPE_DEVELOPMENT = 0x02;
    static public final byte MESSAGE_TYPE_LEGACY_CANDATA_RUN_FINISH = 0x04;
    static public final byte MESSAGE_TYPE_XUI = 0x05;
    static public final byte MESSAGE_TYPE_XUI_EXIT = 0x06;
    static public final byte MESSAGE_TYPE_XUI_VEHICLE_VOLTAGE_CHANGED = 0x07;
    static public final byte MESSAGE_TYPE_XUI_OPEN_CAMERA = 0x08;
    static public final byte MESSAGE_TYPE_USER_BASE = 0x64;
    static public final byte MESSAGE_TYPE_RPC = 0x65;
    static public final byte MESSAGE_TYPE_RPC_RESPONSE = 0x66;
    static public final byte MESSAGE_TYPE_LEGACY_BASE = 0x78;
    static public final byte MESSAGE_TYPE_LEGACY_USER = 0x79;

    static public final byte UNKNOWN_MESSAGE_CODE_UNKNOWN = 0x00;

    static public final byte SYSTEM_MESSAGE_CODE_EXIT = 0x01;
    static public final byte SYSTEM_MESSAGE_CODE_UI_EVENT = 0x02;
    static public final byte SYSTEM_MESSAGE_CODE_COMMAND = 0x03; // 命令标识

    static public final byte DEVELOPMENT_MESSAGE_CODE_VERBOSE = 0x01;
    static public final byte DEVELOPMENT_MESSAGE_CODE_INFO = 0x02;
    static public final byte DEVELOPMENT_MESSAGE_CODE_DEBUG = 0x03;
    static public final byte DEVELOPMENT_MESSAGE_CODE_WARN = 0x04;
    static public final byte DEVELOPMENT_MESSAGE_CODE_ERROR = 0x05;

    static public final byte RPC_MESSAGE_CODE_HTTP = 0x00;
    static public final byte RPC_MESSAGE_CODE_VCI = 0x01;
    static public final byte RPC_MESSAGE_CODE_CLOUD = 0x02;

    static public final byte LEGACY_MESSAGE_CODE_XUI = 0x01;
    static public final byte LEGACY_MESSAGE_CODE_FIRMWARE_PROGRESS = 0x01;
    static public final byte LEGACY_MESSAGE_CODE_ZOO_PROGRESS = 0x02;

    static public final byte LEGACY_MESSAGE_CODE_DEFAULT = 0x00;
    static public final byte LEGACY_MESSAGE_CODE_USER_DIAGNOSTIC_PATH = 0x01;
    static public final byte LEGACY_MESSAGE_CODE_USER_VIN_SCAN_BEGIN = 0x02;
    static public final byte LEGACY_MESSAGE_CODE_USER_VIN_SCAN_END = 0x03;
    static public final byte LEGACY_MESSAGE_CODE_USER_VIN_DETAIL = 0x04;
    static public final byte LEGACY_MESSAGE_CODE_USER_SELF_TEST_STATE = 0x05;
    static public final byte LEGACY_MESSAGE_CODE_USER_SELF_TEST_STATE_END = 0x06;
    static public final byte LEGACY_MESSAGE_CODE_USER_SELF_TEST_STATE_NEW = 0x06;
    static public final byte LEGACY_MESSAGE_CODE_UPDATE = 0x0A;

    // 版本
    private short version;
    // 类型
    private byte type;
    // 代号
    private byte code;
    // 数据
    private short size;
    /**
     * Size is set apart from the body and is the byte count readers use; the VM classes
     * Base64-encode only size bytes of the body.
     */
    private byte[] body;

    /**
     * Pool handle, set only on objects the recycler creates, and kept out of JSON.
     */
    @JSONField(serialize = false, deserialize = false)
    private Recycler.Handle<NativeMessage> recyclerHandle;

    /**
     * Creates a fresh message when the pool is empty and ties it to its handle so that recycle can
     * return it.
     */
    static private final Recycler<NativeMessage> RECYCLER = new Recycler<NativeMessage>() {
        @Override
        protected NativeMessage newObject(Recycler.Handle<NativeMessage> nativeMessageHandle) {
            NativeMessage nativeMessage = new NativeMessage();
            nativeMessage.recyclerHandle = nativeMessageHandle;
            return nativeMessage;
        }
    };

    /**
     * Takes a pooled or new object and resets version, type, code and body. Size needs no reset
     * here, since new objects and recycled ones both hold 0.
     */
    static public NativeMessage newInstance() {
        final NativeMessage nativeMessage = RECYCLER.get();

        nativeMessage.version = VERSION_1_0;
        nativeMessage.type = MESSAGE_TYPE_UNKNOWN;
        nativeMessage.code = UNKNOWN_MESSAGE_CODE_UNKNOWN;
        nativeMessage.body = null;

        return nativeMessage;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getCode() {
        return code;
    }

    public void setCode(byte code) {
        this.code = code;
    }

    public short getSize() {
        return size;
    }

    public void setSize(short size) {
        this.size = size;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * The exit code is cut to one byte, so 1 stays 1, 256 becomes 0 and -1 becomes 0xFF. A size of
     * 1 matches the one-byte body.
     */
    static public final NativeMessage buildExitMessage(int exitCode) {
        NativeMessage nativeMessage = NativeMessage.newInstance();
        nativeMessage.setVersion(VERSION_1_0);
        nativeMessage.setType(MESSAGE_TYPE_SYSTEM);
        nativeMessage.setCode(SYSTEM_MESSAGE_CODE_EXIT);
        nativeMessage.setSize((short) 1);
        nativeMessage.setBody(new byte[]{(byte) exitCode});
        return nativeMessage;
    }

    /**
     * Clears the fields and hands pooled objects back to the recycler. Objects built with the
     * plain constructor have no handle and are left to the garbage collector. Version is not
     * cleared, but newInstance sets it again.
     */
    @Override
    public void recycle() {
        this.type = MESSAGE_TYPE_UNKNOWN;
        this.code = UNKNOWN_MESSAGE_CODE_UNKNOWN;
        this.size = 0;
        this.body = null;

        if (this.recyclerHandle != null) {
            this.recyclerHandle.recycle(this);
        }
    }
}
