package com.calterex.mesh;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main Bluetooth public class providing access to the individual modules of the mesh framework.
 * In particular, this class handles the low level communication with bridges, device association and
 * message routing.
 */
public final class MeshService extends Service
{
    // Mesh message identifiers
    public static final int MESSAGE_INVALID = 0;
    public static final int MESSAGE_LE_CONNECTED = 1;
    public static final int MESSAGE_LE_DISCONNECTED = 2;
    public static final int MESSAGE_LE_DISCONNECT_COMPLETE = 3;
    public static final int MESSAGE_REQUEST_BT = 4;
    public static final int MESSAGE_BRIDGE_CONNECT_TIMEOUT = 5;
    public static final int MESSAGE_TIMEOUT = 201;
    public static final int MESSAGE_DEVICE_ID = 202;
    public static final int MESSAGE_CONFIG_MODELS = 203;
    public static final int MESSAGE_GROUP_NUM_GROUPIDS = 204;
    public static final int MESSAGE_GROUP_MODEL_GROUPID = 205;
    public static final int MESSAGE_BEARER_STATE = 206;
    public static final int MESSAGE_FIRMWARE_VERSION = 207;

    public static final int MESSAGE_LIGHT_STATE = 208;
    public static final int MESSAGE_POWER_STATE = 209;
    public static final int MESSAGE_CONFIG_DEVICE_INFO = 210;
    public static final int MESSAGE_PING_RESPONSE = 211;
    public static final int MESSAGE_ATTENTION_STATE = 212;

    public static final int MESSAGE_DATA_SENT = 213;
    public static final int MESSAGE_RECEIVE_STREAM_DATA = 214;
    public static final int MESSAGE_RECEIVE_BLOCK_DATA = 215;
    public static final int MESSAGE_RECEIVE_STREAM_DATA_END = 216;
    public static final int MESSAGE_ASSOCIATING_DEVICE = 217;

    public static final int MESSAGE_SENSOR_VALUE = 218;
    public static final int MESSAGE_SENSOR_TYPES = 219;
    public static final int MESSAGE_SENSOR_STATE = 220;

    public static final int MESSAGE_ACTUATOR_TYPES = 221;
    public static final int MESSAGE_ACTUATOR_VALUE_ACK = 222;

    public static final int MESSAGE_BATTERY_STATE = 223;
    public static final int MESSAGE_ASSOCIATION_CANCELLED = 224;
    public static final int MESSAGE_TRANSACTION_CANCELLED = 225;
    public static final int MESSAGE_TRANSACTION_NOT_CANCELLED = 226;
    public static final int MESSAGE_PACKET_NOT_SENT = 227;

    // Advertisement message identifiers
    public static final int MESSAGE_DEVICE_APPEARANCE = 100;
    public static final int MESSAGE_DEVICE_DISCOVERED = 101;
    public static final int MESSAGE_DEVICE_ASSOCIATED = 102;


    // The message types used to provide data to the message handler
    // Device discovery information
    public static final String EXTRA_DEVICE_INFORMATION = "DEVICEINFORMATION";
    public static final String EXTRA_VERSION_INFORMATION = "VERSIONINFORMATION";
    public static final String EXTRA_PID_INFORMATION = "PIDINFORMATION";
    public static final String EXTRA_VID_INFORMATION = "VIDINFORMATION";
    public static final String EXTRA_PROGRESS_INFORMATION = "PROGRESSINFO";
    public static final String EXTRA_PROGRESS_MESSAGE = "PROGRESSMESSAGE";

    // General
    public static final String EXTRA_ATTRACT_ATTENTION = "ATTRACTATT";
    public static final String EXTRA_BEARER_ENABLED = "BEARERENABLED";
    public static final String EXTRA_DEVICE_ID = "DEVICEID";
    public static final String EXTRA_DEVICE_ADDRESS = "DEVICEADDRESS";
    public static final String EXTRA_SRC_DEVICE_ID = "SRC_DEVICEID";
    public static final String EXTRA_DEVICE_INFO_TYPE = "DEVICEINFO";
    public static final String EXTRA_RELAY_ENABLED = "RELAYENABLED";
    public static final String EXTRA_PROMISCUOUS = "PROMISCUOUS";

