/*
 * Serves single and bulk reads from a 256-byte buffer that fill refills with one read of the
 * wrapped stream whenever it is empty.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered InputStream (CLDC has none): single-byte reads of the frame decoder are served from a
 * buffer that is filled with one read of the underlying stream.
 */
final class BufferedStream extends InputStream {
    private final InputStream in;
    private final byte[] buf = new byte[256];
    private int pos;
    private int count;

    BufferedStream(InputStream in) {
        this.in = in;
    }

    private boolean fill() throws IOException {
        int n = this.in.read(this.buf, 0, this.buf.length);
        // A read of zero or end of stream counts as no data, so read reports -1.
        if (n <= 0) {
            return false;
        }
        this.pos = 0;
        this.count = n;
        return true;
    }

    public int read() throws IOException {
        if (this.pos >= this.count && !fill()) {
            return -1;
        }
        return this.buf[this.pos++] & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (this.pos >= this.count && !fill()) {
            return -1;
        }
        // Bulk reads return only what is already buffered, at most len, without waiting to fill
        // the rest.
        int n = Math.min(len, this.count - this.pos);
        System.arraycopy(this.buf, this.pos, b, off, n);
        this.pos += n;
        return n;
    }

    public int available() throws IOException {
        // Counts the bytes still buffered plus what the wrapped stream reports.
        return (this.count - this.pos) + this.in.available();
    }

    public void close() throws IOException {
        this.pos = this.count = 0;
        this.in.close();
    }
}
