package com.draronex.appcore.diagnosis;

/**
 * VCI services a control message asks of the app ({@link ProcessorContext#getExtraService()}).
 */
public interface ExtraService {
    /**
     * Switches the VCI channel: true to the tty, false to Bluetooth.
     */
    boolean switchVCI(boolean tty);

    boolean vciConnect();
}