    // Group configuration
    public static final String EXTRA_GROUP_INDEX = "GROUPINDEX";
    public static final String EXTRA_NUM_GROUP_IDS = "NUMGROUPIDS";
    public static final String EXTRA_GROUP_ID = "GROUPID";
    public static final String EXTRA_SHORTNAME = "SHORTNAME";
    public static final String EXTRA_INDEX = "INDEX";

    // Model configuration
    public static final String EXTRA_MODEL_NO = "MODELNO";
    public static final String EXTRA_EXPECTED_MESSAGE = "EXPECTEDMESSAGE";
    public static final String EXTRA_VERSION_MAJOR = "FWVERMAJ";
    public static final String EXTRA_VERSION_MINOR = "FWVERMIN";
    public static final String EXTRA_MODELS_BITMAP = "MODELSBITMAP";
    public static final String EXTRA_TYPES = "TYPES";
    public static final String EXTRA_POWER_STATE = "POWERSTATE";
    public static final String EXTRA_LEVEL = "LEVEL";

    public static final String EXTRA_COLOR_TEMP = "COLORTEMP";
    public static final String EXTRA_R = "RED";
    public static final String EXTRA_G = "GREEN";
    public static final String EXTRA_B = "BLUE";

    public static final String EXTRA_SENSOR_CHANGE = "SENSORCHANGE";
    public static final String EXTRA_SENSOR_VALUE = "SENSORVALUE";
    public static final String EXTRA_APPEARANCE = "APPEARANCE";
    public static final String EXTRA_SENSOR_DESTINATION = "SENSORDEST";

    public static final String EXTRA_SENSOR_CONTEXT = "SENSORCONTEXT";
    public static final String EXTRA_SENSOR_VALUE1 = "SENSORVALUE1";
    public static final String EXTRA_SENSOR_VALUE2 = "SENSORVALUE2";
    public static final String EXTRA_SENSOR_PERIOD = "SENSORPERIOD";

    public static final String EXTRA_BATTERY_STATE = "BATTERYSTATE";
    public static final String EXTRA_BATTERY_LEVEL = "BATTERYLEVEL";

    // BLEMesh Library
    public static final String EXTRA_UUID = "UUID";
    public static final String EXTRA_UUIDHASH_31 = "UUIDHASH31";
    public static final String EXTRA_UUIDHASH_64 = "UUIDHASH64";
    public static final String EXTRA_NUM_CONNECTIONS = "NUMCONNECTIONS";

    // Data transfer
    public static final String EXTRA_DATA = "DATA";
    public static final String EXTRA_DATA_SQN = "DATASQN";
    public static final String EXTRA_DATA_LENGTH = "DATALENGTH";

    // Ping
    public static final String EXTRA_PING_RSSI_AT_RX = "PINGRSSI";
    public static final String EXTRA_PING_TTL_AT_RX = "PINGTTL";
    public static final String EXTRA_PING_DATA = "PINGAB";

    // Common
    public static final String EXTRA_SUPPORTS = "SUPPORTS";
    public static final String EXTRA_RSSI = "RSSI";
    public static final String EXTRA_TTL = "TTL";
    public static final String EXTRA_TYPE = "TYPE";
    public static final String EXTRA_MESH_REQUEST_ID = "MESHREQUESTID";

    public static final String EXTRA_SENSOR_VALUES = "SENSORVALUES";
    public static final String EXTRA_REPEAT_INTERVAL = "REPEAT_INTERVAL";

    /**
     * Device ids are 16-bit, 0x0000 to 0xFFFF.
     */
    public static final int MAX_DEVICE_ID = 0xFFFF;
    public static final int MIN_DEVICE_ID = 0x0000;

    public static final int MAX_RESEND_INTERVAL_TIME_MS = 60000;
    public static final int MIN_RESEND_INTERVAL_TIME_MS = 100;

    public static final int MIN_RETRIES = 0;
    public static final int MAX_RETRIES = 100;

