/*
 * Joins the mesh to Bluetooth LE in two ways. A GATT bridge goes through connect, service
 * discovery and the enabling of notifications on the mesh characteristic; only then does connected
 * mark it ready. sendPacket writes to every ready bridge, and notified values enter
 * MeshPacketRouter as received packets. updateScan keeps at most one scan running, whenever
 * continuous scanning, device discovery or autoConnect needs it; autoConnect's start and end
 * runnables alternate on a main-looper timer until enough bridges are held or the attempts run
 * out. All state is static and guarded by the class lock, and the client learns of changes through
 * messages to the handler given to init.
 */
package com.calterex.mesh;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * The Bluetooth LE bearer: bridges connected over GATT (mesh packets written to and notified from
 * one characteristic of the mesh service) and mesh packets in the service data of adverts.
 */
final class LeBearer
{
    static final UUID MESH_SERVICE_UUID = UUID.fromString("0000fef1-0000-1000-8000-00805f9b34fb");
    static final UUID MESH_PACKET_CHARACTERISTIC_UUID = UUID.fromString("feda230f-c57e-4fe7-8415-25300dee80ec");
    static final UUID CLIENT_CONFIGURATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Main-looper timer for autoConnect's scan windows; destroy removes all of its callbacks.
     */
    private static final Handler timer = new Handler(Looper.getMainLooper());

    /**
     * Set by init and cleared by destroy; without it no adapter can be found, and the own scan
     * callback is not chosen.
     */
    private static MeshService service;
    private static Handler clientHandler;

    // Bridges connecting or connected, by address; those whose notifications are on are ready.
    private static final HashMap<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
    /**
     * Always a subset of gatts' keys: added in connected and removed together with the entry in
     * disconnected or destroy.
     */
    private static final HashSet<String> ready = new HashSet<String>();
    /**
     * Set by disconnectAll until the last GATT closes, so MESSAGE_LE_DISCONNECT_COMPLETE is sent
     * once, when gatts becomes empty.
     */
    private static boolean disconnectingAll = false;

    /**
     * Read without the lock on the receive paths. When false, notified values are dropped, and
     * scanningEnabled does the same for advert data.
     */
    private static boolean notificationsEnabled = true;
    private static boolean scanningEnabled = true;

    private static BluetoothAdapter.LeScanCallback clientScanCallback;
    /**
     * The callback the adapter is scanning with, or null when no scan runs; stopLeScan must get
     * the same callback that started the scan.
     */
    private static BluetoothAdapter.LeScanCallback runningScanCallback;
    private static boolean continuousScan = false;
    private static boolean discoveryScan = false;
    private static boolean autoConnectScan = false;

    /**
     * Set by autoConnect, then read by its runnables and by processAdvert.
     */
    private static int autoConnectBridges;
    private static long autoConnectScanTimeMs;
    private static long autoConnectDelayTimeMs;
    /**
     * Decremented as each scan starts, and another scan follows only while it is above zero. E.g.
     * 3 counts down 2, 1, 0: three scans, then the timeout message.
     */
    private static int autoConnectScansLeft;

    private LeBearer()
    {
    }

