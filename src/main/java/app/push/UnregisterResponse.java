/*
 * Carries one result byte as tag 0 of a codec struct; readFrom and writeTo use the same tag, so a
 * written response reads back into unregResult.
 */
package app.push;

/***
 *  Unregister response.
 */
public final class UnregisterResponse extends codec.Struct implements Cloneable {
    /***
     *  Unregister result.
     */
    public byte unregResult = 0;

    /*
     * Constructor
     */
    public UnregisterResponse() {
    }


    @Override
    public void display(StringBuilder cache, int space) {
        codec.StructDisplayer formater = new codec.StructDisplayer(cache, space);
        formater.displayByte(this.unregResult, "unregResult");

    }


    @Override
    public boolean equals(Object _o) {
        // Null or an object of another type yields false.
        if (!(_o instanceof UnregisterResponse)) {
            return false;
        }
        UnregisterResponse t = (UnregisterResponse) _o;
        return (codec.StructUtil.equalsByte(this.unregResult, t.unregResult));
    }


    @Override
    public int hashCode() {
        try {
            // Prints a stack trace, then every instance hashes to 0.
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }


    @Override
    public void readFrom(codec.StructReader reader) {
        // Overwrites unregResult with tag 0, read with true as the last argument.
        this.unregResult = reader.readByte(this.unregResult, 0, true);
    }


    @Override
    public void writeTo(codec.StructWriter op) {
        op.writeByte(this.unregResult, 0);
    }


    @Override
    public Object clone() {
        Object o = null;
        try {
            // If super.clone() throws CloneNotSupportedException, null is returned.
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }

}
