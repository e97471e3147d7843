/*
 * Holds the settings the diagnostic VM receives when a package starts, set one by one, and turns
 * them into the start message body in serialize. Most fields have only setters, because serialize
 * is where they are read.
 */
package com.draronex.legacycore;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

/**
 * What the diagnostic VM is told when a package starts; sent as the body of the start message.
 */
public class DiagnosisStartParameter {
    /**
     * Nothing is validated; a string left null is written as the empty string, and a number left
     * unset as 0.
     */
    private String displayDir;
    private String diagnosisDir;
    private String culture;
    private String title;
    private int supportTopology;
    private String serialNo;
    private int unit;
    private String vin;
    private String vehicleInfo;
    /**
     * A Boolean object, so it can be left unset; serialize writes null the same as false.
     */
    private Boolean supportCommBox;
    private String linkMenu;
    private String linkDir;
    private int runMode;
    private String scanPath;
    private long systemId;
    private String userDir;
    private String productMacroType;

    public void setDisplayDir(String displayDir) {
        this.displayDir = displayDir;
    }

    public String getDiagnosisDir() {
        return diagnosisDir;
    }

    public void setDiagnosisDir(String diagnosisDir) {
        this.diagnosisDir = diagnosisDir;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSupportTopology(int supportTopology) {
        this.supportTopology = supportTopology;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setVehicleInfo(String vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    public void setSupportCommBox(Boolean supportCommBox) {
        this.supportCommBox = supportCommBox;
    }

    public void setLinkMenu(String linkMenu) {
        this.linkMenu = linkMenu;
    }

    public String getLinkDir() {
        return linkDir;
    }

    public void setLinkDir(String linkDir) {
        this.linkDir = linkDir;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public void setScanPath(String scanPath) {
        this.scanPath = scanPath;
    }

    public void setSystemId(long systemId) {
        this.systemId = systemId;
    }

    public void setUserDir(String userDir) {
        this.userDir = userDir;
    }

    public void setProductMacroType(String productMacroType) {
        this.productMacroType = productMacroType;
    }

    /**
     * The start message body the VM reads: the C strings (UTF-8, each ended by 0x00; null as the
     * empty string) displayDir, diagnosisDir, culture, title, serialNo, vin, vehicleInfo, scanPath,
     * linkMenu, linkDir, userDir, productMacroType, then big-endian supportTopology, unit and runMode
     * (4 bytes each), systemId (8 bytes) and supportCommBox (1 byte, 1 for true).
     */
    public byte[] serialize() {
        // The buffer grows as bytes are written, so there is no fixed upper size.
        ByteBuf buf = Unpooled.buffer();
        // This array, not the field order, fixes the wire order, and the VM reads by position. A
        // new string must go in the slot the VM expects, and reordering it shifts every later
        // field.
        String[] strings = {displayDir, diagnosisDir, culture, title, serialNo, vin, vehicleInfo, scanPath,
                linkMenu, linkDir, userDir, productMacroType};
        for (String text : strings) {
            // Null and "" both produce only the terminator, so the VM cannot tell them apart. For
            // example, displayDir "ab" with all other strings null gives 61 62 00 followed by
            // eleven 00 bytes: 14 bytes of strings, then 21 bytes of numbers, 35 bytes in all.
            if (text != null) {
                buf.writeBytes(text.getBytes(StandardCharsets.UTF_8));
            }
            buf.writeByte(0);
        }
        // Netty's writeInt and writeLong are big-endian, which sets the byte order the VM reads.
        buf.writeInt(supportTopology);
        buf.writeInt(unit);
        buf.writeInt(runMode);
        buf.writeLong(systemId);
        buf.writeByte(supportCommBox != null && supportCommBox ? 1 : 0);
        // Copies the readable bytes out into a new array of exactly the written length.
        return ByteBufUtil.getBytes(buf);
    }
}
