package com.calterex.mesh;

/**
 * A mesh packet: a bearer packet as received (no protocol id yet), or an MCP or MASP message.
 */
final class Packet
{
    enum ProtocolId { MCP, MASP }

    private final ProtocolId protocolId;
    private final byte[] payload;
    private final String source;
    private final byte ttl;
    private final int tag;

    /**
     * @param protocolId MCP or MASP, null for a packet received by the bearer.
     * @param payload The bytes of the packet.
     * @param source Bluetooth address of the bridge it came through, null for an advert.
     * @param ttl The time to live.
     * @param tag The RSSI the packet was received at.
     */
    Packet(final ProtocolId protocolId, final byte[] payload, final String source, final byte ttl, final int tag)
    {
        // Keeps the payload array itself, not a copy, so later writes by whoever built the packet
        // show through every getter.
        this.protocolId = protocolId;
        this.payload = payload;
        this.source = source;
        this.ttl = ttl;
        this.tag = tag;
    }

    int getLength()
    {
        return payload.length;
    }

    /**
     * Copies into a new array, so the caller may change the result without touching the packet.
     */
    byte[] getBytes(final int offset, final int length, final boolean littleEndian)
    {
        byte[] bytes = new byte[length];
        ByteUtils.copyBytes(payload, offset, bytes, 0, length, littleEndian);
        return bytes;
    }

    long getLong(final int offset, final int length, final boolean littleEndian)
    {
        return ByteUtils.readLong(payload, offset, length, littleEndian);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an offset past the payload.
     */
    byte getByte(final int offset)
    {
        return payload[offset];
    }

    /**
     * Returns the stored array; changes to it change the packet.
     */
    byte[] getPayload()
    {
        return payload;
    }

    ProtocolId getProtocolId()
    {
        return protocolId;
    }

    String getSource()
    {
        return source;
    }

    byte getTtl()
    {
        return ttl;
    }

    int getTag()
    {
        return tag;
    }
}