    public static final int MIN_TTL = 0;
    public static final int MAX_TTL = 255;

    /**
     * 0 lies inside the valid device id range but is never handed out by setNextDeviceId or
     * setControllerAddress.
     */
    public static final int MIN_ASSIGNABLE_DEVICE_ID = 1;

    private static final HashMap<Character, Long> charValues = new HashMap<Character, Long>();

    static
    {
        charValues.put('B', 0L);
        charValues.put('b', 1L);
        charValues.put('C', 2L);
        charValues.put('D', 3L);
        charValues.put('d', 4L);
        charValues.put('F', 5L);
        charValues.put('f', 6L);
        charValues.put('G', 7L);
        charValues.put('g', 8L);
        charValues.put('H', 9L);
        charValues.put('h', 10L);
        charValues.put('K', 11L);
        charValues.put('L', 12L);
        charValues.put('M', 13L);
        charValues.put('m', 14L);
        charValues.put('N', 15L);
        charValues.put('n', 16L);
        charValues.put('P', 17L);
        charValues.put('p', 18L);
        charValues.put('R', 19L);
        charValues.put('r', 20L);
        charValues.put('T', 21L);
        charValues.put('t', 22L);
        charValues.put('U', 23L);
        charValues.put('V', 24L);
        charValues.put('W', 25L);
        charValues.put('X', 26L);
        charValues.put('4', 27L);
        charValues.put('5', 28L);
        charValues.put('6', 29L);
        charValues.put('8', 30L);
        charValues.put('9', 31L);
    }

    private static final byte[] meshSignature = { (byte)0xf1, (byte)0xfe };

    private boolean continuousScanEnabled = false;
    private boolean filterEnabled;

    private final IBinder localBinder = new LocalBinder();
    private HashSet<Integer> discoveredDeviceHashes = new HashSet<Integer>();

    private AtomicBoolean associationInProgress = new AtomicBoolean(false);
    private final ServiceHandler serviceHandler = new ServiceHandler(this);
    private Handler messageHandler;

    @Override
    public IBinder onBind(Intent intent)
    {
        return localBinder;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // LeBearer is used only through static calls, so its state is released here when the
        // service ends.
        LeBearer.destroy();
    }

    /**
     * Connect to a bridge.
     * @param bridgeDevice Bluetooth device of the bridge.
     */
    public void connectBridge(final BluetoothDevice bridgeDevice)
    {
        if (bridgeDevice == null)
            throw new IllegalArgumentException("You must specify a BluetoothDevice object to connect to.");

        this.registerCallbacks();
        LeBearer.connect(bridgeDevice);
    }

    /**
     * Connect to bridges automatically by scanning for them.
     * @param numBridges The number of bridges expected.
     * @param scanTimeMs The period of scanning in ms.
     * @param scanDelayTimeMs The delay between scanning in ms
     * @param numScanAttempts The maximum number of times to scan for numBridges
     */
    public void autoConnect(final int numBridges, final long scanTimeMs, final long scanDelayTimeMs, final int numScanAttempts)
    {
        this.registerCallbacks();
        LeBearer.autoConnect(numBridges, scanTimeMs, scanDelayTimeMs, numScanAttempts);
    }

    /**
     * Disconnect from all bridges.
     */
    public void disconnectBridge()
    {
        LeBearer.disconnectAll();
    }

    /**
     * Disconnect from a bridge.
     * @param bluetoothAddress Address of the bridge to disconnect from.
     */
    public void disconnectBridge(final String bluetoothAddress)
    {
        LeBearer.disconnect(bluetoothAddress);
    }

    /**
     * Set specifically what types of Mesh traffic are required by the client.
     * At least one of them must be enabled.
     * @param enableMeshPacketNotifications True to enable Notifications, false otherwise.
     * @param enableMeshPacketScanning True to enable Scan, false otherwise.
     */
    public void setMeshListeningMode(final boolean enableMeshPacketNotifications, final boolean enableMeshPacketScanning)
    {
        // Both false is rejected before either setting changes, so the bearer is never left with
        // neither notifications nor scanning.
        if (enableMeshPacketNotifications || enableMeshPacketScanning)
        {
            LeBearer.setNotificationsEnabled(enableMeshPacketNotifications);
            LeBearer.setScanningEnabled(enableMeshPacketScanning);
        }
        else
        {
            throw new IllegalArgumentException("At least one of notifications or scanning must be enabled.");
        }
    }

