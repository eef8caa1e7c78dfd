// Stands in for a mesh device heard through a bridge: a real one (and the bridge that relays its
// packets) can't be had here. It plays one unassociated device in the formats of MESH.md: its
// device-UUID advert, and its answers to the MASP messages written to it. No Robolectric code.
package com.calterex.mesh;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInMeshDevice
{
    private static final byte[] MASP_KEY = Arrays.copyOf(sha256("\0MASP".getBytes(StandardCharsets.UTF_8)), 16);

    private final UUID uuid;
    private final long authorizationCode;
    private final int hash;

    private int deviceId = -1;
    private byte[] networkKey;
    private boolean attention;
    private int attentionDurationMs;

    public StandInMeshDevice(final UUID uuid, final long authorizationCode)
    {
        this.uuid = uuid;
        this.authorizationCode = authorizationCode;
        // The 31-bit hash: the last 4 bytes of SHA-256 of the UUID, least significant byte first.
        byte[] digest = sha256(reverse(uuidBytes(uuid)));
        this.hash = (int)(readBits(digest, 28, 4) & 0x7fffffff);
    }

    public UUID getUuid()
    {
        return uuid;
    }

    public int getHash()
    {
        return hash;
    }

    /** The device id it was given, -1 before it is associated. */
    public int getDeviceId()
    {
        return deviceId;
    }

    /** The network key it was given, null before it is associated. */
    public byte[] getNetworkKey()
    {
        return networkKey;
    }

    public boolean isAttention()
    {
        return attention;
    }

    public int getAttentionDurationMs()
    {
        return attentionDurationMs;
    }

    /** The scan record of its device-UUID advert: one service-data AD structure for 0xFEF1 holding the bearer packet. */
    public byte[] getUuidAdvert()
    {
        byte[] message = new byte[17];
        message[0] = 0x01;
        System.arraycopy(uuidBytes(uuid), 0, message, 1, 16);
        byte[] packet = maspPacket(message);
        byte[] record = new byte[4 + packet.length];
        record[0] = (byte)(3 + packet.length);
        record[1] = 0x16;
        record[2] = (byte)0xf1;
        record[3] = (byte)0xfe;
        System.arraycopy(packet, 0, record, 4, packet.length);
        return record;
    }

    /**
     * Answer a bearer packet written to it.
     * @return The bearer packet of its association confirm for an association request for its hash, else null.
     */
    public byte[] answer(final byte[] bearerPacket)
    {
        int length = bearerPacket.length - 9;

        if (length < 5 || !Arrays.equals(mac(MASP_KEY, Arrays.copyOf(bearerPacket, length)), Arrays.copyOfRange(bearerPacket, length, length + 8)))
        {
            return null;
        }

        byte[] message = aesCtr(MASP_KEY, new byte[16], Arrays.copyOf(bearerPacket, length));

        if ((int)readBits(message, 1, 4) != hash)
        {
            return null;
        }

        if (message[0] == 0x02 && length == 23)
        {
            deviceId = (int)readBits(message, 5, 2);
            byte[] code = new byte[8];

            for (int i = 0; i < 8; i++)
            {
                code[i] = (byte)(authorizationCode >>> (56 - 8 * i));
            }

            byte[] mask = sha256(code);
            networkKey = new byte[16];

            for (int i = 0; i < 16; i++)
            {
                networkKey[i] = (byte)(message[7 + i] ^ mask[i]);
            }

            byte[] confirm = Arrays.copyOf(message, 7);
            confirm[0] = 0x03;
            return maspPacket(confirm);
        }

        if (message[0] == 0x04 && length == 8)
        {
            attention = message[5] != 0;
            attentionDurationMs = (int)readBits(message, 6, 2);
        }

        return null;
    }

    /** [frame][MAC: 8][TTL: 1]: the bearer packet of a frame, its MAC the first 8 bytes of HMAC-SHA256 under key. */
    static byte[] bearerPacket(final byte[] key, final byte[] frame, final int ttl)
    {
        byte[] packet = Arrays.copyOf(frame, frame.length + 9);
        System.arraycopy(mac(key, frame), 0, packet, frame.length, 8);
        packet[packet.length - 1] = (byte)ttl;
        return packet;
    }

    private static byte[] maspPacket(final byte[] message)
    {
        return bearerPacket(MASP_KEY, aesCtr(MASP_KEY, new byte[16], message), 0);
    }

    static byte[] mac(final byte[] key, final byte[] frame)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(frame), 8);
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    static byte[] aesCtr(final byte[] key, final byte[] counterBlock, final byte[] data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(counterBlock));
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    static byte[] sha256(final byte[] data)
    {
        try
        {
            return MessageDigest.getInstance("SHA-256").digest(data);
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] uuidBytes(final UUID uuid)
    {
        byte[] bytes = new byte[16];

        for (int i = 0; i < 8; i++)
        {
            bytes[i] = (byte)(uuid.getMostSignificantBits() >>> (56 - 8 * i));
            bytes[8 + i] = (byte)(uuid.getLeastSignificantBits() >>> (56 - 8 * i));
        }

        return bytes;
    }

    private static byte[] reverse(final byte[] bytes)
    {
        byte[] reversed = new byte[bytes.length];

        for (int i = 0; i < bytes.length; i++)
        {
            reversed[i] = bytes[bytes.length - 1 - i];
        }

        return reversed;
    }

    private static long readBits(final byte[] bytes, final int offset, final int length)
    {
        long value = 0;

        for (int i = offset; i < offset + length; i++)
        {
            value = (value << 8) | (bytes[i] & 0xff);
        }

        return value;
    }
}
