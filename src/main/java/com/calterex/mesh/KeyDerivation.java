package com.calterex.mesh;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The named keys of the mesh (NETKEY, MASPKEY): each is the first 16 bytes of SHA-256 of its
 * pass phrase and salt. Also the MACs, hashes and AES-128-CTR that use them.
 */
final class KeyDerivation
{
    private static final HashMap<String, String[]> registered = new HashMap<String, String[]>();
    private static final HashMap<String, byte[]> keys = new HashMap<String, byte[]>();

    private KeyDerivation()
    {
    }

    /**
     * Register a key, to be derived by load().
     */
    static synchronized void addKey(final String name, final String passPhrase, final String salt)
    {
        registered.put(name, new String[] { passPhrase, salt });
        // Replacing a key forgets its derived bytes, so getKey() gives null until load() runs.
        keys.remove(name);
    }

    /**
     * @return The 16 bytes of a key, null while it is not derived yet.
     * @throws IndexOutOfBoundsException for a name never added.
     */
    static synchronized byte[] getKey(final String name)
    {
        if (!registered.containsKey(name))
        {
            throw new IndexOutOfBoundsException("No key named " + name);
        }

        return keys.get(name);
    }

    /**
     * Unlike getKey(), an unknown name gives null instead of throwing.
     */
    private static synchronized byte[] derivedKey(final String name)
    {
        return keys.get(name);
    }

    /**
     * Derive every registered key not yet derived.
     */
    static synchronized void load()
    {
        for (String name : registered.keySet())
        {
            if (!keys.containsKey(name))
            {
                String[] phrase = registered.get(name);
                // The phrase and salt are simply joined, so ("ab", "c") and ("a", "bc") derive the
                // same key.
                keys.put(name, Arrays.copyOf(sha256((phrase[0] + phrase[1]).getBytes(StandardCharsets.UTF_8)), 16));
            }
        }
    }

    /**
     * Register or replace a key and derive it at once.
     */
    static synchronized void deriveKey(final String name, final String passPhrase, final String salt)
    {
        addKey(name, passPhrase, salt);
        load();
    }

    /**
     * @return The 8-byte MAC of data under a key: the first 8 bytes of HMAC-SHA256; null when the key is unknown.
     */
    static byte[] computeMac(final String name, final byte[] data)
    {
        byte[] key = derivedKey(name);

        if (key == null)
        {
            return null;
        }

        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Arrays.copyOf(mac.doFinal(data), 8);
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * @return The 31-bit hash of data: the last 4 bytes of its SHA-256.
     */
    static int computeHash(final byte[] data, final boolean littleEndian)
    {
        // Bytes 28 to 31 of the 32-byte digest. Clearing the top bit keeps the result between 0
        // and 0x7fffffff.
        return ByteUtils.readInt(sha256(data), 28, 4, littleEndian) & 0x7fffffff;
    }

    static byte[] sha256(final byte[] data)
    {
        try
        {
            // Every Java platform must provide SHA-256, so the exception is not expected.
            return MessageDigest.getInstance("SHA-256").digest(data);
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * AES-128-CTR, in place, over data from offset to its end.
     * @return False when the key is unknown.
     */
    static boolean crypt(final String name, final byte[] counterBlock, final byte[] data, final int offset)
    {
        byte[] key = derivedKey(name);

        if (key == null)
        {
            return false;
        }

        try
        {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // CTR is its own inverse, so encrypt mode serves both directions.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(counterBlock));
            // Input and output are the same array at the same offset, which Cipher allows.
            cipher.doFinal(data, offset, data.length - offset, data, offset);
            return true;
        }
        catch (GeneralSecurityException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
