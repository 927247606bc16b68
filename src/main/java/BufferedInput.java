/*
 * Wraps an InputStream and serves single-byte reads from a 500-byte array. It refills the array
 * from the source only once every buffered byte has been consumed, and available adds the unread
 * buffered bytes to what the source reports.
 */
import java.io.IOException;
import java.io.InputStream;

final class BufferedInput extends InputStream {
    private InputStream source;
    private byte[] buffer;
    private int bufferPos = 0;
    private int bufferLen = 0;

    BufferedInput(InputStream source) {
        this(source, 500);
    }

    private BufferedInput(InputStream source, int bufSize) {
        if (source == null)
            throw new NullPointerException();
        this.source = source;
        this.buffer = new byte[500];
    }

    public final int read() throws IOException {
        if (bufferPos >= bufferLen) {
            int n = source.read(buffer);
            if (n == -1)
                return -1;
            bufferPos = 0;
            bufferLen = n;
        }
        // Masking with 0xFF returns bytes as 0..255, which keeps -1 free to mean end of stream.
        return buffer[bufferPos++] & 0xFF;
    }

    public final int available() throws IOException {
        return (bufferLen - bufferPos) + source.available();
    }

    public final long skip(long n) {
        return 0L;
    }

    public final void close() throws IOException {
        source.close();
    }
}
