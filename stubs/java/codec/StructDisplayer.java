// Stand-in for the struct codec library (package codec), written from the app's callers in app.push:
// prints a struct's fields as indented text, one "name: value" line each.
package codec;

public class StructDisplayer {

    private final StringBuilder sb;
    private final int level;

    public StructDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void indent() {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
    }

    private StructDisplayer line(String name, Object value) {
        indent();
        sb.append(name).append(": ").append(value).append('\n');
        return this;
    }

    public StructDisplayer displayByte(byte value, String name) {
        return line(name, value);
    }

    public StructDisplayer displayShort(short value, String name) {
        return line(name, value);
    }

    public StructDisplayer displayInt(int value, String name) {
        return line(name, value);
    }

    public StructDisplayer displayLong(long value, String name) {
        return line(name, value);
    }

    public StructDisplayer displayString(String value, String name) {
        return line(name, value);
    }

    /** A nested struct as "name: {", its fields one level deeper, then "}". */
    public StructDisplayer displayStruct(Struct value, String name) {
        if (value == null) {
            return line(name, null);
        }
        line(name, "{");
        value.display(sb, level + 1);
        indent();
        sb.append("}\n");
        return this;
    }
}