    /**
     * Method to register all the required the callbacks.
     */
    private void registerCallbacks()
    {
        MeshPacketRouter.getInstance().start();
        AssociationManager.getInstance().setHandler(serviceHandler);
        AddressManager.getInstance().setHandler(serviceHandler);
        LeBearer.init(this, messageHandler);
    }

    /**
     * Set the entry point in the client through which all received messages will be routed.
     * @param meshMessageHandler Message handler where all messages are routed to the client.
     */
    public void setHandler(final Handler meshMessageHandler)
    {
        // Callbacks are registered again so the bearer receives this handler rather than an
        // earlier or null one.
        this.messageHandler = meshMessageHandler;
        this.registerCallbacks();
    }

    /**
     * Set the callback used for LE scan results.
     * @param leScanCallback The callback.
     */
    public void setLeScanCallback(BluetoothAdapter.LeScanCallback leScanCallback)
    {
        if (leScanCallback == null)
        {
            throw new IllegalArgumentException("Scan callback cannot be null.");
        }

        LeBearer.setLeScanCallback(leScanCallback);
    }

    /**
     * Process a received advert during a bluetooth scan.
     * @param device The bluetooth device.
     * @param scanRecord The scan record.
     * @param rssi The received signal strength.
     * @return Return True if it was an advert that contained one of the mesh signatures, false otherwise.
     */
    public boolean processMeshAdvert(BluetoothDevice device, byte[] scanRecord, int rssi)
    {
        boolean foundSignature = false;
        int index = 0;

        if (device == null || scanRecord == null || scanRecord.length <= 0)
        {
            throw new IllegalArgumentException("Invalid scan record.");
        }

        // Read once before parsing, on the boot-relative clock that keeps counting through sleep,
        // so the advert carries its arrival time.
        final long timestampNanos = SystemClock.elapsedRealtimeNanos();

        while(index < scanRecord.length)
        {
            // The first byte of each AD structure is its length, counting the type byte but not
            // itself. It is read as a signed byte, so lengths of 0x80 and up come out negative and
            // match no branch.
            int len = (scanRecord[index]);

            // AD type 0x16 is service data with a 16-bit UUID. The UUID bytes at index+2 and
            // index+3 must equal meshSignature, and len > 3 requires at least one data byte after
            // the type and the UUID.
            if (len > 3 &&
                index + 3 < scanRecord.length &&
                scanRecord[index+1] == 0x16 &&
                scanRecord[index+2] == meshSignature[0] &&
                scanRecord[index+3] == meshSignature[1])
            {
                // The structure must end within the first 31 bytes of the record and within the
                // array. For example, len 10 at index 3 ends at 3+1+10 = 14. A structure that runs
                // past this is not processed, yet the loop still stops and the method returns
                // false.
                if(index+1+len <= Math.min(31, scanRecord.length))
                {
                    // len counts the type byte and the two UUID bytes, so the payload is len-3
                    // bytes starting at index+4. For example, len 10 gives 7 bytes, index+4
                    // through index+10.
                    byte[] serviceData = new byte[len-3];
                    System.arraycopy(scanRecord, index+4, serviceData, 0, serviceData.length);
                    LeBearer.processMeshData(serviceData, rssi);
                    foundSignature = true;
                }

                // Only the first structure carrying the signature is handled. Structures after it
                // are never examined.
                break;
            }
            else if (len > 2 &&
                     index + 3 < scanRecord.length &&
                     scanRecord[index+1] == 3 &&
                     scanRecord[index+2] == meshSignature[0] &&
                     scanRecord[index+3] == meshSignature[1])
            {
                // AD type 3 is the complete list of 16-bit service UUIDs, and only the first
                // listed UUID is compared. The whole scan record is passed on, not just this
                // structure.
                LeBearer.processAdvert(new AdvertPacket(device, scanRecord, rssi, timestampNanos));
                foundSignature = true;
                break;
            }
            else if (len == 0)
            {
                // A zero length marks the end of the significant data. Anything after it is
                // padding.
                break;
            }

            // Steps past the length byte and the structure. The max keeps the index moving by at
            // least one when len is negative: len -1 gives len+1 = 0 and len -5 gives -4, and both
            // advance by 1.
            index += Math.max(len + 1 , 1);
        }

        return foundSignature;
    }

