/*
 * Holds an access id, a tag string and a flag, and moves them through the codec as fields 0, 1 and
 * 2; readFrom and writeTo use the same numbers in the same order, so data written by one instance
 * reads back into another.
 */
package app.push;

/**
 * 接入信息
 */
public final class AccessInfo extends codec.Struct implements Cloneable {

    public long accessId = 0L;

    public String tag = "";

    public int flag = 0;

    /**
     * 构造函数
     */
    public AccessInfo() {
    }

    @Override
    public void display(StringBuilder display, int level) {
        codec.StructDisplayer _os = new codec.StructDisplayer(display, level);
        _os.displayLong(this.accessId, "accessId");
        _os.displayString(this.tag, "tag");
        _os.displayInt(this.flag, "flag");
    }


    @Override
    public void readFrom(codec.StructReader _is) {
        // Every field here is read with true as the last argument, and the tag numbers match those
        // in writeTo.
        this.accessId = _is.readLong(this.accessId, 0, true);
        this.tag = _is.readString(1, true);
        this.flag = _is.readInt(this.flag, 2, true);
    }


    @Override
    public void writeTo(codec.StructWriter _os) {
        _os.writeLong(this.accessId, 0);
        _os.writeString(this.tag, 1);
        _os.writeInt(this.flag, 2);
    }


    @Override
    public boolean equals(Object _o) {
        if (!(_o instanceof AccessInfo)) {
            return false;
        }

        AccessInfo t = (AccessInfo) _o;
        return (codec.StructUtil.equalsLong(this.accessId, t.accessId) && codec.StructUtil.equalsObject(this.tag, t.tag) && codec.StructUtil.equalsInt(this.flag, t.flag));
    }


    @Override
    public int hashCode() {
        // Prints a stack trace and returns 0 on every call, so all instances hash alike.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }


    @Override
    public Object clone() {
        Object o = null;
        try {
            // On CloneNotSupportedException the copy stays null and null is returned.
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }
}
