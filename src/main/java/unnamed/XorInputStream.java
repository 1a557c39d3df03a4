/*
 * Wraps another input stream and XORs every byte read with one fixed key. The three read methods
 * decode the bytes. Skip, available, close and mark/reset pass straight to the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that XORs every byte with a key.
 */
public final class XorInputStream extends InputStream
{
    //next stream in the chain
    private InputStream source = null;

    private byte key;

    public XorInputStream(InputStream in, byte key)
    {
        source = in;
        this.key = key;
    }

    public final int read() throws IOException
    {
        int intValue = 0;

        // End of stream (-1) is returned unchanged. The 0xFF mask undoes sign extension of the
        // key: with key (byte)0x80 = -128, byte 0x01 gives -127, and the mask turns it into 0x81.
        if ((intValue = source.read()) != -1)
        {
            intValue = (intValue ^ this.key) & 0xFF;
        }

        return intValue;
    }

    public final int read(byte[] buf) throws IOException
    {
        int result = source.read(buf);

        // A result of -1 or 0 leaves the loop empty, so nothing is decoded.
        for (int i = 0; i < result; i++)
        {
            buf[i] ^= this.key;
        }

        return result;
    }

    public final int read(byte[] buf, int offset, int length)
            throws IOException
    {
        int result = source.read(buf, offset, length);

        if (result > 0)
        {
            // Only the bytes just read, from offset to offset+result-1, are decoded.
            for (int i = offset; i < offset + result; i++)
            {
                buf[i] ^= this.key;
            }
        }

        return result;
    }


    //////////////////////Delegate Methods//////////////////////////////
    public final long skip(long n) throws IOException
    {
        return source.skip(n);
    }

    public final int available() throws IOException
    {
        return source.available();
    }

    public final void close() throws IOException
    {
        source.close();
    }

    public final void mark(int readlimit)
    {
        source.mark(readlimit);
    }

    public final void reset() throws IOException
    {
        source.reset();
    }

    public final boolean markSupported()
    {
        return source.markSupported();
    }

}
