package com.draronex.appcore.vdi;

/** Binds a Bosch VDI by serial number; reports through onBindVdiResult. */
public class BoschVdiManager {

    public void bindSerialNo(String serialNo) {
        throw new UnsupportedOperationException();
    }
}
