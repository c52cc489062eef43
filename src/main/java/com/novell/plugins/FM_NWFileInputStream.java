package com.novell.plugins;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;

/**
 * A JCException compatible NWFileInputStream for the FileManagerTask
 */
public class FM_NWFileInputStream extends InputStream
{
    private JCContext jcc;
    private int fileHandle;
    private ByteArrayInputStream inputStream;
    /**
     * Server offset of the next block to fetch. It advances only by the bytes actually returned,
     * so a short read never skips data.
     */
    private long filePos = 0;
    /**
     * Each server read fetches at most 4096 bytes into this one array. inputStream wraps only the
     * filled part, so a refill is safe only once the previous block is drained.
     */
    private byte[] buf = new byte[4096];

    /**
     * The constructor that takes as input a file system file handle, and a JCContext.
     *
     * @param jcc  the JCContext used to read from the file, this is the JCContext used in opening the file on whose
     *             file handle FM_NWInputStream is being constructed
     * @param file the file's file handle
     */
    public FM_NWFileInputStream(JCContext jcc, int file)
            throws JCException
    {
        fileHandle = file;
        this.jcc = jcc;
        // Flushes the handle before any read. A JCException here aborts construction.
        NWFile.flush(jcc, file);
        inputStream = null;
    }


    /**
     * Not supported; use the constructor that takes a JCContext and a file handle.
     */
    public FM_NWFileInputStream()
    {
        throw new RuntimeException("This constructor is not allowed.");
    }


    /**
     * Fetches the next block at filePos and rewraps buf. When the server returns fewer than one
     * byte, it returns -1 and leaves filePos unchanged. JCException text becomes the IOException
     * message.
     */
    private int fillBuf()
            throws IOException
    {
        int bytesRead = -1;
        try
        {
            bytesRead = NWFile.read(jcc, fileHandle, filePos, buf, buf.length);
        }
        catch (JCException e)
        {
            throw new IOException(e.getErrorText());
        }
        if (bytesRead < 1)
            return -1;
        filePos += bytesRead;
        inputStream = new ByteArrayInputStream(buf, 0, bytesRead);
        return bytesRead;
    }


    /**
     * Reads the next byte of data from the input stream. The value byte is returned as an <code>int</code> in the range
     * <code>0</code> to <code>255</code>. If no byte is available  because the end of the stream has been reached, the
     * value <code>-1</code> is returned. This method blocks until input data is available, the end of the stream is
     * detected, or an exception is thrown.
     */
    public int read()
            throws IOException
    {
        // Refills only when the current block is empty, so a call never mixes bytes from two
        // blocks.
        if ((inputStream != null && inputStream.available() >= 1) || fillBuf() != -1)
            return inputStream.read();
        return -1;
    }


    /**
     * Reads up to <code>b.length</code> bytes of data from the input stream into an array of bytes.  An attempt is made
     * to read as many as <code>b.length</code> bytes, but a smaller number may be read, possibly zero. The number of
     * bytes actually read is returned as an integer.  This method blocks until input data is available, the end of the
     * stream is detected, or an exception is thrown.
     */
    public int read(byte[] b)
            throws IOException
    {
        // At most the bytes left in the current block are copied. Callers needing a full count
        // must loop.
        if ((inputStream != null && inputStream.available() >= 1) || fillBuf() != -1)
            return inputStream.read(b);
        return -1;
    }


    /**
     * Reads up to <code>len</code> bytes of data from the input stream into an array of bytes.  An attempt is made to
     * read as many as <code>len</code> bytes, but a smaller number may be read, possibly zero. The number of bytes
     * actually read is returned as an integer.  This method blocks until input data is available, the end of the stream
     * is detected, or an exception is thrown.
     */
    public int read(byte[] b, int off, int len)
            throws IOException
    {
        // Same refill rule: len larger than the buffered remainder returns fewer bytes, never -1
        // while data remains.
        if ((inputStream != null && inputStream.available() >= 1) || fillBuf() != -1)
            return inputStream.read(b, off, len);
        return -1;
    }


    /**
     * Returns the number of bytes still buffered from the last read, or 0 if the buffer is empty.
     */
    public int available()
            throws IOException
    {
        // Counts buffered bytes only and never asks the server, so 0 does not mean end of file.
        return ((inputStream != null && inputStream.available() >= 1) ? inputStream.available() : 0);
    }


    /**
     * Closes this input stream and releases any system resources associated with the stream.
     */
    public void close()
            throws IOException
    {
        try
        {
            // Closes the handle passed to the constructor. Buffered bytes are not cleared.
            NWFile.close(jcc, fileHandle);
        }
        catch (JCException e)
        {
            throw new IOException(e.getErrorText());
        }
    }
}
