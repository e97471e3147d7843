/*
 * Drives one BLE link as its GATT callback: after connection it discovers services, looks up the
 * configured service and read and write characteristics by UUID, enables notifications on the read
 * characteristic, and then builds the input and output streams. Notifications and read replies are
 * appended to the input stream's buffer. connect blocks its caller until that setup signals or the
 * timeout passes. disconnect, also run when the link drops, closes the connection and clears
 * mGatt, which the callbacks treat as the mark that setup has not yet happened.
 */
package com.draronex.diagnostic.fwcom.bt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GattManager extends BluetoothGattCallback {
    private static final String TAG = "GattManager";

    private BluetoothGatt mGatt;
    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic gattReadCharacteristic;
    private BluetoothGattCharacteristic gattWriteCharacteristic;

    /**
     * Serialises connection state callbacks, so a teardown does not interleave with another state
     * change.
     */
    private Object mConnStateSyncroot;

    private String service;
    private String readCharacteristic;
    private String writeCharacteristic;

    /**
     * Null until the first successful setup; disconnect closes it but keeps the reference.
     */
    private BLEInputStream mInputStream;
    public BLEInputStream getInputStream() {
        return mInputStream;
    }

    private BLEOutputStream mOutputStream;
    public BLEOutputStream getOutputStream() {
        return mOutputStream;
    }

    private Object connectSyncroot;
    private Lock connectLock;
    private Condition connectCondition;
    /**
     * Blocks up to timeout milliseconds for stopWaiting(true), which onServicesDiscovered calls
     * after setup. On a signal it stores gatt and returns what gatt.connect() reports; on timeout
     * or interrupt it returns false.
     */
    public boolean connect(BluetoothGatt gatt, int timeout) {
        synchronized (connectSyncroot) {
            // A link already set up counts as connected, e.g. when service setup finished before
            // connect was called.
            if (mGatt != null) {
                return true;
            }

            boolean result = false;
            connectLock.lock();
            try {
                // await returns true only if stopWaiting(true) signals while this thread is
                // waiting; a signal sent before the wait starts is not seen.
                boolean ret = connectCondition.await(timeout, TimeUnit.MILLISECONDS);
                if (ret) {
                    mGatt = gatt;
                    result = mGatt.connect();
                }
                return result;
            } catch (InterruptedException e) {
                return result;
            } finally {
                connectLock.unlock();
            }
        }
    }

    private Object disconnectSyncroot;
    private Lock disconnectLock;
    private Condition disconnectCondition;
    /**
     * Returns true when there is nothing to close. If disconnect or close throws, it returns false
     * and keeps mGatt. Otherwise mGatt is cleared before the streams are closed, and errors from
     * closing are ignored.
     */
    public boolean disconnect() {
        synchronized (disconnectSyncroot) {
            if (mGatt == null) {
                return true;
            }

            boolean result = true;
            try {
                mGatt.disconnect();
                mGatt.close();
            } catch (Exception e) {
                return false;
            }

            try {
                mGatt = null;
                if (mInputStream != null) {
                    mInputStream.close();
                }
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
            } catch (Exception e) {}

            return result;
        }
    }

    public String getService() {
        return service;
    }

    public String getReadCharacteristic() {
        return readCharacteristic;
    }

    public String getWriteCharacteristic() {
        return writeCharacteristic;
    }

    /**
     * The UUID strings are parsed only in onServicesDiscovered; an empty read or write UUID leaves
     * that characteristic unset.
     */
    public GattManager(String service, String readCharacteristic, String writeCharacteristic) {
        this.service = service;
        this.readCharacteristic = readCharacteristic;
        this.writeCharacteristic = writeCharacteristic;

        connectLock = new ReentrantLock();
        connectCondition = connectLock.newCondition();
        connectSyncroot = new Object();

        disconnectLock = new ReentrantLock();
        disconnectCondition = connectLock.newCondition();
        disconnectSyncroot = new Object();

        mConnStateSyncroot = new Object();
    }

    /**
     * Discovery starts only while no link is set up, so a connection event after setup does not
     * repeat it. A drop tears the link down through disconnect, which takes its own lock while
     * this one is held.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        synchronized (mConnStateSyncroot) {
            // 连接成功
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (mGatt == null) {
                    gatt.discoverServices();

                    Log.i(TAG, "ble device has connected");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { // 断开连接
                Log.i(TAG, "ble device has disconnected");
                disconnect();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Setup runs only on success and while mGatt is null. A missing service or read
        // characteristic, or a failure to enable notification, returns without signalling, so
        // connect() waits out its timeout. Notification is turned on through the read
        // characteristic's descriptors when it offers it.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (mGatt == null) {
                gattService = gatt.getService(UUID.fromString(service));
                if (gattService == null) {
                    return;
                }

                if (!TextUtils.isEmpty(readCharacteristic)) {
                    gattReadCharacteristic = gattService.getCharacteristic(UUID.fromString(readCharacteristic));
                }
                if (!TextUtils.isEmpty(writeCharacteristic)) {
                    gattWriteCharacteristic = gattService.getCharacteristic(UUID.fromString(writeCharacteristic));
                }
                if (gattReadCharacteristic == null) {
                    return;
                }

                if (!gatt.setCharacteristicNotification(gattReadCharacteristic, true)) {
                    // set fail
                    return;
                } else {
                    // Runs over every descriptor of the read characteristic, skipping nulls, and
                    // writes ENABLE_NOTIFICATION_VALUE to each one.
                    for (BluetoothGattDescriptor gattDescriptor : gattReadCharacteristic.getDescriptors()) {
                        if (gattDescriptor == null) {
                            continue;
                        }

                        // Properties is a bit mask; e.g. a characteristic with only READ and
                        // INDICATE has no NOTIFY bit, so the loop stops at its first descriptor
                        // and writes nothing.
                        if ((gattReadCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                            break;
                        } else if ((gattReadCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
                        }
                        gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(gattDescriptor);
                    }

                    // Setting mGatt marks setup as done: later discovery and connection callbacks
                    // skip setup, and connect returns true at once.
                    mGatt = gatt;

                    // The streams get the UUID strings, not the objects found above;
                    // BLEInputStream looks the service and characteristic up again through mGatt.
                    mInputStream = new BLEInputStream(mGatt, service, readCharacteristic);
                    mOutputStream = new BLEOutputStream(mGatt, service, writeCharacteristic);
                }

                stopWaiting(true);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Delivers the reply to the read that BLEInputStream.read requests when empty. A chunk
        // larger than the buffer's free space is refused whole by write, so those bytes are not
        // kept.
        if (mInputStream != null) {
            byte[] values = characteristic.getValue();
            if (values != null && values.length > 0) {
                Log.i(TAG, "received " + values.length + " bytes");
                mInputStream.write(values, values.length);
            }
        }
    }

    /**
     * This and the other pass-through callbacks below only delegate to BluetoothGattCallback,
     * whose methods do nothing.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Notifications enabled during setup arrive here and land in the same buffer as read
        // replies, in arrival order.
        if (mInputStream != null) {
            byte[] values = characteristic.getValue();
            if (values != null && values.length > 0) {
                Log.i(TAG, "received " + values.length + " bytes");
                mInputStream.write(values, values.length);
            }
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
    }

    /**
     * Wakes one thread waiting in connect when isConnect is true, otherwise one waiting on the
     * disconnect condition. It tries for up to 1000 ms to take the lock, then signals and unlocks
     * in finally.
     */
    private void stopWaiting(boolean isConnect) {
        Lock lock = isConnect? connectLock: disconnectLock;
        Condition condition = isConnect? connectCondition: disconnectCondition;
        if (lock != null) {
            try {
                lock.tryLock(1000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                condition.signal();
                lock.unlock();
            }
        }
    }
}