    /**
     * Used when the client gave no callback. It reads service once into a local because destroy
     * may clear it.
     */
    private static final BluetoothAdapter.LeScanCallback ownScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
        {
            MeshService meshService = service;

            if (meshService != null)
            {
                meshService.processMeshAdvert(device, scanRecord, rssi);
            }
        }
    };

    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
        {
            // A connection whose service discovery cannot start is dropped; the disconnect
            // callback then closes it and removes it from gatts.
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                if (!gatt.discoverServices())
                {
                    gatt.disconnect();
                }
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Every disconnect ends here, including those from a failed setup.
                disconnected(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status)
        {
            // A bridge without the mesh service or its characteristic is disconnected.
            BluetoothGattCharacteristic characteristic = meshCharacteristic(gatt);

            if (characteristic == null)
            {
                gatt.disconnect();
                return;
            }

            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION_DESCRIPTOR_UUID);

            // Without the configuration descriptor there is nothing to write, so the bridge is
            // ready now; otherwise it becomes ready when the write completes.
            if (descriptor == null)
            {
                connected(gatt);
            }
            else
            {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status)
        {
            // Any completed descriptor write, whatever its status, makes the bridge ready.
            connected(gatt);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
        {
            // The older callback form has no value argument, so it reads the value from the
            // characteristic and takes the same path as the newer form.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value)
        {
            if (notificationsEnabled && value != null && MESH_PACKET_CHARACTERISTIC_UUID.equals(characteristic.getUuid()))
            {
                // Cloned so a later notification cannot change this packet. The bridge's address
                // goes with it, and no protocol is set here.
                MeshPacketRouter.getInstance().enqueueReceived(new Packet(null, value.clone(), gatt.getDevice().getAddress(), (byte)0, 0));
            }
        }
    };

    static synchronized void init(final MeshService meshService, final Handler handler)
    {
        service = meshService;
        clientHandler = handler;
    }

    private static void sendToClient(final int what, final String address)
    {
        // Messages are dropped while no handler is set.
        Handler handler = clientHandler;

        if (handler != null)
        {
            Message msg = Message.obtain(handler, what);

            if (address != null)
            {
                Bundle data = new Bundle();
                data.putString(MeshService.EXTRA_DEVICE_ADDRESS, address);
                msg.setData(data);
            }

            msg.sendToTarget();
        }
    }

    /**
     * @return The adapter when Bluetooth is on; null, and MESSAGE_REQUEST_BT to the client, when it is off.
     */
    private static BluetoothAdapter enabledAdapter()
    {
        BluetoothAdapter adapter = service == null ? null : service.getSystemService(BluetoothManager.class).getAdapter();

        if (adapter == null || !adapter.isEnabled())
        {
            sendToClient(MeshService.MESSAGE_REQUEST_BT, null);
            return null;
        }

        return adapter;
    }

    private static BluetoothGattCharacteristic meshCharacteristic(final BluetoothGatt gatt)
    {
        BluetoothGattService meshService = gatt.getService(MESH_SERVICE_UUID);
        return meshService == null ? null : meshService.getCharacteristic(MESH_PACKET_CHARACTERISTIC_UUID);
    }

    static synchronized void connect(final BluetoothDevice device)
    {
        // One GATT per address: connecting a bridge that is already connecting or connected does
        // nothing. With Bluetooth off, the client gets MESSAGE_REQUEST_BT instead.
        if (gatts.containsKey(device.getAddress()) || enabledAdapter() == null)
        {
            return;
        }

        // A direct connection attempt, since autoConnect is false; its events arrive at
        // gattCallback.
        BluetoothGatt gatt = device.connectGatt(service, false, gattCallback);

        if (gatt != null)
        {
            gatts.put(device.getAddress(), gatt);
        }
    }

    private static synchronized void connected(final BluetoothGatt gatt)
    {
        String address = gatt.getDevice().getAddress();

        // A callback from a GATT that is no longer the one stored for its address is ignored.
        if (gatts.get(address) == gatt)
        {
            ready.add(address);
            sendToClient(MeshService.MESSAGE_LE_CONNECTED, address);
        }
    }

    private static synchronized void disconnected(final BluetoothGatt gatt)
    {
        String address = gatt.getDevice().getAddress();
        // Closed in every case, even when it is no longer the stored one.
        gatt.close();

        if (gatts.get(address) == gatt)
        {
            gatts.remove(address);
            ready.remove(address);
            sendToClient(MeshService.MESSAGE_LE_DISCONNECTED, address);

            // After disconnectAll, the last bridge to close sends the completion message.
            if (disconnectingAll && gatts.isEmpty())
            {
                disconnectingAll = false;
                sendToClient(MeshService.MESSAGE_LE_DISCONNECT_COMPLETE, null);
            }
        }
    }

    static synchronized void disconnect(final String address)
    {
        BluetoothGatt gatt = gatts.get(address);

        if (gatt != null)
        {
            // Only requests the disconnect; the entry stays until the callback reaches
            // disconnected.
            gatt.disconnect();
        }
    }

    static synchronized void disconnectAll()
    {
        disconnectingAll = true;

        // Loops over a copy of the values, so changes to gatts cannot disturb the loop.
        for (BluetoothGatt gatt : new ArrayList<BluetoothGatt>(gatts.values()))
        {
            gatt.disconnect();
        }

        // With no bridges at all, no disconnect callback will come, so completion is reported at
        // once.
        if (gatts.isEmpty())
        {
            disconnectingAll = false;
            sendToClient(MeshService.MESSAGE_LE_DISCONNECT_COMPLETE, null);
        }
    }

    /**
     * Stop scanning, close every GATT and let go of the service and its client.
     */
    static synchronized void destroy()
    {
        // Removes pending scan starts and ends before the scan flags are cleared.
        timer.removeCallbacksAndMessages(null);
        continuousScan = false;
        discoveryScan = false;
        autoConnectScan = false;
        updateScan();

        // Closed directly and forgotten, without waiting for disconnect callbacks.
        for (BluetoothGatt gatt : gatts.values())
        {
            gatt.close();
        }

        gatts.clear();
        ready.clear();
        // Cleared only after updateScan above, which needs service to reach the adapter and stop
        // the running scan.
        clientScanCallback = null;
        clientHandler = null;
        service = null;
    }

    /**
     * Write a bearer packet to the mesh characteristic of every connected bridge; MESSAGE_PACKET_NOT_SENT
     * when none is connected or every bridge refuses the write.
     */
    static synchronized void sendPacket(final byte[] packet)
    {
        if (ready.isEmpty())
        {
            sendToClient(MeshService.MESSAGE_PACKET_NOT_SENT, null);
            return;
        }

        boolean sent = false;

        // Each ready address has a GATT whose mesh characteristic was found during setup, so both
        // lookups find a value.
        for (String address : ready)
        {
            BluetoothGatt gatt = gatts.get(address);
            BluetoothGattCharacteristic characteristic = meshCharacteristic(gatt);
            characteristic.setValue(packet);
            // One accepted write is enough to count the packet as sent.
            sent |= gatt.writeCharacteristic(characteristic);
        }

        if (!sent)
        {
            sendToClient(MeshService.MESSAGE_PACKET_NOT_SENT, null);
        }
    }

    /**
     * A mesh packet from the service data of an advert.
     */
    static void processMeshData(final byte[] data, final int rssi)
    {
        // Dropped while setScanningEnabled(false) is in force; the advert's RSSI goes into the
        // packet.
        if (scanningEnabled)
        {
            MeshPacketRouter.getInstance().enqueueReceived(new Packet(null, data, null, (byte)0, rssi));
        }
    }

    static void setNotificationsEnabled(final boolean enabled)
    {
        notificationsEnabled = enabled;
    }

    static void setScanningEnabled(final boolean enabled)
    {
        scanningEnabled = enabled;
    }

    static synchronized void setLeScanCallback(final BluetoothAdapter.LeScanCallback callback)
    {
        clientScanCallback = callback;
        updateScan();
    }

    /**
     * @return Whether it now scans continuously.
     */
    static synchronized boolean setContinuousScanEnabled(final boolean enabled)
    {
        continuousScan = enabled;
        updateScan();
        // updateScan may fail to start a scan, e.g. with Bluetooth off. The flag is then cleared,
        // so a later updateScan will not start a scan for it.
        continuousScan = enabled && runningScanCallback != null;
        return continuousScan;
    }

    static synchronized void setDiscoveryFilterEnabled(final boolean enabled)
    {
        discoveryScan = enabled;
        updateScan();
    }

    /**
     * Start or stop the scan as continuous scanning, discovery and autoConnect need it, with the
     * client's callback if it gave one, else (once there is a service to hand results to) our own.
     */
    private static void updateScan()
    {
        // The client's callback takes precedence, so results go straight to the client instead of
        // to processMeshAdvert.
        BluetoothAdapter.LeScanCallback callback = clientScanCallback != null ? clientScanCallback
                                                 : service != null ? ownScanCallback : null;
        boolean scan = (continuousScan || discoveryScan || autoConnectScan) && callback != null;

        // Stops a scan that is no longer wanted or whose callback has changed, e.g. when the
        // client sets a callback while the own one is scanning; the block below then starts the
        // new one.
        if (runningScanCallback != null && (!scan || runningScanCallback != callback))
        {
            BluetoothAdapter adapter = service == null ? null : service.getSystemService(BluetoothManager.class).getAdapter();

            if (adapter != null)
            {
                adapter.stopLeScan(runningScanCallback);
            }

            runningScanCallback = null;
        }

        // A failed start leaves runningScanCallback null, so the next updateScan tries again.
        if (scan && runningScanCallback == null)
        {
            BluetoothAdapter adapter = enabledAdapter();

            if (adapter != null && adapter.startLeScan(callback))
            {
                runningScanCallback = callback;
            }
        }
    }

    /**
     * Scan for bridges and connect up to numBridges of them, in up to numScanAttempts scans.
     */
    static synchronized void autoConnect(final int numBridges, final long scanTimeMs, final long scanDelayTimeMs, final int numScanAttempts)
    {
        autoConnectBridges = numBridges;
        autoConnectScanTimeMs = scanTimeMs;
        autoConnectDelayTimeMs = scanDelayTimeMs;
        autoConnectScansLeft = numScanAttempts;
        // A new autoConnect replaces a running one: its pending starts and ends are removed, and
        // the first scan begins at once on the caller's thread.
        timer.removeCallbacks(startAutoConnectScan);
        timer.removeCallbacks(endAutoConnectScan);
        startAutoConnectScan.run();
    }

    private static final Runnable startAutoConnectScan = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (LeBearer.class)
            {
                // Counts this scan, which stays on for autoConnectScanTimeMs.
                autoConnectScansLeft--;
                autoConnectScan = true;
                updateScan();
                timer.postDelayed(endAutoConnectScan, autoConnectScanTimeMs);
            }
        }
    };

    private static final Runnable endAutoConnectScan = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (LeBearer.class)
            {
                autoConnectScan = false;
                updateScan();

                // gatts also counts bridges still connecting. Enough of them ends autoConnect;
                // otherwise another scan follows after the delay, or, with no attempts left, the
                // client hears of the timeout.
                if (gatts.size() < autoConnectBridges)
                {
                    if (autoConnectScansLeft > 0)
                    {
                        timer.postDelayed(startAutoConnectScan, autoConnectDelayTimeMs);
                    }
                    else
                    {
                        sendToClient(MeshService.MESSAGE_BRIDGE_CONNECT_TIMEOUT, null);
                    }
                }
            }
        }
    };

    /**
     * A bridge's advert: connect it while autoConnect scans and fewer than numBridges are connected.
     */
    static synchronized void processAdvert(final AdvertPacket advert)
    {
        // Because gatts counts bridges still connecting, adverts heard during setup do not push
        // the count past numBridges; connect also skips a bridge already in gatts.
        if (autoConnectScan && gatts.size() < autoConnectBridges)
        {
            connect(advert.getDevice());
        }
    }
}
