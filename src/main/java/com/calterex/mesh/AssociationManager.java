/*
 * Runs MASP association one request at a time. associateDevice builds a request that carries the
 * network key, masked with a hash of an authorization code when one is known, and sendRequest
 * hands it to MeshPacketRouter again and again on a main-looper timer. enqueue takes decrypted
 * MASP replies: a device UUID frame becomes MESSAGE_DEVICE_DISCOVERED, and a matching confirm
 * stops the timer, advances AddressManager's next device id and reports MESSAGE_DEVICE_ASSOCIATED.
 * Running out of sends reports MESSAGE_ASSOCIATION_FAILED, and cancelTransaction stops the
 * resends. The request fields are shared by the timer, the receive path and client calls, all
 * under this object's lock.
 */
package com.calterex.mesh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import java.util.UUID;

/**
 * MASP: device discovery and association. A MASP frame is [opcode: 1][parameters], encrypted
 * with MASPKEY and an all-zero initial counter block.
 */
final class AssociationManager
{
    private static final AssociationManager instance = new AssociationManager();

    private static final byte DEVICE_UUID = 0x01;
    private static final byte ASSOCIATION_REQUEST = 0x02;
    private static final byte ASSOCIATION_CONFIRM = 0x03;
    private static final byte ATTENTION = 0x04;

    // Sent to the service's handler when an association gets no confirm.
    static final int MESSAGE_ASSOCIATION_FAILED = 103;

    /**
     * Posts resend on the main thread, so sendRequest runs there and takes the same lock as the
     * other request methods.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());
    private Handler handler;

    /**
     * Incremented by each associateDevice call, so every association gets a new id; the first is
     * 1.
     */
    private int lastRequestId = 0;

    // The association in progress: none while request is null.
    private Packet request;
    private int requestId;
    private int requestHash;
    private int requestDeviceId;
    private int sends;

    /**
     * Timer task for the next send; sendRequest posts it again after each send, and it is removed
     * whenever the request ends or is replaced.
     */
    private final Runnable resend = new Runnable()
    {
        @Override
        public void run()
        {
            sendRequest();
        }
    };

    private AssociationManager()
    {
    }

    static AssociationManager getInstance()
    {
        return instance;
    }

    synchronized void setHandler(final Handler handler)
    {
        this.handler = handler;
    }

    byte[] encrypt(final byte[] payload)
    {
        byte[] frame = payload.clone();
        // Works on a clone, so the caller's payload is untouched; null when MASPKEY is not derived
        // yet.
        return KeyDerivation.crypt("MASPKEY", new byte[16], frame, 0) ? frame : null;
    }

    void decrypt(final byte[] frame)
    {
        // In place; when MASPKEY is not derived yet, KeyDerivation.crypt leaves the frame as it
        // was and no error is raised.
        KeyDerivation.crypt("MASPKEY", new byte[16], frame, 0);
    }

    /**
     * Handle a decrypted MASP message: a device UUID or an association confirm.
     */
    synchronized void enqueue(final Packet packet)
    {
        byte opcode = packet.getByte(0);
        Bundle data = new Bundle();

        // A device UUID frame needs 17 bytes: the opcode, then two 8-byte halves of the UUID;
        // shorter frames are ignored.
        if (opcode == DEVICE_UUID && packet.getLength() >= 17)
        {
            UUID uuid = new UUID(packet.getLong(1, 8, false), packet.getLong(9, 8, false));
            data.putParcelable(MeshService.EXTRA_UUID, new ParcelUuid(uuid));
            data.putInt(MeshService.EXTRA_UUIDHASH_31, MeshService.getDeviceHashFromUuid(uuid));
            data.putInt(MeshService.EXTRA_RSSI, packet.getTag());
            data.putInt(MeshService.EXTRA_TTL, packet.getTtl() & 0xff);
            send(MeshService.MESSAGE_DEVICE_DISCOVERED, data);
        }
        else if (opcode == ASSOCIATION_CONFIRM && packet.getLength() >= 7 && request != null
                 && (int)packet.getLong(1, 4, false) == requestHash
                 && (int)packet.getLong(5, 2, false) == requestDeviceId)
        {
            // Reached only for the association in progress: a frame of at least 7 bytes (opcode,
            // 4-byte hash, 2-byte id) with the same hash and id as the request; a confirm arriving
            // after the request ended is ignored.
            timer.removeCallbacks(resend);
            request = null;
            // E.g. confirming device 0x8001 makes 0x8002 the next id; a failed association does
            // not advance it, so the same id is offered to the next device.
            AddressManager.getInstance().setNextDeviceId(requestDeviceId + 1);
            data.putInt(MeshService.EXTRA_DEVICE_ID, requestDeviceId);
            data.putInt(MeshService.EXTRA_UUIDHASH_31, requestHash);
            data.putInt(MeshService.EXTRA_MESH_REQUEST_ID, requestId);
            send(MeshService.MESSAGE_DEVICE_ASSOCIATED, data);
        }
    }

