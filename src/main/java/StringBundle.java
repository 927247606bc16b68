/**
 * Loads a text resource of message strings and formats them by numeric id. getInstance lazily
 * loads one shared bundle from the resource named by setLocale, or from a default path when none
 * was set; load reads it through readResource and readStream, and splitLines keeps only the
 * non-empty lines, so an id is a line's position among them. formatString writes backslash-escaped
 * characters literally and replaces %N with argument N, with getString and formatInts calling it.
 * setLocale affects only later loads, such as the first getInstance or reload.
 */
public final class StringBundle {
    private static String localeOverride = null;
    private static String cachedLocale = null;
    private static StringBundle instance = null;

    private String[] strings = null;

    private StringBundle(String[] strings) {
        this.strings = strings;
    }

    public final void reload() {
        // Loads a fresh bundle and takes its string array, so this object remains the shared
        // instance.
        this.strings = StringBundle.load().strings;
    }

    public final String formatString(int id, Object[] args) {
        // An id outside the array gives null instead of an exception.
        if (id < 0 || id >= this.strings.length) {
            return null;
        }

        final String s = this.strings[id];
        if (s == null) {
            return null;
        }

        // Simple parser, replaces %N tokens with values from the arguments array
        final StringBuffer buf = new StringBuffer();

        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);

            if (c == '\\') {
                // A backslash at the very end of the string makes charAt throw
                // StringIndexOutOfBoundsException.
                c = s.charAt(++i); // Skip the backslash and write the escaped character.
                buf.append(c);

            } else if (c == '%') {
                final StringBuffer num = new StringBuffer();

                // Consumes the digits after the percent sign and advances i past them, so the
                // outer loop resumes after the number; "%12x" reads index 12 and then writes x.
                for (int j = i + 1; j < s.length(); ++j) {
                    char n = s.charAt(j);

                    if (!Character.isDigit(n)) {
                        break;
                    }

                    num.append(n);
                    ++i;
                }

                // A percent sign with no following digit makes parseInt throw
                // NumberFormatException.
                final int index = Integer.parseInt(num.toString());
                if (args == null) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                // An index beyond args throws ArrayIndexOutOfBoundsException, and so does any
                // token when args is null, so getString only works on strings without % tokens.
                buf.append(args[index]);

            } else {
                // Write the literal character
                buf.append(c);
            }
        }

        return buf.toString();
    }

    public final String getString(int id) {
        return this.formatString(id, null);
    }

    public final String formatInts(int id, int[] vals) {
        Object[] objs = null;

        objs = new Object[vals.length];
        for (int i = 0; i < vals.length; ++i) {
            // Boxes each int so that StringBuffer.append writes it in decimal.
            objs[i] = new Integer(vals[i]);
        }
        return this.formatString(id, objs);
    }

    public static StringBundle getInstance() {
        if (StringBundle.instance == null) {
            StringBundle.instance = StringBundle.load();
        }
        return StringBundle.instance;
    }

    private static StringBundle load() {
        String locale = StringBundle.localeOverride;

        try {
            if (locale == null) {
                // The default resource path is used when no override is set, and replace turns any
                // underscore into a hyphen.
                locale = new StringBuffer().append("/zc-").append("en-US").append(".txt").toString().replace('_', '-');
            }

            final String text = StringBundle.readResource(locale, null);
            final String[] lines = StringBundle.splitLines(text, 0, 0);
            final StringBundle result = new StringBundle(lines);
            return result;

        } catch (java.io.IOException ioe) {
            // A missing or unreadable resource becomes an unchecked RuntimeException that does not
            // carry the cause.
            throw new RuntimeException();
        }
    }

    public static void setLocale(String locale) {
        StringBundle.localeOverride = locale;
    }

    // Recursively split text into a String array of its non-empty lines
    private static final String[] splitLines(String text, int offset, int count) {
        // Base case: once the number of non-empty lines is known, the array is allocated, and the
        // callers fill it as the recursion unwinds.
        if (offset >= text.length()) {
            return new String[count]; // Set max count and stop
        }

        // Find the end of the current line
        int eolLength = 0;
        int lastChar = 0;

        // eolLength counts the characters before the newline, or up to the end of the text if
        // there is none.
        for (int i = offset; i < text.length(); ++eolLength) {
            char c = text.charAt(i);
            if (c == '\n') {
                break;
            }
            lastChar = c;
            ++i;
        }

        int lineLength = eolLength;
        // Drops a trailing carriage return so that CRLF lines match LF lines.
        if (lastChar == '\r') {
            --lineLength;
        }

        // Count the line if there is any content
        if (lineLength > 0) {
            ++count;
        }

        // Proceed to next line
        final String[] lines = StringBundle.splitLines(
            text, offset + eolLength + 1, count);

        // Write a string to the position starting from the end
        if (lineLength > 0) {
            // Here count includes this line, so each line writes to its own index; for "a\n\nb", a
            // goes to 0 and b to 1, and the empty line is skipped.
            lines[count - 1] = text.substring(offset, offset + lineLength).intern();
        }

        return lines;
    }

    private static String readResource(String resName, String encoding)
            throws java.io.IOException {
        // Read from resource stream
        java.io.InputStream strm = null;

        strm = StringBundle.class.getResourceAsStream(resName);
        if (null == strm) {
            throw new java.io.IOException();
        }

        // Read data from stream into a byte array
        final String res = StringBundle.readStream(strm, encoding);

        try {
            strm.close();
        } catch (java.io.IOException ioe) {
            // Ignore
        }

        return res;
    }

    private static String readStream(java.io.InputStream strm, String encoding) throws java.io.IOException {
        byte[] data = new byte[1024];
        int dataLen = 0;

        // Read the entire stream to a byte array
        int i = 0;
        // Reading stops at end of stream or at the first zero byte, because read returns -1 or 0
        // there.
        while ((i = strm.read()) > 0) {
            if (dataLen >= data.length) {
                int p = 0;

                p = data.length;
                // The buffer grows by 512 bytes each time it fills, e.g. from 1024 to 1536 to
                // 2048.
                p += 512;

                final byte[] grown = new byte[p];
                System.arraycopy(data, 0, grown, 0, data.length);
                data = grown;
            }
            data[dataLen++] = (byte) i;
        }
        // The stream is also closed again by readResource, which ignores any IOException from that
        // second close.
        strm.close();

        // Decode the byte array
        if (encoding == null) {
            // With no encoding, the bytes are decoded with the platform's default charset.
            return new String(data, 0, dataLen);
        } else {
            return new String(data, 0, dataLen, encoding);
        }
    }
}
