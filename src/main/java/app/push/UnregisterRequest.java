/*
 * Pairs a nested UnregisterInfo struct (tag 0) with a short deviceType (tag 1) for the codec.
 * readFrom decodes the nested struct through a static prototype shared by every instance and
 * created on the first read, and writeTo emits both tags in the same order.
 */
package app.push;

/***
 *  Unregister request.
 */
public final class UnregisterRequest extends codec.Struct implements Cloneable {
    /***
     * Unregister info struct.
     */
    public UnregisterInfo unregInfo = null;
    /***
     * Device type.
     */
    public short deviceType = 0;

    /*
     * Constructor.
     */
    public UnregisterRequest() {
    }


    // Prototype instance handed to the reader when decoding unregInfo.
    static UnregisterInfo infoPrototype;


    @Override
    public void display(StringBuilder cache, int space) {
        codec.StructDisplayer formater = new codec.StructDisplayer(cache, space);

        formater.displayStruct(this.unregInfo, "unregInfo");

        formater.displayShort(this.deviceType, "deviceType");

    }


    @Override
    public void readFrom(codec.StructReader reader) {
        // Creates the shared prototype once; later reads in any instance reuse it.
        if (null == infoPrototype) {
            infoPrototype = new UnregisterInfo();
        }
        // readStruct receives the prototype and its result is cast to UnregisterInfo; tag 0 is
        // read with true, while tag 1 below is read with false.
        this.unregInfo = (UnregisterInfo) reader.readStruct(infoPrototype, 0, true);
        this.deviceType = reader.readShort(this.deviceType, 1, false);
    }


    @Override
    public void writeTo(codec.StructWriter op) {
        op.writeStruct(this.unregInfo, 0);
        op.writeShort(this.deviceType, 1);
    }


    @Override
    public boolean equals(Object _o) {
        if (!(_o instanceof UnregisterRequest)) {
            return false;
        }
        UnregisterRequest t = (UnregisterRequest) _o;
        // Compares the nested struct through equalsObject and the short through equalsShort; an
        // object of another type gives false.
        return (codec.StructUtil.equalsObject(this.unregInfo, t.unregInfo) && codec.StructUtil
                .equalsShort(this.deviceType, t.deviceType));
    }


    @Override
    public int hashCode() {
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
