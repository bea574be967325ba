// Stand-in for the struct codec library (package codec), written from the app's callers in app.push:
// the field comparisons the structs' equals methods use.
package codec;

public final class StructUtil {

    private StructUtil() {
    }

    public static boolean equalsByte(byte a, byte b) {
        return a == b;
    }

    public static boolean equalsShort(short a, short b) {
        return a == b;
    }

    public static boolean equalsInt(int a, int b) {
        return a == b;
    }

    public static boolean equalsLong(long a, long b) {
        return a == b;
    }

    public static boolean equalsObject(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
