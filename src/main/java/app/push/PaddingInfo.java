/*
 * Wraps a single byte as field 0 of a codec struct, with display, equality, read and write all
 * covering only that byte.
 */
package app.push;

/**
 * Padding structure.
 */
public final class PaddingInfo extends codec.Struct implements Cloneable {


    public byte padding = 0;

    /**
     * Constructor.
     */
    public PaddingInfo() {
    }


    @Override
    public void display(StringBuilder display, int level) {
        codec.StructDisplayer _os = new codec.StructDisplayer(display, level);
        _os.displayByte(this.padding, "padding");
    }


    @Override
    public boolean equals(Object _o) {
        if (!(_o instanceof PaddingInfo)) {
            return false;
        }

        PaddingInfo t = (PaddingInfo) _o;
        return (codec.StructUtil.equalsByte(this.padding, t.padding));
    }


    @Override
    public int hashCode() {
        // Prints a stack trace and returns 0 for every instance.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }


    @Override
    public void readFrom(codec.StructReader _is) {
        // Reads tag 0 with false as the last argument, passing the current byte along with the
        // tag.
        this.padding = _is.readByte(this.padding, 0, false);
    }


    @Override
    public void writeTo(codec.StructWriter _os) {
        _os.writeByte(this.padding, 0);
    }


    @Override
    public Object clone() {
        Object o = null;
        try {
            // Null is returned if super.clone() throws CloneNotSupportedException.
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }
}
