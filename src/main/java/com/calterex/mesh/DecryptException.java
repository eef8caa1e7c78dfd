package com.calterex.mesh;

/**
 * An MCP frame could not be encrypted or decrypted: it is too short, or the network key is missing.
 */
final class DecryptException extends Exception
{
    /**
     * Checked, so every encrypt and decrypt caller must handle a short frame or a missing network
     * key.
     */
    DecryptException(final String message)
    {
        super(message);
    }
}
