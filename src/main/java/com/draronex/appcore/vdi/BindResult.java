package com.draronex.appcore.vdi;

/** The outcome of a Bosch VDI bind, sent to the page as EVENT_BOCSH_VDI_BIND. */
public class BindResult {
    /** The VDI's serial number the bind was asked for. */
    public String serialNo;
    /** Whether the VDI answered and is now the bound one. */
    public boolean success;
}