    /**
     * Enable or disable continuous scanning for mesh devices.
     * @param enabled True to enable continuous scanning, false to disable.
     */
    public void setContinuousLeScanEnabled(final boolean enabled)
    {
        // Disabling while already off does nothing. Otherwise the stored state is whatever
        // LeBearer reports, which may differ from the request.
        if (enabled || continuousScanEnabled)
        {
            continuousScanEnabled = LeBearer.setContinuousScanEnabled(enabled);
        }
    }

    /**
     * Set the next device id to use during association.
     * @param deviceId The next device id to use for association.
     */
    public void setNextDeviceId(final int deviceId)
    {
        // 0 passes validateDeviceId but is never assigned, since the lower bound here is
        // MIN_ASSIGNABLE_DEVICE_ID.
        if (deviceId < MIN_ASSIGNABLE_DEVICE_ID || deviceId > MAX_DEVICE_ID)
            throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", MIN_ASSIGNABLE_DEVICE_ID, MAX_DEVICE_ID));

        AddressManager.getInstance().setNextDeviceId(deviceId);
    }

    /**
     * Enable/disable the device discovery filter. Discovered device messages are only passed on while it is enabled.
     * @param enabled True to enable, false to disable.
     */
    public void setDeviceDiscoveryFilterEnabled(final boolean enabled)
    {
        // Acts only on an actual change. Turning the filter off also forgets the device hashes
        // seen so far.
        if (filterEnabled != enabled)
        {
            if (!enabled)
            {
                LeBearer.setDiscoveryFilterEnabled(false);
                discoveredDeviceHashes.clear();
            }
            else
            {
                LeBearer.setDiscoveryFilterEnabled(true);
            }

            filterEnabled = enabled;
        }
    }

    /**
     * Start the association procedure for a device. Only one association can be in progress at one time.
     * @param deviceHash 31-bit UUID hash of the device to associate.
     * @param authorizationCode The authorization code.
     * @param authorizationCodeKnown True if the authorization code is known.
     * @return Request Id for this association.
     */
    public int associateDevice(final int deviceHash, final long authorizationCode, boolean authorizationCodeKnown)
    {
        validateUuidHash(deviceHash);

        // getAndSet tests and claims the single association slot in one atomic step, so of two
        // simultaneous callers exactly one throws. Only ServiceHandler clears the flag, on
        // associated, failed or cancelled messages.
        if (associationInProgress.getAndSet(true))
        {
            throw new AssociationFailedException("Association already in progress. Parallel association disabled");
        }

        return AssociationManager.getInstance().associateDevice(deviceHash, authorizationCode, authorizationCodeKnown);
    }

    /**
     * Request the attention state of a device before it is associated.
     * @param deviceHash The 31 bit device hash.
     * @param attention True to enable attention, false to disable it.
     * @param duration The duration of the attention state.
     */
    public void setAttentionPreAssociation(final int deviceHash, final boolean attention, final int duration)
    {
        validateUuidHash(deviceHash);

        AssociationManager.getInstance().setAttentionPreAssociation(deviceHash, attention, duration);
    }

