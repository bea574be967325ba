// Stand-in for the struct codec library (package codec), written from the app's callers in app.push:
// reads a struct's fields back from the tagged binary encoding StructWriter writes.
package codec;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the fields StructWriter wrote, by tag and in any order. A tag that is absent gives the
 * default passed in (null for a string or struct) when not required; when required, reading it
 * throws {@link DecodeException}. Integer types read one another when the value fits.
 */
public class StructReader {

    /** Thrown when the bytes are malformed, a required tag is absent or a tag has another type. */
    public static class DecodeException extends RuntimeException {
        public DecodeException(String message) {
            super(message);
        }
    }

    private final Map<Integer, Integer> types = new HashMap<Integer, Integer>();
    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

    public StructReader(byte[] data) {
        parse(data);
    }

    private void parse(byte[] data) {
        int pos = 0;
        while (pos < data.length) {
            int head = data[pos++] & 0xff;
            int type = head >> 4;
            int tag = head & 0x0f;
            if (tag == 15) {
                need(data, pos, 1);
                tag = data[pos++] & 0xff;
            }
            Object value;
            switch (type) {
                case StructWriter.BYTE:
                    need(data, pos, 1);
                    value = Long.valueOf(data[pos]);
                    pos += 1;
                    break;
                case StructWriter.SHORT:
                    need(data, pos, 2);
                    value = Long.valueOf((short) number(data, pos, 2));
                    pos += 2;
                    break;
                case StructWriter.INT:
                    need(data, pos, 4);
                    value = Long.valueOf((int) number(data, pos, 4));
                    pos += 4;
                    break;
                case StructWriter.LONG:
                    need(data, pos, 8);
                    value = Long.valueOf(number(data, pos, 8));
                    pos += 8;
                    break;
                case StructWriter.STRING:
                case StructWriter.STRUCT:
                    need(data, pos, 4);
                    int length = (int) number(data, pos, 4);
                    pos += 4;
                    if (length < 0) {
                        throw new DecodeException("negative length at tag " + tag);
                    }
                    need(data, pos, length);
                    byte[] content = new byte[length];
                    System.arraycopy(data, pos, content, 0, length);
                    pos += length;
                    value = type == StructWriter.STRING ? new String(content, StandardCharsets.UTF_8) : content;
                    break;
                default:
                    throw new DecodeException("unknown type " + type + " at tag " + tag);
            }
            types.put(tag, type);
            values.put(tag, value);
        }
    }

    private static void need(byte[] data, int pos, int count) {
        if (pos + count > data.length) {
            throw new DecodeException("data ends early at byte " + pos);
        }
    }

    private static long number(byte[] data, int pos, int count) {
        long n = 0;
        for (int i = 0; i < count; i++) {
            n = (n << 8) | (data[pos + i] & 0xff);
        }
        return n;
    }

    /** The value under tag, or null when absent and not required. */
    private Object field(int tag, boolean required, int... allowed) {
        Integer type = types.get(tag);
        if (type == null) {
            if (required) {
                throw new DecodeException("required tag " + tag + " is absent");
            }
            return null;
        }
        for (int t : allowed) {
            if (t == type) {
                return values.get(tag);
            }
        }
        throw new DecodeException("tag " + tag + " has type " + type + ", not the type asked");
    }

    private long readNumber(long def, int tag, boolean required, long min, long max) {
        Object value = field(tag, required, StructWriter.BYTE, StructWriter.SHORT, StructWriter.INT, StructWriter.LONG);
        if (value == null) {
            return def;
        }
        long n = (Long) value;
        if (n < min || n > max) {
            throw new DecodeException("tag " + tag + " value " + n + " does not fit");
        }
        return n;
    }

    public byte readByte(byte def, int tag, boolean required) {
        return (byte) readNumber(def, tag, required, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public short readShort(short def, int tag, boolean required) {
        return (short) readNumber(def, tag, required, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public int readInt(int def, int tag, boolean required) {
        return (int) readNumber(def, tag, required, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public long readLong(long def, int tag, boolean required) {
        return readNumber(def, tag, required, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public String readString(int tag, boolean required) {
        return (String) field(tag, required, StructWriter.STRING);
    }

    /**
     * Decodes the struct under tag into a new instance of the prototype's class (the prototype
     * itself is left as it is), or returns null when absent and not required.
     */
    public Struct readStruct(Struct prototype, int tag, boolean required) {
        byte[] content = (byte[]) field(tag, required, StructWriter.STRUCT);
        if (content == null) {
            return null;
        }
        Struct struct;
        try {
            struct = prototype.getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new DecodeException("cannot create " + prototype.getClass().getName() + ": " + e);
        }
        struct.readFrom(new StructReader(content));
        return struct;
    }
}
