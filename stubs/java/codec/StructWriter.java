// Stand-in for the struct codec library (package codec), written from the app's callers in app.push:
// writes a struct's fields as a tagged binary encoding.
package codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes values under tags. Each field is a head (type marker in the high four bits, the tag in
 * the low four bits, or 15 there and the tag in the next byte) followed by the value: a byte, a
 * big-endian short, int or long, a string as int length + UTF-8 bytes, a nested struct as int
 * length + its own encoded fields. A null string or struct is not written (its tag is absent).
 */
public class StructWriter {

    static final int BYTE = 0;
    static final int SHORT = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int STRING = 4;
    static final int STRUCT = 5;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public StructWriter() {
    }

    private void writeHead(int type, int tag) throws IOException {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        if (tag < 15) {
            out.writeByte((type << 4) | tag);
        } else {
            out.writeByte((type << 4) | 15);
            out.writeByte(tag);
        }
    }

    public void writeByte(byte value, int tag) {
        try {
            writeHead(BYTE, tag);
            out.writeByte(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeShort(short value, int tag) {
        try {
            writeHead(SHORT, tag);
            out.writeShort(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeInt(int value, int tag) {
        try {
            writeHead(INT, tag);
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeLong(long value, int tag) {
        try {
            writeHead(LONG, tag);
            out.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeString(String value, int tag) {
        if (value == null) {
            return;
        }
        try {
            byte[] data = value.getBytes(StandardCharsets.UTF_8);
            writeHead(STRING, tag);
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeStruct(Struct value, int tag) {
        if (value == null) {
            return;
        }
        StructWriter nested = new StructWriter();
        value.writeTo(nested);
        byte[] data = nested.toByteArray();
        try {
            writeHead(STRUCT, tag);
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The encoded fields written so far. */
    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
