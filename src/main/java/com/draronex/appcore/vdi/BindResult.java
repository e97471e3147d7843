package com.draronex.appcore.vdi;

/** The outcome of a Bosch VDI bind, sent to the page as EVENT_BOCSH_VDI_BIND. */
public class BindResult {
}
