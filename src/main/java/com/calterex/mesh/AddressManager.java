package com.calterex.mesh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.security.SecureRandom;

/**
 * MCP: the controller's address, the device ids it assigns, and the MCP frames
 * [seq: 3][source id: 2] then, encrypted with NETKEY, [destination id: 2][opcode: 1][parameters].
 */
final class AddressManager
{
    private static final AddressManager instance = new AddressManager();

    /**
     * Five plaintext header bytes: 3 of sequence and 2 of source id.
     */
    private static final int HEADER_LENGTH = 5;
    /**
     * Header plus the 2-byte destination id and the 1-byte opcode. A frame with no parameters is
     * the shortest allowed.
     */
    private static final int MIN_FRAME_LENGTH = 8;

    /**
     * The 16-bit controller address. Assigned device ids start just above it, at 0x8001.
     */
    private short controllerAddress = (short)0x8000;
    private int nextDeviceId = 0x8001;
    // Starts at a random number, so that a new run does not repeat the counter blocks, and keystreams, of an earlier one
    private int sequence = new SecureRandom().nextInt(0x1000000);
    private Handler handler;

    private AddressManager()
    {
    }

    static AddressManager getInstance()
    {
        return instance;
    }

    synchronized void setControllerAddress(final short address)
    {
        this.controllerAddress = address;
    }

    synchronized short getControllerAddress()
    {
        return this.controllerAddress;
    }

    synchronized void setNextDeviceId(final int deviceId)
    {
        this.nextDeviceId = deviceId;
    }

    synchronized int getNextDeviceId()
    {
        return this.nextDeviceId;
    }

    synchronized void setHandler(final Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Build and encrypt the MCP frame of a message from the controller.
     * @param payload [destination id: 2][opcode: 1][parameters]
     * @return The frame.
     */
    byte[] encrypt(final byte[] payload) throws DecryptException
    {
        byte[] frame = new byte[HEADER_LENGTH + payload.length];

        // A payload of fewer than 3 bytes has no destination and opcode. For example, 2 bytes
        // gives a 7-byte frame, which is rejected.
        if (frame.length < MIN_FRAME_LENGTH)
        {
            throw new DecryptException("MCP frame too short: " + frame.length);
        }

        // Reading and advancing the sequence under the lock means two frames built at once never
        // share a counter block.
        synchronized (this)
        {
            ByteUtils.writeInt(sequence, frame, 0, 3, false);
            // The sequence is 24 bits and wraps: 0xffffff is followed by 0.
            sequence = (sequence + 1) & 0xffffff;
            ByteUtils.writeInt(controllerAddress, frame, 3, 2, false);
        }

        System.arraycopy(payload, 0, frame, HEADER_LENGTH, payload.length);
        crypt(frame);
        return frame;
    }

    /**
     * Decrypt an MCP frame in place.
     */
    void decrypt(final byte[] frame) throws DecryptException
    {
        if (frame.length < MIN_FRAME_LENGTH)
        {
            throw new DecryptException("MCP frame too short: " + frame.length);
        }

        crypt(frame);
    }

    private void crypt(final byte[] frame) throws DecryptException
    {
        // The counter block is the 5 header bytes followed by 11 zero bytes. The header stays
        // plaintext so the receiver can rebuild the same block.
        byte[] counterBlock = new byte[16];
        System.arraycopy(frame, 0, counterBlock, 0, HEADER_LENGTH);

        if (!KeyDerivation.crypt("NETKEY", counterBlock, frame, HEADER_LENGTH))
        {
            throw new DecryptException("No network key.");
        }
    }

    /**
     * Hand a decrypted MCP message for the controller (or for everyone) to the handler.
     */
    void enqueue(final Packet packet)
    {
        // The destination is the first encrypted field, so this is only meaningful after
        // decrypt().
        int destination = (int)packet.getLong(HEADER_LENGTH, 2, false);
        Handler target;

        synchronized (this)
        {
            // The address is masked because it is a short. 0x8000 is negative as a short but reads
            // as 32768 here. Destination 0 is for everyone.
            if (destination != (controllerAddress & 0xffff) && destination != 0)
            {
                return;
            }

            // The handler is copied under the lock; the message is sent outside it.
            target = handler;
        }

        if (target != null)
        {
            Bundle data = new Bundle();
            // The source id at offset 3 is reported as the sender. The data is everything after
            // the destination id, starting with the opcode.
            data.putInt(MeshService.EXTRA_DEVICE_ID, (int)packet.getLong(3, 2, false));
            data.putByteArray(MeshService.EXTRA_DATA, packet.getBytes(HEADER_LENGTH + 2, packet.getLength() - HEADER_LENGTH - 2, false));
            Message msg = Message.obtain(target, MeshService.MESSAGE_RECEIVE_BLOCK_DATA);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * Nothing here sends an MCP request that waits for an answer: no transaction to cancel.
     * @return False, which hands the request on to AssociationManager.
     */
    boolean cancelTransaction(final int meshRequestId, final boolean kill)
    {
        return false;
    }
}
