/*
 * Tests MeshService through its public calls and the messages it sends to a client Handler.
 * bindService binds the service, points it at that handler, sets a pass phrase and turns on both
 * listening paths. Packets come in either as adverts through processMeshAdvert or as notifications
 * from a bridge that bridge and notify play through Robolectric's GATT shadow, and outgoing
 * packets are read back with awaitWrite. MCP packets and short codes are built here by mcp, advert
 * and shortCode, so the service's decoding is checked against a separate encoder. Delayed work
 * such as resends and timeouts runs when idleFor advances the main looper's clock.
 */
package com.calterex.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * MeshService's features as an app that binds it uses them: Robolectric's Bluetooth shadows play the
 * bridge, StandInMeshDevice the device. The managers are singletons: each test sets what it relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshServiceTest
{
    /**
     * Also the key that drain's marker packets are sealed under, and the source of the network key
     * checked after association.
     */
    static final String PASS_PHRASE = "test network pass phrase";
    /**
     * A scan record that processMeshAdvert accepts as a bridge advert.
     */
    static final byte[] BRIDGE_ADVERT = { 2, 1, 6, 3, 3, (byte)0xf1, (byte)0xfe };
    private static final Random random = new Random();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler client = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(final Message msg)
        {
            // Copies the message because the Looper recycles the original after handleMessage
            // returns, which would clear the stored what and data.
            messages.add(Message.obtain(msg));
        }
    };
    private ServiceController<MeshService> controller;
    private MeshService service;
    private BluetoothAdapter adapter;

    @Before
    public void bindService()
    {
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The binder is fetched straight from onBind so the test can reach the LocalBinder's
        // service.
        controller = Robolectric.buildService(MeshService.class).create().bind();
        service = ((MeshService.LocalBinder)controller.get().onBind(new Intent())).getService();
        // Every service message a test waits for arrives through this handler into messages.
        service.setHandler(client);
        service.setNetworkPassPhrase(PASS_PHRASE);
        // Both paths on, so packets come from notifications and adverts alike;
        // listeningModeTakesPacketsFromNotificationsOrAdvertsOnly changes this.
        service.setMeshListeningMode(true, true);
    }

    @After
    public void destroyService()
    {
        controller.destroy();
    }

    // ---- the bridge (Robolectric's shadows) and the waiting ----

    /** Plays the bridge that LeBearer asked to connect: its services, then the connection. */
    static BluetoothGatt bridge(final BluetoothDevice device, final boolean meshService)
    {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The last Gatt is the one made by the newest connection to this device.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // A random service UUID plays a bridge without the mesh service, which the service then
        // drops.
        BluetoothGattService gattService = new BluetoothGattService(meshService ? LeBearer.MESH_SERVICE_UUID : UUID.randomUUID(),
                                                                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(LeBearer.MESH_PACKET_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(LeBearer.CLIENT_CONFIGURATION_DESCRIPTOR_UUID,
                                                                 BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(characteristic);
        // The service and notification permission are set up before notifyConnection, so they are
        // already in place once the connection is reported.
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    /** The bridge notifies a bearer packet on the mesh characteristic. */
    static void notify(final BluetoothGatt gatt, final byte[] packet)
    {
        BluetoothGattCharacteristic characteristic = gatt.getService(LeBearer.MESH_SERVICE_UUID)
                                                         .getCharacteristic(LeBearer.MESH_PACKET_CHARACTERISTIC_UUID);
        // Calls the bearer's GattCallback directly, as the bridge's notification would. The lookup
        // needs a bridge played with the mesh service.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, packet);
    }

    /** Waits for the router's threads to write a packet other than the one last seen. */
    static byte[] awaitWrite(final BluetoothGatt gatt, final byte[] lastSeen) throws InterruptedException
    {
        // Same polling as await: up to 500 rounds of 10 ms, idling the main looper each time.
        for (int i = 0; i < 500; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            byte[] written = shadowOf(gatt).getLatestWrittenBytes();

            // Compares array references, not contents. A resend with equal bytes therefore counts
            // as new when it is stored as a new array, which
            // associationWithoutConfirmTimesOutAfterTheRetries relies on.
            if (written != lastSeen)
            {
                return written;
            }

            Thread.sleep(10);
        }

        throw new AssertionError("nothing written");
    }

    /** Waits for the first message of a kind to reach the client, and takes it. */
    private Message await(final int what) throws InterruptedException
    {
        for (int i = 0; i < 500; i++)
        {
            // Idling delivers what the router's threads posted to the client handler, and the
            // sleep gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Message msg = take(what);

            if (msg != null)
            {
                return msg;
            }

            Thread.sleep(10);
        }

        throw new AssertionError("no message " + what);
    }

    private Message take(final int what)
    {
        for (Message msg : messages)
        {
            // Removing inside the for-each is fine only because the loop returns right away. The
            // first match is the oldest message of that kind, so messages of one kind are taken in
            // arrival order.
            if (msg.what == what)
            {
                messages.remove(msg);
                return msg;
            }
        }

        return null;
    }

    /** Waits until every packet received before is handled: a broadcast MCP message after them is the next one to reach the client. */
    private void drain() throws InterruptedException
    {
        byte[] marker = randomBytes(6);
        // Source 1 and destination 0 make a broadcast that reaches the client whatever controller
        // address is set. await takes the oldest RECEIVE_BLOCK_DATA, so the marker check also
        // fails if any earlier packet reached the client as block data.
        service.processMeshAdvert(adapter.getRemoteDevice("00:00:00:00:00:01"), advert(mcp(PASS_PHRASE, 1, 0, marker)), -70);
        assertArrayEquals(marker, await(MeshService.MESSAGE_RECEIVE_BLOCK_DATA).getData().getByteArray(MeshService.EXTRA_DATA));
    }

    private BluetoothGatt connectedBridge(final String address) throws InterruptedException
    {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        service.connectBridge(device);
        BluetoothGatt gatt = bridge(device, true);
        // Once LE_CONNECTED names this address, the notification-enable write is the latest
        // written bytes; connectBridgeEnablesNotificationsAndDropsBridgeWithoutMeshService checks
        // this.
        assertEquals(address, await(MeshService.MESSAGE_LE_CONNECTED).getData().getString(MeshService.EXTRA_DEVICE_ADDRESS));
        return gatt;
    }

    private Set<BluetoothAdapter.LeScanCallback> scans()
    {
        return shadowOf(adapter).getLeScanCallbacks();
    }

    private static void idleFor(final long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static StandInMeshDevice newDevice()
    {
        return new StandInMeshDevice(UUID.randomUUID(), random.nextLong());
    }

    private static byte[] randomBytes(final int length)
    {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /** A scan record whose service data for 0xFEF1 holds a bearer packet. */
    private static byte[] advert(final byte[] packet)
    {
        // The length byte counts the type byte, the two UUID bytes and the packet. A 20-byte
        // packet therefore gives a 24-byte record that starts with 23, then type 0x16 and 0xFEF1
        // low byte first.
        byte[] record = new byte[packet.length + 4];
        record[0] = (byte)(packet.length + 3);
        record[1] = 0x16;
        record[2] = (byte)0xf1;
        record[3] = (byte)0xfe;
        System.arraycopy(packet, 0, record, 4, packet.length);
        return record;
    }

    /** The bearer packet of an MCP message under the network key of a pass phrase, with a random sequence number. */
    private static byte[] mcp(final String passPhrase, final int source, final int destination, final byte[] opcodeAndParameters)
    {
        // The network key is the first 16 bytes of the SHA-256 of the pass phrase, a NUL and MCP.
        // The association test checks the device against this same key.
        byte[] key = Arrays.copyOf(StandInMeshDevice.sha256((passPhrase + "\0MCP").getBytes(StandardCharsets.UTF_8)), 16);
        // The frame holds 3 random sequence bytes, then source and destination as big-endian
        // 16-bit values, then opcode and parameters. For example, source 0x0120 puts 0x01 and 0x20
        // in bytes 3 and 4. A fresh sequence per call makes two packets with equal content differ.
        byte[] frame = new byte[7 + opcodeAndParameters.length];
        System.arraycopy(randomBytes(3), 0, frame, 0, 3);
        frame[3] = (byte)(source >> 8);
        frame[4] = (byte)source;
        frame[5] = (byte)(destination >> 8);
        frame[6] = (byte)destination;
        System.arraycopy(opcodeAndParameters, 0, frame, 7, opcodeAndParameters.length);
        // The counter block is the sequence and source, five bytes zero-padded to 16. Everything
        // from the destination on goes through StandInMeshDevice.aesCtr with it and is written
        // back in place, so sequence and source stay readable.
        byte[] counterBlock = Arrays.copyOf(Arrays.copyOf(frame, 5), 16);
        byte[] encrypted = StandInMeshDevice.aesCtr(key, counterBlock, Arrays.copyOfRange(frame, 5, frame.length));
        System.arraycopy(encrypted, 0, frame, 5, encrypted.length);
        return StandInMeshDevice.bearerPacket(key, frame, 3);
    }

    // ---- the features ----

    @Test
    public void connectBridgeEnablesNotificationsAndDropsBridgeWithoutMeshService() throws Exception
    {
        BluetoothGatt gatt = connectedBridge("00:11:22:33:02:01");
        // The enable value is already written when LE_CONNECTED has arrived.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:02:02");
        service.connectBridge(other);
        // A bridge lacking the mesh service is disconnected and closed, and no LE_CONNECTED is
        // queued for it.
        BluetoothGatt otherGatt = bridge(other, false);
        assertEquals(other.getAddress(), await(MeshService.MESSAGE_LE_DISCONNECTED).getData().getString(MeshService.EXTRA_DEVICE_ADDRESS));
        assertTrue(shadowOf(otherGatt).isClosed());
        assertNull(take(MeshService.MESSAGE_LE_CONNECTED));

        // With Bluetooth off, the service asks for it with REQUEST_BT and opens no GATT
        // connection.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice off = adapter.getRemoteDevice("00:11:22:33:02:03");
        service.connectBridge(off);
        await(MeshService.MESSAGE_REQUEST_BT);
        assertTrue(shadowOf(off).getBluetoothGatts().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> service.connectBridge(null));
    }

    @Test
    public void autoConnectConnectsAnAdvertisingBridgeElseTimesOutAfterItsScans() throws Exception
    {
        service.autoConnect(1, 1000, 500, 2);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:03:01");
        // The one scan callback hears the bridge advert, and bridge plays the connection the
        // service opened.
        scans().iterator().next().onLeScan(device, -50, BRIDGE_ADVERT);
        bridge(device, true);
        assertEquals(device.getAddress(), await(MeshService.MESSAGE_LE_CONNECTED).getData().getString(MeshService.EXTRA_DEVICE_ADDRESS));
        // A second later that scan has been stopped.
        idleFor(1000);
        assertTrue(scans().isEmpty());

        // Nothing advertises this time. At 1500 ms one scan still runs with no timeout, and by
        // 2500 ms BRIDGE_CONNECT_TIMEOUT has come and scanning has stopped.
        service.autoConnect(2, 1000, 500, 2);
        idleFor(1500);
        assertEquals(1, scans().size());
        assertNull(take(MeshService.MESSAGE_BRIDGE_CONNECT_TIMEOUT));
        idleFor(1000);
        await(MeshService.MESSAGE_BRIDGE_CONNECT_TIMEOUT);
        assertTrue(scans().isEmpty());
    }

    @Test
    public void disconnectOneBridgeThenAll() throws Exception
    {
        BluetoothGatt first = connectedBridge("00:11:22:33:04:01");
        BluetoothGatt second = connectedBridge("00:11:22:33:04:02");

        // Disconnecting by address closes only that bridge and sends no DISCONNECT_COMPLETE. That
        // message comes after the no-argument form disconnects the rest.
        service.disconnectBridge("00:11:22:33:04:01");
        assertEquals("00:11:22:33:04:01", await(MeshService.MESSAGE_LE_DISCONNECTED).getData().getString(MeshService.EXTRA_DEVICE_ADDRESS));
        assertTrue(shadowOf(first).isClosed());
        assertFalse(shadowOf(second).isClosed());
        assertNull(take(MeshService.MESSAGE_LE_DISCONNECT_COMPLETE));

        service.disconnectBridge();
        assertEquals("00:11:22:33:04:02", await(MeshService.MESSAGE_LE_DISCONNECTED).getData().getString(MeshService.EXTRA_DEVICE_ADDRESS));
        await(MeshService.MESSAGE_LE_DISCONNECT_COMPLETE);
        assertTrue(shadowOf(second).isClosed());
    }

    @Test
    public void listeningModeTakesPacketsFromNotificationsOrAdvertsOnly() throws Exception
    {
        BluetoothGatt gatt = connectedBridge("00:11:22:33:05:01");
        BluetoothDevice scanned = adapter.getRemoteDevice("00:11:22:33:05:02");
        service.setDeviceDiscoveryFilterEnabled(true);
        StandInMeshDevice[] devices = { newDevice(), newDevice(), newDevice(), newDevice() };

        // Notifications off, adverts on. The notified device is handled first, so a DISCOVERED
        // carrying devices[1]'s hash shows devices[0] was never reported.
        service.setMeshListeningMode(false, true);
        // Bytes 4 to 30 of the UUID advert leave out the record's four header bytes, giving the
        // part a bridge would notify.
        notify(gatt, Arrays.copyOfRange(devices[0].getUuidAdvert(), 4, 30));
        service.processMeshAdvert(scanned, devices[1].getUuidAdvert(), -40);
        assertEquals(devices[1].getHash(), await(MeshService.MESSAGE_DEVICE_DISCOVERED).getData().getInt(MeshService.EXTRA_UUIDHASH_31));

        // Reversed: the advert is ignored and the notification is reported.
        service.setMeshListeningMode(true, false);
        service.processMeshAdvert(scanned, devices[2].getUuidAdvert(), -40);
        notify(gatt, Arrays.copyOfRange(devices[3].getUuidAdvert(), 4, 30));
        assertEquals(devices[3].getHash(), await(MeshService.MESSAGE_DEVICE_DISCOVERED).getData().getInt(MeshService.EXTRA_UUIDHASH_31));

        // At least one path must stay on.
        assertThrows(IllegalArgumentException.class, () -> service.setMeshListeningMode(false, false));
    }

    @Test
    public void continuousScanningWithOwnCallbackThenTheClients() throws Exception
    {
        assertTrue(scans().isEmpty());
        // Continuous scanning registers the service's own callback, the only one registered at
        // this point.
        service.setContinuousLeScanEnabled(true);
        BluetoothAdapter.LeScanCallback own = scans().iterator().next();
        service.setDeviceDiscoveryFilterEnabled(true);
        StandInMeshDevice device = newDevice();
        // Adverts heard by that callback go into discovery just as processMeshAdvert's do.
        own.onLeScan(adapter.getRemoteDevice("00:11:22:33:06:01"), -45, device.getUuidAdvert());
        assertEquals(device.getHash(), await(MeshService.MESSAGE_DEVICE_DISCOVERED).getData().getInt(MeshService.EXTRA_UUIDHASH_31));

        BluetoothAdapter.LeScanCallback clients = (d, rssi, record) -> { };
        // A client callback replaces the service's own as the single registered scan. Switching
        // the discovery filter off leaves it scanning while continuous scanning is on.
        service.setLeScanCallback(clients);
        assertEquals(Set.of(clients), scans());
        service.setDeviceDiscoveryFilterEnabled(false);
        assertEquals(Set.of(clients), scans());
        service.setContinuousLeScanEnabled(false);
        assertTrue(scans().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> service.setLeScanCallback(null));
    }

    @Test
    public void processMeshAdvertFindsServiceDataAndBridgeAdverts()
    {
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:07:01");
        byte[] uuidAdvert = newDevice().getUuidAdvert();
        // true means the record was recognised, either as a device's service data or as a bridge
        // advert.
        assertTrue(service.processMeshAdvert(device, uuidAdvert, -40));
        assertTrue(service.processMeshAdvert(device, BRIDGE_ADVERT, -40));

        byte[] otherService = uuidAdvert.clone();
        // Byte 2 is the UUID's first byte in advert's layout, so this service data is for another
        // UUID and is refused.
        otherService[2] = 0x0f;
        assertFalse(service.processMeshAdvert(device, otherService, -40));
        // A leading structure of length 2 and type 1 pushes the same service data three bytes
        // later, and the record is refused.
        byte[] pastThirtyOneBytes = new byte[uuidAdvert.length + 3];
        pastThirtyOneBytes[0] = 2;
        pastThirtyOneBytes[1] = 1;
        System.arraycopy(uuidAdvert, 0, pastThirtyOneBytes, 3, uuidAdvert.length);
        assertFalse(service.processMeshAdvert(device, pastThirtyOneBytes, -40));
        // An empty record is an error, not a false result.
        assertThrows(IllegalArgumentException.class, () -> service.processMeshAdvert(device, new byte[0], -40));
    }

    @Test
    public void discoveryReportsTheDeviceOnlyWhileTheFilterIsOn() throws Exception
    {
        BluetoothDevice scanned = adapter.getRemoteDevice("00:11:22:33:08:01");
        StandInMeshDevice device = newDevice();
        service.setDeviceDiscoveryFilterEnabled(true);
        // Turning the filter on starts one scan; turning it off below stops it.
        assertEquals(1, scans().size());
        service.processMeshAdvert(scanned, device.getUuidAdvert(), -42);
        Message discovered = await(MeshService.MESSAGE_DEVICE_DISCOVERED);
        assertEquals(device.getHash(), discovered.getData().getInt(MeshService.EXTRA_UUIDHASH_31));
        // The report also carries the UUID as a ParcelUuid and the RSSI that was passed in.
        assertEquals(new ParcelUuid(device.getUuid()), discovered.getData().getParcelable(MeshService.EXTRA_UUID));
        assertEquals(-42, discovered.getData().getInt(MeshService.EXTRA_RSSI));

        service.setDeviceDiscoveryFilterEnabled(false);
        assertTrue(scans().isEmpty());
        StandInMeshDevice heardWhileOff = newDevice();
        service.processMeshAdvert(scanned, heardWhileOff.getUuidAdvert(), -42);
        // drain makes sure the advert heard while off was handled before checking that nothing was
        // reported.
        drain();
        assertNull(take(MeshService.MESSAGE_DEVICE_DISCOVERED));

        // on again: the same adverts, byte for byte, are reported each time they are heard
        service.setDeviceDiscoveryFilterEnabled(true);
        service.processMeshAdvert(scanned, device.getUuidAdvert(), -42);
        assertEquals(device.getHash(), await(MeshService.MESSAGE_DEVICE_DISCOVERED).getData().getInt(MeshService.EXTRA_UUIDHASH_31));
        service.processMeshAdvert(scanned, heardWhileOff.getUuidAdvert(), -42);
        assertEquals(heardWhileOff.getHash(), await(MeshService.MESSAGE_DEVICE_DISCOVERED).getData().getInt(MeshService.EXTRA_UUIDHASH_31));
    }

    @Test
    public void associateAfterAttentionGivesTheNextDeviceIdAndTheNetworkKey() throws Exception
    {
        StandInMeshDevice device = new StandInMeshDevice(UUID.randomUUID(), 0x0123456789abcdefL);
        service.setAttentionPreAssociation(device.getHash(), true, 3000);
        // No bridge is connected yet, so the attention packet is reported as not sent.
        await(MeshService.MESSAGE_PACKET_NOT_SENT);

        BluetoothGatt gatt = connectedBridge("00:11:22:33:09:01");
        // A busy write result also gives PACKET_NOT_SENT.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        service.setAttentionPreAssociation(device.getHash(), true, 3000);
        await(MeshService.MESSAGE_PACKET_NOT_SENT);
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        // Set before the request so the results can be checked: the request's last byte is the
        // TTL, and the device gets 0x0120.
        service.setTTL(9);
        service.setNextDeviceId(0x0120);
        byte[] connected = shadowOf(gatt).getLatestWrittenBytes();
        service.setAttentionPreAssociation(device.getHash(), true, 3000);
        byte[] attention = awaitWrite(gatt, connected);
        // The device gives no answer to attention, but attention sets its flag and duration.
        assertNull(device.answer(attention));
        assertTrue(device.isAttention());
        assertEquals(3000, device.getAttentionDurationMs());

        int requestId = service.associateDevice(device.getHash(), 0x0123456789abcdefL, true);
        // A second association for a hash already in progress fails at once.
        assertThrows(AssociationFailedException.class, () -> service.associateDevice(device.getHash(), 0, false));
        byte[] request = awaitWrite(gatt, attention);
        assertEquals(9, request[request.length - 1]);
        notify(gatt, device.answer(request));

        Message associated = await(MeshService.MESSAGE_DEVICE_ASSOCIATED);
        assertEquals(0x0120, associated.getData().getInt(MeshService.EXTRA_DEVICE_ID));
        assertEquals(device.getHash(), associated.getData().getInt(MeshService.EXTRA_UUIDHASH_31));
        assertEquals(requestId, associated.getData().getInt(MeshService.EXTRA_MESH_REQUEST_ID));
        assertEquals(0x0120, device.getDeviceId());
        byte[] networkKey = Arrays.copyOf(StandInMeshDevice.sha256((PASS_PHRASE + "\0MCP").getBytes(StandardCharsets.UTF_8)), 16);
        // The device received the network key derived as in mcp.
        assertArrayEquals(networkKey, device.getNetworkKey());

        StandInMeshDevice next = newDevice();
        // The next association takes the following id, 0x0121, as the device's answer shows.
        service.associateDevice(next.getHash(), 0, false);
        next.answer(awaitWrite(gatt, request));
        assertEquals(0x0121, next.getDeviceId());
    }

    @Test
    public void associationWithoutConfirmTimesOutAfterTheRetries() throws Exception
    {
        BluetoothGatt gatt = connectedBridge("00:11:22:33:09:02");
        // With 100 ms resends and one retry, the request is sent and resent once after 100 ms with
        // equal bytes. TIMEOUT follows after another 100 ms.
        service.setResendInterval(100);
        service.setRetryCount(1);
        StandInMeshDevice device = newDevice();
        byte[] connected = shadowOf(gatt).getLatestWrittenBytes();
        int requestId = service.associateDevice(device.getHash(), 1, true);
        byte[] first = awaitWrite(gatt, connected);

        idleFor(100);
        assertArrayEquals(first, awaitWrite(gatt, first));
        assertNull(take(MeshService.MESSAGE_TIMEOUT));
        idleFor(100);
        Message timeout = await(MeshService.MESSAGE_TIMEOUT);
        // TIMEOUT names the message it waited for, the hash and the request id.
        assertEquals(MeshService.MESSAGE_DEVICE_ASSOCIATED, timeout.getData().getInt(MeshService.EXTRA_EXPECTED_MESSAGE));
        assertEquals(device.getHash(), timeout.getData().getInt(MeshService.EXTRA_UUIDHASH_31));
        assertEquals(requestId, timeout.getData().getInt(MeshService.EXTRA_MESH_REQUEST_ID));
        // After the timeout, the hash can be associated again without AssociationFailedException.
        service.associateDevice(device.getHash(), 1, true);
    }

    @Test
    public void cancelStopsResendingButKeepsTheConfirmKillDropsIt() throws Exception
    {
        BluetoothGatt gatt = connectedBridge("00:11:22:33:10:01");
        // Five retries at 100 ms would be over within 1000 ms. Ids start at 0x0300, so the
        // cancelled device gets 0x0300 and the killed one 0x0301.
        service.setResendInterval(100);
        service.setRetryCount(5);
        service.setNextDeviceId(0x0300);
        StandInMeshDevice cancelled = newDevice();
        byte[] connected = shadowOf(gatt).getLatestWrittenBytes();
        int requestId = service.associateDevice(cancelled.getHash(), 5, true);
        byte[] request = awaitWrite(gatt, connected);
        service.cancelTransaction(requestId);
        assertEquals(requestId, await(MeshService.MESSAGE_TRANSACTION_CANCELLED).getData().getInt(MeshService.EXTRA_MESH_REQUEST_ID));

        // A second later, the next write is the attention packet rather than a resend, and no
        // TIMEOUT was sent.
        idleFor(1000);
        service.setAttentionPreAssociation(cancelled.getHash(), false, 0);
        byte[] attention = awaitWrite(gatt, request);
        assertFalse(Arrays.equals(request, attention));
        assertNull(take(MeshService.MESSAGE_TIMEOUT));
        // A late confirm to the cancelled request is still reported under its request id.
        notify(gatt, cancelled.answer(request));
        assertEquals(requestId, await(MeshService.MESSAGE_DEVICE_ASSOCIATED).getData().getInt(MeshService.EXTRA_MESH_REQUEST_ID));

        StandInMeshDevice killed = newDevice();
        int killedId = service.associateDevice(killed.getHash(), 5, true);
        byte[] killedRequest = awaitWrite(gatt, attention);
        // After killTransaction, the device still takes its id from the request, but the confirm
        // is not reported. drain shows it was handled before the check.
        service.killTransaction(killedId);
        assertEquals(killedId, await(MeshService.MESSAGE_TRANSACTION_CANCELLED).getData().getInt(MeshService.EXTRA_MESH_REQUEST_ID));
        notify(gatt, killed.answer(killedRequest));
        assertEquals(0x0301, killed.getDeviceId());
        drain();
        assertNull(take(MeshService.MESSAGE_DEVICE_ASSOCIATED));

        // A killed transaction is gone, so cancelling it gives TRANSACTION_NOT_CANCELLED.
        service.cancelTransaction(killedId);
        assertEquals(killedId, await(MeshService.MESSAGE_TRANSACTION_NOT_CANCELLED).getData().getInt(MeshService.EXTRA_MESH_REQUEST_ID));

        // the killed device associated again confirms with the same bytes as before, and is reported
        int againId = service.associateDevice(killed.getHash(), 5, true);
        notify(gatt, killed.answer(awaitWrite(gatt, killedRequest)));
        assertEquals(againId, await(MeshService.MESSAGE_DEVICE_ASSOCIATED).getData().getInt(MeshService.EXTRA_MESH_REQUEST_ID));
        assertEquals(0x0301, killed.getDeviceId());
    }

    /**
     * 32 symbols, indexed by a 5-bit value from 0 to 31.
     */
    private static final String SHORT_CODE_SYMBOLS = "BbCDdFfGgHhKLMmNnPpRrTtUVWX45689";

    /** A short code: 31 bits of hash and 64 of authorization code in 19 symbols, a checksum symbol, dashes between fours. */
    private static String shortCode(final int hash, final long authorizationCode)
    {
        // Long.toUnsignedString keeps a negative code such as 0xfedcba9876543210 as its 64
        // unsigned bits instead of sign-extending into the hash bits. The 31 + 64 = 95 bits fill
        // 19 five-bit symbols.
        BigInteger bits = BigInteger.valueOf(hash).shiftLeft(64).or(new BigInteger(Long.toUnsignedString(authorizationCode)));
        StringBuilder code = new StringBuilder();
        int sum = 0;

        for (int i = 0; i < 20; i++)
        {
            // Symbol i below 19 is the five bits starting at bit 5*(18-i), top group first. The
            // last symbol makes the sum a multiple of 32: a sum of 70 gives 70 % 32 = 6, so the
            // checksum is 26 and the total is 96.
            int symbol = i < 19 ? bits.shiftRight(5 * (18 - i)).intValue() & 0x1f : (32 - sum % 32) % 32;
            sum += symbol;
            // A dash goes before symbols 4, 8, 12 and 16, giving five groups of four and 24
            // characters.
            code.append(i > 0 && i % 4 == 0 ? "-" : "").append(SHORT_CODE_SYMBOLS.charAt(symbol));
        }

        return code.toString();
    }

    @Test
    public void deviceHashesFromUuidAndShortCodeAndItsChecksum()
    {
        StandInMeshDevice device = newDevice();
        assertEquals(device.getHash(), MeshService.getDeviceHashFromUuid(device.getUuid()));

        String code = shortCode(0x5a5a1234, 0xfedcba9876543210L);
        assertEquals(0x5a5a1234, MeshService.getDeviceHashFromShortcode(code));
        assertEquals(0xfedcba9876543210L, MeshService.getAuthorizationCode(code));

        // B and b are symbols 0 and 1. Swapping them, or turning any other first symbol into B,
        // changes the sum by 1 to 31, never a multiple of 32, so the checksum fails.
        String wrongSum = (code.charAt(0) == 'B' ? "b" : "B") + code.substring(1);
        IllegalArgumentException checksum = assertThrows(IllegalArgumentException.class, () -> MeshService.getDeviceHashFromShortcode(wrongSum));
        assertTrue(checksum.getMessage().contains("checksum"));
        // Dropping a character, or using A, which is not a symbol, is refused too.
        assertThrows(IllegalArgumentException.class, () -> MeshService.getAuthorizationCode(code.substring(1)));
        assertThrows(IllegalArgumentException.class, () -> MeshService.getDeviceHashFromShortcode("A" + code.substring(1)));
        assertThrows(IllegalArgumentException.class, () -> MeshService.getDeviceHashFromUuid(null));
    }

    @Test
    public void settingsOutOfRangeAreRefused()
    {
        // Each bound is tried one past either end. MAX_TTL itself is accepted and read back below.
        assertThrows(IllegalArgumentException.class, () -> service.setResendInterval(MeshService.MIN_RESEND_INTERVAL_TIME_MS - 1));
        assertThrows(IllegalArgumentException.class, () -> service.setResendInterval(MeshService.MAX_RESEND_INTERVAL_TIME_MS + 1));
        assertThrows(IllegalArgumentException.class, () -> service.setRetryCount(MeshService.MIN_RETRIES - 1));
        assertThrows(IllegalArgumentException.class, () -> service.setRetryCount(MeshService.MAX_RETRIES + 1));
        assertThrows(IllegalArgumentException.class, () -> service.setTTL(MeshService.MIN_TTL - 1));
        assertThrows(IllegalArgumentException.class, () -> service.setTTL(MeshService.MAX_TTL + 1));
        assertThrows(IllegalArgumentException.class, () -> service.setControllerAddress(MeshService.MIN_ASSIGNABLE_DEVICE_ID - 1));
        assertThrows(IllegalArgumentException.class, () -> service.setControllerAddress(MeshService.MAX_DEVICE_ID + 1));
        assertThrows(IllegalArgumentException.class, () -> service.setNextDeviceId(MeshService.MIN_ASSIGNABLE_DEVICE_ID - 1));
        assertThrows(IllegalArgumentException.class, () -> service.setNextDeviceId(MeshService.MAX_DEVICE_ID + 1));
        assertThrows(IllegalArgumentException.class, () -> service.setNetworkPassPhrase(""));
        // Negative as an int, so outside the 31-bit hash range; the same goes for -1 below.
        assertThrows(IllegalArgumentException.class, () -> service.associateDevice(0x80000001, 0, false));
        assertThrows(IllegalArgumentException.class, () -> service.setAttentionPreAssociation(-1, true, 100));
        service.setTTL(MeshService.MAX_TTL);
        assertEquals(MeshService.MAX_TTL, service.getTTL());
    }

    @Test
    public void mcpMessagesForTheControllerOrEveryoneReachTheClient() throws Exception
    {
        // The packet for 0x0043 is notified first. Getting forController as the first block data
        // therefore shows it was skipped.
        service.setControllerAddress(0x0042);
        assertEquals(0x0042, service.getControllerAddress());
        BluetoothGatt gatt = connectedBridge("00:11:22:33:12:01");
        byte[] forOther = { 0x10, 1 };
        byte[] forController = { 0x11, 2, 3 };
        notify(gatt, mcp(PASS_PHRASE, 0x0120, 0x0043, forOther));
        notify(gatt, mcp(PASS_PHRASE, 0x0120, 0x0042, forController));

        Message received = await(MeshService.MESSAGE_RECEIVE_BLOCK_DATA);
        // EXTRA_DEVICE_ID carries the MCP source, and EXTRA_DATA carries the decrypted opcode and
        // parameters.
        assertEquals(0x0120, received.getData().getInt(MeshService.EXTRA_DEVICE_ID));
        assertArrayEquals(forController, received.getData().getByteArray(MeshService.EXTRA_DATA));

        byte[] forEveryone = { 0x12 };
        // A broadcast to destination 0 reaches the client through an advert as well.
        service.processMeshAdvert(adapter.getRemoteDevice("00:11:22:33:12:02"), advert(mcp(PASS_PHRASE, 0x0121, 0, forEveryone)), -50);
        received = await(MeshService.MESSAGE_RECEIVE_BLOCK_DATA);
        assertEquals(0x0121, received.getData().getInt(MeshService.EXTRA_DEVICE_ID));
        assertArrayEquals(forEveryone, received.getData().getByteArray(MeshService.EXTRA_DATA));
    }

    @Test
    public void packetsWithAWrongMacOrReplayedAreDropped() throws Exception
    {
        service.setControllerAddress(0x0042);
        BluetoothGatt gatt = connectedBridge("00:11:22:33:12:03");
        byte[] packet = mcp(PASS_PHRASE, 0x0120, 0x0042, new byte[] { 0x11, 1 });
        // Sent in order: a valid packet, the same packet again, one with a flipped bit, and one
        // under another pass phrase. Only the first is delivered, and drain then shows none of the
        // other three reached the client.
        notify(gatt, packet);
        notify(gatt, packet);
        byte[] tampered = mcp(PASS_PHRASE, 0x0120, 0x0042, new byte[] { 0x11, 2 });
        tampered[6] ^= 1;
        notify(gatt, tampered);
        notify(gatt, mcp("another pass phrase", 0x0120, 0x0042, new byte[] { 0x11, 3 }));

        assertArrayEquals(new byte[] { 0x11, 1 }, await(MeshService.MESSAGE_RECEIVE_BLOCK_DATA).getData().getByteArray(MeshService.EXTRA_DATA));
        drain();
    }

    @Test
    public void onDestroyClosesTheBearer() throws Exception
    {
        BluetoothGatt gatt = connectedBridge("00:11:22:33:13:01");
        service.setContinuousLeScanEnabled(true);
        assertEquals(1, scans().size());

        // Destroying the service closes the bridge's GATT and stops continuous scanning.
        controller.destroy();
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(scans().isEmpty());
    }
}