    /**
     * Start associating a device: send the association request, again every timeout until the
     * router's retry count of sends is made, and report a failure when no confirm came by then.
     * @return The request id.
     */
    synchronized int associateDevice(final int deviceHash, final long authorizationCode, final boolean authorizationCodeKnown)
    {
        // 23 bytes: opcode, 4-byte device hash, 2-byte device id, then the 16-byte network key
        // from offset 7. NETKEY must be added and derived first, or getKey throws or the copy
        // fails on null.
        byte[] payload = new byte[23];
        payload[0] = ASSOCIATION_REQUEST;
        ByteUtils.writeInt(deviceHash, payload, 1, 4, false);
        int deviceId = AddressManager.getInstance().getNextDeviceId();
        ByteUtils.writeInt(deviceId, payload, 5, 2, false);
        System.arraycopy(KeyDerivation.getKey("NETKEY"), 0, payload, 7, 16);

        if (authorizationCodeKnown)
        {
            byte[] code = new byte[8];
            ByteUtils.writeLong(authorizationCode, code, 0, 8, false);
            // Only the first 16 of the 32 digest bytes of the 8-byte code are used, XORed over key
            // bytes 7 to 22.
            byte[] mask = KeyDerivation.sha256(code);

            for (int i = 0; i < 16; i++)
            {
                payload[7 + i] ^= mask[i];
            }
        }

        // A new association replaces any in progress: the pending resend is removed and the state
        // overwritten, so a confirm for the old one no longer matches.
        timer.removeCallbacks(resend);
        request = new Packet(Packet.ProtocolId.MASP, payload, null, (byte)0, 0);
        requestId = ++lastRequestId;
        requestHash = deviceHash;
        requestDeviceId = deviceId;
        // sendRequest sends at once. With a retry count of 3, the request goes out 3 times, one
        // timeout apart, and failure is reported one timeout after the last send.
        sends = 0;
        sendRequest();
        return requestId;
    }

    private synchronized void sendRequest()
    {
        // A resend that fires after a confirm, a failure or a kill finds no request and does
        // nothing.
        if (request == null)
        {
            return;
        }

        MeshPacketRouter router = MeshPacketRouter.getInstance();

        if (sends < router.getRetryCount())
        {
            sends++;
            router.enqueueSend(request);
            timer.postDelayed(resend, router.getTimeoutMs());
        }
        else
        {
            // Cleared before reporting, so a confirm that arrives later is ignored.
            request = null;
            Bundle data = new Bundle();
            data.putInt(MeshService.EXTRA_UUIDHASH_31, requestHash);
            data.putInt(MeshService.EXTRA_MESH_REQUEST_ID, requestId);
            send(MESSAGE_ASSOCIATION_FAILED, data);
        }
    }

    /**
     * Ask a device that is not associated yet to attract attention, or to stop.
     */
    void setAttentionPreAssociation(final int deviceHash, final boolean attention, final int duration)
    {
        // 8 bytes: opcode, 4-byte device hash, 1 for attention on or 0 for off, 2-byte duration.
        // It is sent once, with no wait for an answer.
        byte[] payload = new byte[8];
        payload[0] = ATTENTION;
        ByteUtils.writeInt(deviceHash, payload, 1, 4, false);
        payload[5] = (byte)(attention ? 1 : 0);
        ByteUtils.writeInt(duration, payload, 6, 2, false);
        MeshPacketRouter.getInstance().enqueueSend(new Packet(Packet.ProtocolId.MASP, payload, null, (byte)0, 0));
    }

    /**
     * Stop resending the association in progress. After a cancel its confirm is still reported, after a kill it is dropped.
     */
    synchronized void cancelTransaction(final int meshRequestId, final boolean kill)
    {
        Bundle data = new Bundle();
        data.putInt(MeshService.EXTRA_MESH_REQUEST_ID, meshRequestId);

        // Without kill the request stays set while its timer is gone. Only sendRequest reports
        // failure, so no failure is ever reported for a cancelled association.
        if (request != null && meshRequestId == requestId)
        {
            timer.removeCallbacks(resend);

            if (kill)
            {
                request = null;
            }

            send(MeshService.MESSAGE_ASSOCIATION_CANCELLED, data);
        }
        else
        {
            send(MeshService.MESSAGE_TRANSACTION_NOT_CANCELLED, data);
        }
    }

    /**
     * Messages are dropped while no handler is set; every caller already holds this object's lock.
     */
    private void send(final int what, final Bundle data)
    {
        if (handler != null)
        {
            Message msg = Message.obtain(handler, what);
            msg.setData(data);
            msg.sendToTarget();
        }
    }
}
