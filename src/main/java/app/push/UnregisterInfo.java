package app.push;

/***
 *  Unregister info: the access info and the device of the client being unregistered.
 */
public final class UnregisterInfo extends codec.Struct implements Cloneable {
    /***
     * Access info struct.
     */
    public AccessInfo accessInfo = null;
    /***
     * Device info struct.
     */
    public DeviceInfo deviceInfo = null;

    /*
     * Constructor.
     */
    public UnregisterInfo() {
    }


    // Prototype instances handed to the reader when decoding accessInfo and deviceInfo.
    static AccessInfo accessPrototype;

    static DeviceInfo devicePrototype;


    @Override
    public void display(StringBuilder cache, int space) {
        codec.StructDisplayer formater = new codec.StructDisplayer(cache, space);
        formater.displayStruct(this.accessInfo, "accessInfo");
        formater.displayStruct(this.deviceInfo, "deviceInfo");
    }


    @Override
    public void readFrom(codec.StructReader reader) {
        if (null == accessPrototype) {
            accessPrototype = new AccessInfo();
        }
        if (null == devicePrototype) {
            devicePrototype = new DeviceInfo();
        }
        // accessInfo is read under tag 0 with true, deviceInfo under tag 1 with
        // false; writeTo uses the same tags.
        this.accessInfo = (AccessInfo) reader.readStruct(accessPrototype, 0, true);
        this.deviceInfo = (DeviceInfo) reader.readStruct(devicePrototype, 1, false);
    }


    @Override
    public void writeTo(codec.StructWriter op) {
        op.writeStruct(this.accessInfo, 0);
        if (null != this.deviceInfo) {
            op.writeStruct(this.deviceInfo, 1);
        }
    }


    @Override
    public boolean equals(Object _o) {
        if (!(_o instanceof UnregisterInfo)) {
            return false;
        }
        UnregisterInfo t = (UnregisterInfo) _o;
        return (codec.StructUtil.equalsObject(this.accessInfo, t.accessInfo)
                && codec.StructUtil.equalsObject(this.deviceInfo, t.deviceInfo));
    }


    @Override
    public int hashCode() {
        // Returns 0 for every instance after printing a stack trace.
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
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }
}
