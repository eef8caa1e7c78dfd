/*
 * Holds one bridge advert heard during a scan: the device, its raw scan record, the signal
 * strength and a timestamp. All are set once at construction. LeBearer.processAdvert reads the
 * device to connect the bridge while autoConnect wants more bridges.
 */
package com.calterex.mesh;

import android.bluetooth.BluetoothDevice;

/**
 * An advert heard from a bridge during a scan.
 */
final class AdvertPacket
{
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final int rssi;
    private final long timestampNanos;

    AdvertPacket(final BluetoothDevice device, final byte[] scanRecord, final int rssi, final long timestampNanos)
    {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    BluetoothDevice getDevice()
    {
        return device;
    }
}
