/*
 * USB devices are built from the platform's UsbDevice builder and registered with the shadow
 * UsbManager, with permission granted, before any attach broadcast is sent. Because the manager
 * learns of USB events off the main thread, the tests drain the main looper and then poll a
 * condition rather than asserting at once. UsbDeviceManager is a process-wide singleton that the
 * first test initialises itself, while the second reaches it through the app started by
 * AppHarness.
 */
package com.draronex.legacycore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.draronex.diagnostic.fwcom.vci.VCIChannelImpl;
import com.draronex.diagnostic.fwcom.vci.VCIDevice;
import com.peldatix.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The KC501 filter of the USB device manager, writing to the VCI, a detach closing the USB channel,
 * the app's detection finding a KC501 plugged in before the start, and an integrated VCI's open
 * retrying a failed first initialisation.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbVciTest {

    /**
     * Gives each device one interface of class 10 (CDC data) with a bulk IN endpoint (0x81,
     * direction bit set) and a bulk OUT endpoint (0x01), each with 64-byte packets.
     */
    static UsbDevice usbDevice(String name, int vendorId, int productId) {
        UsbInterface data = new UsbInterface(0, 0, "data", 10, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "c", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{data});
        // The serial reader stub answers every caller with "sn", the same serial that is passed to
        // the builder.
        return new UsbDevice.Builder(name, vendorId, productId, 2, 0, 0, "m", "p", "1.0",
                new UsbConfiguration[]{configuration}, "sn", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "sn";
                    }
                });
    }

    /** Broadcasts the USB event and waits until the manager, told from the provider's thread, agrees. */
    private static void send(Context context, String action, UsbDevice device, BooleanSupplier done)
            throws InterruptedException {
        // idle runs the receivers on the main looper. The loop then checks the condition up to 50
        // times, 20 ms apart (about one second), and returns quietly if the condition never holds,
        // so the following assertions report any failure.
        context.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void onlyTheKc501IsTakenAndItsDetachClosesTheUsbChannel() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The manager's watch started as the detector starts it; the USB channel listens to it
        // through UsbComm.
        UsbDeviceManager.getInstance().init(context);
        USBLegacyVCIChannel channel = new USBLegacyVCIChannel(context, USBLegacyVCIChannel.channelName);
        List<VCIDevice.ChannelCloseReason> closes = new CopyOnWriteArrayList<>();
        channel.setChannelStateListener(new VCIChannelImpl.IChannelStateListener() {
            @Override
            public void onChannelOpened(VCIChannelImpl c) {
            }

            @Override
            public void onChannelClosed(VCIChannelImpl c, VCIDevice.ChannelCloseReason reason) {
                closes.add(reason);
            }
        });
        UsbDeviceManager manager = UsbDeviceManager.getInstance();

        UsbDevice other = usbDevice("/dev/bus/usb/001/002", 0x1a86, 0x7523);
        // true grants the app permission for this device, so only the ID filter decides whether it
        // is taken.
        shadowOf(usbManager).addOrUpdateUsbDevice(other, true);
        // For a device the filter ignores, the condition never becomes true, so this call waits
        // out the full second before the checks.
        send(context, UsbManager.ACTION_USB_DEVICE_ATTACHED, other, manager::hasUsbDevice);
        assertFalse(manager.isUsbChannelReady());
        assertFalse(manager.hasUsbDevice());

        // Gives the device the vendor and product IDs that KC501DeviceEx declares, which are the
        // ones the filter accepts.
        UsbDevice kc501 = usbDevice("/dev/bus/usb/001/003", KC501DeviceEx.VENDOR_ID, KC501DeviceEx.PRODUCT_ID);
        shadowOf(usbManager).addOrUpdateUsbDevice(kc501, true);
        send(context, UsbManager.ACTION_USB_DEVICE_ATTACHED, kc501, manager::hasUsbDevice);
        assertTrue(manager.isUsbChannelReady());
        assertTrue(manager.hasUsbDevice());

        KC501DeviceEx vci = manager.getKc501Device();
        // start opens the USB connection that write sends through.
        assertTrue(vci.start());
        assertTrue(vci.write(new byte[]{0x55, (byte) 0xAA}, 0, 2, 100));
        byte[] sent = new byte[2];
        // Reads the private connection field and pulls out the bytes the shadow recorded as sent,
        // which shows the two bytes reached the connection unchanged.
        shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(vci, "connection")).readOutgoingData(sent);
        assertArrayEquals(new byte[]{0x55, (byte) 0xAA}, sent);

        // The device is removed from the shadow manager before the detach broadcast, so the
        // manager does not find it again.
        shadowOf(usbManager).removeUsbDevice(kc501);
        send(context, UsbManager.ACTION_USB_DEVICE_DETACHED, kc501, () -> !closes.isEmpty());
        // A detach closes the channel exactly once, with reason ERROR.
        assertEquals(Collections.singletonList(VCIDevice.ChannelCloseReason.ERROR), closes);
        assertFalse(manager.hasUsbDevice());
        manager.close();
    }

    @Test
    public void aKc501PluggedInBeforeTheStartIsTheUsbChannelUntilUnplugged() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice kc501 = usbDevice("/dev/bus/usb/001/003", KC501DeviceEx.VENDOR_ID, KC501DeviceEx.PRODUCT_ID);
        // The device is registered before the app starts and no attach broadcast is sent, so only
        // the detection run at start-up can find it.
        shadowOf(usbManager).addOrUpdateUsbDevice(kc501, true);
        AppHarness app = AppHarness.start();
        // the start's detection finds it; the page reads the channels with its package list
        LegacyVCIDetector detector = app.context().getLegacyVCIDetector();
        assertTrue(detector.selectChannel(10000) instanceof USBLegacyVCIChannel);
        // Drops the events queued during start-up, so the awaited event is the one that
        // getLocalPackages triggers.
        app.drainEvents();
        app.exec("getLocalPackages", "[]");
        // With the USB channel present, the protocol event carries 2. After the detach it carries
        // 0 and the detector has no channels left.
        assertEquals(2, app.awaitEvent("EVENT_CHANNEL_PROTOCOL", 10000).getIntValue("data"));

        shadowOf(usbManager).removeUsbDevice(kc501);
        send(context, UsbManager.ACTION_USB_DEVICE_DETACHED, kc501, () -> detector.getAvailableChannels().isEmpty());
        assertEquals(0, app.awaitEvent("EVENT_CHANNEL_PROTOCOL", 10000).getIntValue("data"));
        assertTrue(detector.getAvailableChannels().isEmpty());
        app.stop();
    }

    @Test
    public void anIntegratedVciWithoutARebootSettingRetriesAFailedFirstInitialisation() {
        // The override fails the first initialisation and succeeds on every later one, counting
        // calls in tries.
        TtyLegacyVCIChannel channel = new TtyLegacyVCIChannel(RuntimeEnvironment.getApplication(), "/dev/ttyS1") {
            private int tries;

            @Override
            public boolean initializeVCI() {
                return ++tries > 1;
            }
        };
        // Marking the VCI as integrated selects the open path that retries after a failed first
        // initialisation.
        channel.setVCIIntegrated(true);
        assertTrue(channel.open());
        assertEquals("retried with the reboot setting inverted", Boolean.TRUE, channel.isSupportRebootVci());
        channel.close();
    }
}