    /**
     * Generate a 31 bit device hash from a UUID.
     * @param uuid The device UUID.
     * @return A 31-bit device hash.
     */
    public static int getDeviceHashFromUuid(final UUID uuid)
    {
        if (uuid == null)
        {
            throw new IllegalArgumentException("UUID cannot be null.");
        }

        byte[] uuidHash = new byte[16];

        ByteUtils.writeLong(uuid.getMostSignificantBits(), uuidHash, 0, 8, false);
        ByteUtils.writeLong(uuid.getLeastSignificantBits(), uuidHash, 8, 8, false);
        // The 16 bytes are reversed as a whole before hashing, so the hash depends on this exact
        // byte order. Changing either write or the reversal changes every device hash.
        ByteUtils.reverseBytes(uuidHash);

        return KeyDerivation.computeHash(uuidHash, false);
    }

    /**
     * Generate a 31 bit device hash from a short code.
     * @param shortCode The device short code.
     * @return A 31-bit device hash.
     */
    public static int getDeviceHashFromShortcode(final String shortCode)
    {
        ShortCode scCollapsed = parseShortCode(shortCode);
        // A parsed hash already fits in 31 bits, so the mask changes no bits; it only narrows the
        // long to a non-negative int.
        return (int)(scCollapsed.deviceHash & 0x7fffffff);
    }

    /**
     * Extract the authorization code from a short code.
     * @param shortCode The device short code.
     * @return A 64-bit authorization code.
     */
    public static long getAuthorizationCode(final String shortCode)
    {
        ShortCode scCollapsed = parseShortCode(shortCode);
        return scCollapsed.authorizationCode;
    }

    /**
     * Set the pass phrase used to derive the network key.
     * @param passPhrase The pass phrase.
     */
    public void setNetworkPassPhrase(final String passPhrase)
    {
        if (passPhrase == null || passPhrase.length() == 0)
        {
            throw new IllegalArgumentException("Invalid pass phrase.");
        }

        KeyDerivation.deriveKey("NETKEY", passPhrase, "\0MCP");
    }

    /**
     * Set the resend interval.
     * @param milliseconds The length of the timeout interval in milliseconds. Must be between 100 ms and 60000 ms.
     */
    public void setResendInterval(final long milliseconds)
    {
        if (milliseconds < MIN_RESEND_INTERVAL_TIME_MS || milliseconds > MAX_RESEND_INTERVAL_TIME_MS)
        {
            throw new IllegalArgumentException("Time out value must be between " + MIN_RESEND_INTERVAL_TIME_MS + " and " +MAX_RESEND_INTERVAL_TIME_MS + " ms.");
        }

        MeshPacketRouter.getInstance().setTimeoutMs(milliseconds);
    }

    /**
     * Set the device id of controller.
     * @param address The address of controller. Must be between MIN_ASSIGNABLE_DEVICE_ID and MAX_DEVICE_ID
     */
    public void setControllerAddress(final int address)
    {
        if (address < MIN_ASSIGNABLE_DEVICE_ID || address > MAX_DEVICE_ID)
        {
            throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", MIN_ASSIGNABLE_DEVICE_ID, MAX_DEVICE_ID));
        }

        // The id is stored as a 16-bit short, so ids above 0x7FFF read back negative from
        // getControllerAddress; for example, 0x8000 returns -32768.
        AddressManager.getInstance().setControllerAddress((short)(address & 0xFFFF));
    }

    /**
     * Get the controller address.
     * @return The address of the controller on the mesh network.
     */
    public short getControllerAddress()
    {
        return AddressManager.getInstance().getControllerAddress();
    }

    /**
     * Set the number of retries for resending a single packet to one recipient.
     * @param retries The number of retries
     */
    public void setRetryCount(final int retries)
    {
        if (retries < MIN_RETRIES || retries > MAX_RETRIES)
        {
            throw new IllegalArgumentException(String.format("Number of retries must be between %d and %d.", MIN_RETRIES, MAX_RETRIES));
        }

        MeshPacketRouter.getInstance().setRetryCount(retries);
    }

    /**
     * Set the TTL.
     * Messages sent will have this TTL.
     * @param ttl The ttl in the range 0 to 255.
     */
    public void setTTL(final int ttl)
    {
        if (ttl < MIN_TTL || ttl > MAX_TTL)
        {
            throw new IllegalArgumentException(String.format("TTL should be in the range %d to %d", MIN_TTL, MAX_TTL));
        }

        MeshPacketRouter.getInstance().setTtl(ttl);
    }

