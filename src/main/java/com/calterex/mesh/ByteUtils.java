/*
 * Static helpers that pack and unpack integers of 0 to 8 bytes at an offset of a byte array, in
 * either byte order, plus helpers that copy or reverse byte runs and join two ints into a long.
 * Reads OR each unsigned byte into place and writes mask each byte out. A length outside the
 * allowed range throws IndexOutOfBoundsException before any array access.
 */
package com.calterex.mesh;

final class ByteUtils
{
    static short readShort(byte[] bytes, int offset, int length, boolean littleEndian)
    {
        // Length 0 is accepted: shift starts at -8, no loop runs and 0 is returned.
        if (length < 0 || length > 2)
        {
            throw new IndexOutOfBoundsException("Length must be between 0 and 2");
        }

        short ret = 0x0000;

        // The first byte read in either order lands in the highest position; e.g. length 2 gives
        // shift 8, so big-endian {0x12,0x34} yields 0x1234 and little-endian yields 0x3412.
        int shift = (length - 1) * 8;

        if (littleEndian)
        {
            for (int i = offset + length - 1; i >= offset; i--)
            {
                // Masking with 0xff stops a negative byte from sign-extending over bits already
                // set; the compound assignment narrows the int result back to short.
                ret |= (bytes[i] & 0xff) << shift;
                shift -= 8;
            }
        }
        else
        {
            for (int i = offset; i < offset + length; i++)
            {
                ret |= (bytes[i] & 0xff) << shift;
                shift -= 8;
            }
        }

        return ret;
    }

    static int readInt(byte[] bytes, int offset, int length, boolean littleEndian)
    {
        if (length < 0 || length > 4)
        {
            throw new IndexOutOfBoundsException("Length must be between 0 and 4");
        }

        int ret = 0x00000000;

        // With length 4 a first byte of 0x80 or more sets the sign bit, so the result can be
        // negative.
        int shift = (length - 1) * 8;

        if (littleEndian)
        {
            for (int i = offset + length - 1; i >= offset; i--)
            {
                ret |= (bytes[i] & 0xff) << shift;
                shift -= 8;
            }
        }
        else
        {
            for (int i = offset; i < offset + length; i++)
            {
                ret |= (bytes[i] & 0xff) << shift;
                shift -= 8;
            }
        }

        return ret;
    }

    static long readLong(byte[] bytes, int offset, int length, boolean littleEndian)
    {
        if (length < 0 || length > 8)
        {
            throw new IndexOutOfBoundsException("Length must be between 0 and 8");
        }

        long ret = 0x0000000000000000L;

        int shift = (length - 1) * 8;

        if (littleEndian)
        {
            for (int i = offset + length - 1; i >= offset; i--)
            {
                // The cast to long comes before the shift, because int shifts of 32 to 56 bits
                // would wrap modulo 32.
                ret |= (long)(bytes[i] & 0xff) << shift;
                shift -= 8;
            }
        }
        else
        {
            for (int i = offset; i < offset + length; i++)
            {
                ret |= (long)(bytes[i] & 0xff) << shift;
                shift -= 8;
            }
        }

        return ret;
    }
    
    static void writeLong(long value, byte[] bytes, int offset, int length, boolean littleEndian)
    {
        if (length < 0 || length > 8)
        {
            throw new IndexOutOfBoundsException("Length must be between 0 and 8");
        }

        int shift = (length - 1) * 8;

        if (littleEndian)
        {
        	int offs = 0;
            // Little-endian writing restarts shift at 0, so the lowest byte goes to offset and
            // each later byte is the next higher one; e.g. writeLong(0x1234, b, 0, 2, true) stores
            // 0x34 then 0x12.
            shift = 0;
            
            for (int i = length - 1; i >= 0; i--)
            {
                bytes[offs + offset] = (byte)((value & ((long)0xFF << shift)) >> shift);
                shift += 8;
                offs++;
            }
        }
        else
        {
            for (int i = 0; i < length; i++)
            {
                // Big-endian writes start at the highest requested byte, and bits above length
                // bytes are dropped, so writeInt(0x123456, b, 0, 2, false) stores 0x34 then 0x56.
                bytes[i + offset] = (byte)((value & ((long)0xFF << shift)) >> shift);
                shift -= 8;
            }
        }         
    }
    
    static void writeInt(int value, byte[] bytes, int offset, int length, boolean littleEndian)
    {
        if (length < 0 || length > 4)
        {
            throw new IndexOutOfBoundsException("Length must be between 0 and 4");
        }

        int shift = (length - 1) * 8;

        if (littleEndian)
        {
        	int offs = 0;
        	shift = 0;
        	
            for (int i = length - 1; i >= 0; i--)
            {
                bytes[offs + offset] = (byte)((value & (0xFF << shift)) >> shift);
                shift += 8;
                offs++;
            }
        }
        else
        {
            for (int i = 0; i < length; i++)
            {
                bytes[i + offset] = (byte)((value & (0xFF << shift)) >> shift);
                shift -= 8;
            }
        }        
    }
    
    static void copyBytes(byte[] data, int offset, byte[] out, int outOffset, int length, boolean littleEndian)
    {
    	if(littleEndian)
        {
            // Little-endian copying reverses the run: out[outOffset] gets the last source byte, so
            // {1,2,3} becomes {3,2,1}. Big-endian is a plain copy.
            int content_offset = offset + length - 1;
            
            for (int j = outOffset; j < outOffset + length; j++)
            {
            	out[j] = data[content_offset];
                content_offset--;
            }
        }
        else
        {
            System.arraycopy(data,
                                offset,
                                out,
                                outOffset,
                                length);
        }
    }
    
    static void reverseBytes(byte[] array)
    {
        // A null array is ignored; swapping stops when the indices meet, so an odd middle byte
        // stays put.
        if(array != null)
        {
            int i = 0;
            int j = array.length - 1;
            byte tmp;

            while (j > i) {
                tmp = array[j];
                array[j] = array[i];
                array[i] = tmp;
                j--;
                i++;
            }
        }
    }

    static long combineInts(int hi, int lo)
    {
        // Masking lo to its low 32 bits keeps a negative lo from filling the high half;
        // combineInts(1, -1) gives 0x1FFFFFFFF.
        return ((long)hi) << 32 | lo & 0xffffffffL;
    }
}