    /**
     * Gets the default TTL (time to live).
     *
     * @return The ttl value.
     */
    public int getTTL()
    {
        return MeshPacketRouter.getInstance().getTtl();
    }

    /**
     * Cancels an outgoing transaction.
     *
     * @param meshRequestId The request id of the message
     */
    public void cancelTransaction(final int meshRequestId)
    {
        cancelOrKillTransaction(meshRequestId, false);
    }

    /**
     * Kills an outgoing transaction.
     *
     * @param meshRequestId The request id of the message
     */
    public void killTransaction(final int meshRequestId)
    {
        cancelOrKillTransaction(meshRequestId, true);
    }

    private void cancelOrKillTransaction(final int meshRequestId, final boolean killTransaction)
    {
        // AssociationManager is asked only when AddressManager reports that the transaction was
        // not fully cancelled.
        boolean completeCancel = AddressManager.getInstance().cancelTransaction(meshRequestId, killTransaction);

        if(!completeCancel)
        {
            AssociationManager.getInstance().cancelTransaction(meshRequestId, killTransaction);
        }
    }

    /**
     * Validate a 31 bit device hash
     * @param uuidHash The device hash.
     */
    static void validateUuidHash(final int uuidHash)
    {
        // The mask is the sign bit, so every negative int is rejected and only 0 to 0x7fffffff
        // pass.
        if ((uuidHash & 0x80000000) != 0)
        {
            throw new IllegalArgumentException("Invalid UUID hash - should only be 31-bits.");
        }
    }

    static void validateDeviceId(final int deviceId)
    {
        if (deviceId < MIN_DEVICE_ID || deviceId > MAX_DEVICE_ID)
        {
            throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", MIN_DEVICE_ID, MAX_DEVICE_ID));
        }
    }

    private void sendToHandler(final Handler handler, final int meshMessage, final Bundle data)
    {
        // With no client handler set, the message is dropped.
        if (handler != null)
        {
            Message msg = Message.obtain(handler, meshMessage);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    private static ShortCode parseShortCode(String shortCode)
    {
        // A short code is 24 characters: five groups of four symbols joined by four separators,
        // giving 20 symbols.
        if (shortCode == null || shortCode.length() != 24)
        {
            throw new IllegalArgumentException("Short code is not valid.");
        }

        ShortCode outCode = new ShortCode();

        long list[] = new long[20];
        long sum = 0;

        int index = 0;

        for (int loop = 0; loop < shortCode.length(); loop++)
        {
            // Positions 4, 9, 14 and 19 are separators. They are skipped, and their characters are
            // never checked.
            if (((loop + 1) % 5) != 0)
            {
                // Each symbol maps to a value from 0 to 31 through charValues. Any character
                // outside that table rejects the code.
                Long value = charValues.get(shortCode.charAt(loop));

                if (value == null)
                {
                    throw new IllegalArgumentException("Short code is not valid.");
                }

                sum += value;
                list[index] = value;
                index++;
            }
        }

        // The 20 values must sum to a multiple of 32. For example, if the first 19 sum to 45, the
        // last must be 19, since 45 + 19 = 64.
        if ((sum % 32) != 0)
        {
            throw new IllegalArgumentException("Short code is not valid - checksum check failed.");
        }

        // Symbols 0 to 5 give hash bits 30 to 1, and the top bit of symbol 6 gives bit 0. That is
        // 31 bits in all, so the hash never exceeds 0x7fffffff.
        outCode.deviceHash = (
              ((list[0] & 0x1f) << 26)
            | ((list[1] & 0x1f) << 21)
            | ((list[2] & 0x1f) << 16)
            | ((list[3] & 0x1f) << 11)
            | ((list[4] & 0x1f) << 6)
            | ((list[5] & 0x1f) << 1)
            | ((list[6] & 0x10) >> 4));

        // The low four bits of symbol 6 fill bits 63 to 60, and symbols 7 to 18 fill bits 59 to 0:
        // 4 + 12*5 = 64 bits. The shifts act on long values, so <<60 does not wrap, and the result
        // is negative whenever bit 63 is set. Symbol 19 only counts toward the checksum.
        outCode.authorizationCode = (
              ((list[6] & 0x0f) << 60)
            | ((list[7] & 0x1f) << 55)
            | ((list[8] & 0x1f) << 50)
            | ((list[9] & 0x1f) << 45)
            | ((list[10] & 0x1f) << 40)
            | ((list[11] & 0x1f) << 35)
            | ((list[12] & 0x1f) << 30)
            | ((list[13] & 0x1f) << 25)
            | ((list[14] & 0x1f) << 20)
            | ((list[15] & 0x1f) << 15)
            | ((list[16] & 0x1f) << 10)
            | ((list[17] & 0x1f) << 5)
            | ((list[18] & 0x1f)));

        return outCode;
    }

    private static class ServiceHandler extends Handler
    {
        /**
         * Held weakly so queued messages do not keep the service alive. Once the service is gone,
         * incoming messages are dropped.
         */
        private final WeakReference<MeshService> serviceRef;

        public ServiceHandler(final MeshService service)
        {
            serviceRef = new WeakReference<MeshService>(service);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            final MeshService meshService = serviceRef.get();

            if (meshService == null)
            {
                return;
            }

            switch (msg.what)
            {
                // Discovery messages reach the client only while the discovery filter is enabled.
                // Otherwise they are dropped.
                case MESSAGE_DEVICE_DISCOVERED:
                {
                    if (meshService.filterEnabled)
                    {
                        meshService.sendToHandler(meshService.messageHandler, msg.what, msg.getData());
                    }

                    break;
                }
                // This case has no break: it frees the association slot, then falls into default
                // and is forwarded to the client like any other message.
                case MESSAGE_DEVICE_ASSOCIATED:
                {
                    meshService.associationInProgress.set(false);
                }
                // Default sits before two more cases, but Java matches case labels by value, so
                // default only takes ids that have no case of their own.
                default:
                {
                    meshService.sendToHandler(meshService.messageHandler, msg.what, msg.getData());
                    break;
                }
                // Association attempt failed: reported to the client as a timeout
                case AssociationManager.MESSAGE_ASSOCIATION_FAILED:
                {
                    // Frees the association slot before notifying the client. If the failure
                    // message lacks the hash or the request id, the Bundle reads it as 0.
                    meshService.associationInProgress.set(false);
                    Bundle timeout = new Bundle();
                    timeout.putInt(EXTRA_EXPECTED_MESSAGE, MESSAGE_DEVICE_ASSOCIATED);
                    timeout.putInt(EXTRA_UUIDHASH_31, msg.getData().getInt(EXTRA_UUIDHASH_31));
                    timeout.putInt(EXTRA_MESH_REQUEST_ID, msg.getData().getInt(EXTRA_MESH_REQUEST_ID));
                    meshService.sendToHandler(meshService.messageHandler, MESSAGE_TIMEOUT, timeout);
                    break;
                }

                case MESSAGE_ASSOCIATION_CANCELLED:
                {
                    // Frees the association slot. The client receives a transaction cancel that
                    // carries only the request id.
                    meshService.associationInProgress.set(false);
                    Bundle transactionCancelled = new Bundle();
                    transactionCancelled.putInt(EXTRA_MESH_REQUEST_ID, msg.getData().getInt(EXTRA_MESH_REQUEST_ID));
                    meshService.sendToHandler(meshService.messageHandler, MESSAGE_TRANSACTION_CANCELLED, transactionCancelled);
                    break;
                }
            }
        }
    }

    private static class ShortCode
    {
        public long deviceHash;
        public long authorizationCode;
    }

    /**
     * Provides access to the mesh service.
     */
    public class LocalBinder extends Binder
    {
        /**
         * Return a reference to the mesh service.
         * @return Reference to the mesh service.
         */
        public MeshService getService()
        {
            return MeshService.this;
        }
    }
}
