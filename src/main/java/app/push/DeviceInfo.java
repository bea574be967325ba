/*
 * Carries a device profile of seventeen strings and one long (isRooted) for the codec, each bound
 * to a fixed tag from 0 to 17 in field order. writeTo sends the fields in tag order, skipping any
 * null string so that its tag is absent from the output, while readFrom asks for all eighteen tags
 * with false as the last argument. display prints every field by name, and equals compares all
 * eighteen fields. Because the tags tie the Java fields to the wire layout, adding or moving a
 * field means changing display, equals, readFrom and writeTo together.
 */
package app.push;

/**
 * 设备
 */
public final class DeviceInfo extends codec.Struct implements Cloneable {
    /**
     * 设备imei
     */
    public String imei = "";

    /**
     * 设备型号
     */
    public String model = "";

    /**
     * 操作系统
     */
    public String os = "";

    /**
     * 网络
     */
    public String network = "";

    /**
     * sd卡
     */
    public String sdCard = "";

    /**
     * Bound to tag 5 in readFrom and writeTo, between sdCard and resolution.
     */
    public String sdDouble = "";

    /**
     * 分辨率
     */
    public String resolution = "";

    /**
     * 设备制造商
     */
    public String manu = "";

    /**
     * android api level
     */
    public String apiLevel = "";

    /**
     * android sdk version
     */
    public String sdkVersion = "";

    /**
     * android sdk version name
     */
    public String sdkVersionName = "";

    /**
     * 是否root
     */
    public long isRooted = 0L;

    /**
     * 应用列表
     */
    public String appList = "";

    /**
     * cpu info
     */
    public String cpuInfo = "";

    /**
     * language
     */
    public String language = "";

    /**
     * timezone
     */
    public String timezone = "";

    /**
     * launcherName
     */
    public String launcherName = "";

    /**
     * xgAppList
     */
    public String xgAppList = "";

    /**
     * 构造函数
     */
    public DeviceInfo() {
    }

    /**
     * Appends each field, labelled with its own name, to the buffer at the given indent level
     * through StructDisplayer; the order follows the tags.
     */
    @Override
    public void display(StringBuilder cache, int space) {
        codec.StructDisplayer formater = new codec.StructDisplayer(cache, space);
        formater.displayString(this.imei, "imei");
        formater.displayString(this.model, "model");
        formater.displayString(this.os, "os");
        formater.displayString(this.network, "network");
        formater.displayString(this.sdCard, "sdCard");
        formater.displayString(this.sdDouble, "sdDouble");
        formater.displayString(this.resolution, "resolution");
        formater.displayString(this.manu, "manu");
        formater.displayString(this.apiLevel, "apiLevel");
        formater.displayString(this.sdkVersion, "sdkVersion");
        formater.displayString(this.sdkVersionName, "sdkVersionName");
        formater.displayLong(this.isRooted, "isRooted");
        formater.displayString(this.appList, "appList");
        formater.displayString(this.cpuInfo, "cpuInfo");
        formater.displayString(this.language, "language");
        formater.displayString(this.timezone, "timezone");
        formater.displayString(this.launcherName, "launcherName");
        formater.displayString(this.xgAppList, "xgAppList");
    }


    /**
     * Returns false for null or any non-DeviceInfo; otherwise every field must match, the long
     * through equalsLong and the strings through equalsObject.
     */
    @Override
    public boolean equals(Object _o) {
        if (!(_o instanceof DeviceInfo)) {
            return false;
        }

        DeviceInfo t = (DeviceInfo) _o;
        // The chain stops at the first field that differs.
        return (codec.StructUtil.equalsObject(this.imei, t.imei)
                && codec.StructUtil.equalsObject(this.model, t.model)
                && codec.StructUtil.equalsObject(this.os, t.os)
                && codec.StructUtil.equalsObject(this.network, t.network)
                && codec.StructUtil.equalsObject(this.sdCard, t.sdCard)
                && codec.StructUtil.equalsObject(this.sdDouble, t.sdDouble)
                && codec.StructUtil.equalsObject(this.resolution, t.resolution)
                && codec.StructUtil.equalsObject(this.manu, t.manu)
                && codec.StructUtil.equalsObject(this.apiLevel, t.apiLevel)
                && codec.StructUtil.equalsObject(this.sdkVersion, t.sdkVersion)
                && codec.StructUtil.equalsObject(this.sdkVersionName, t.sdkVersionName)
                && codec.StructUtil.equalsLong(this.isRooted, t.isRooted)
                && codec.StructUtil.equalsObject(this.appList, t.appList)
                && codec.StructUtil.equalsObject(this.cpuInfo, t.cpuInfo)
                && codec.StructUtil.equalsObject(this.language, t.language)
                && codec.StructUtil.equalsObject(this.timezone, t.timezone)
                && codec.StructUtil.equalsObject(this.launcherName, t.launcherName)
                && codec.StructUtil.equalsObject(this.xgAppList, t.xgAppList));
    }


    /**
     * Prints a stack trace and returns 0 each call; since all instances share that value, it stays
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }


    /**
     * Reads tags 0 to 17 into the matching fields, replacing their current values; only isRooted
     * also passes its current value to the reader.
     */
    @Override
    public void readFrom(codec.StructReader reader) {
        this.imei = reader.readString(0, false);
        this.model = reader.readString(1, false);
        this.os = reader.readString(2, false);
        this.network = reader.readString(3, false);
        this.sdCard = reader.readString(4, false);
        this.sdDouble = reader.readString(5, false);
        this.resolution = reader.readString(6, false);
        this.manu = reader.readString(7, false);
        this.apiLevel = reader.readString(8, false);
        this.sdkVersion = reader.readString(9, false);
        this.sdkVersionName = reader.readString(10, false);
        this.isRooted = reader.readLong(this.isRooted, 11, false);
        this.appList = reader.readString(12, false);
        this.cpuInfo = reader.readString(13, false);
        this.language = reader.readString(14, false);
        this.timezone = reader.readString(15, false);
        this.launcherName = reader.readString(16, false);
        this.xgAppList = reader.readString(17, false);
    }


    /**
     * Writes the fields in ascending tag order; a null string is left out entirely rather than
     * written, so a reader sees that tag missing. For example, with network null the output holds
     * tags 0 to 2, then 4 to 17.
     */
    @Override
    public void writeTo(codec.StructWriter op) {
        // The check matters because the fields are public and may be set to null after
        // construction, even though every string starts as an empty string.
        if (null != this.imei) {
            op.writeString(this.imei, 0);
        }
        if (null != this.model) {
            op.writeString(this.model, 1);
        }
        if (null != this.os) {
            op.writeString(this.os, 2);
        }
        if (null != this.network) {
            op.writeString(this.network, 3);
        }
        if (null != this.sdCard) {
            op.writeString(this.sdCard, 4);
        }
        if (null != this.sdDouble) {
            op.writeString(this.sdDouble, 5);
        }
        if (null != this.resolution) {
            op.writeString(this.resolution, 6);
        }
        if (null != this.manu) {
            op.writeString(this.manu, 7);
        }
        if (null != this.apiLevel) {
            op.writeString(this.apiLevel, 8);
        }
        if (null != this.sdkVersion) {
            op.writeString(this.sdkVersion, 9);
        }
        if (null != this.sdkVersionName) {
            op.writeString(this.sdkVersionName, 10);
        }
        // isRooted is a primitive and cannot be null, so tag 11 is written every time.
        op.writeLong(this.isRooted, 11);
        if (null != this.appList) {
            op.writeString(this.appList, 12);
        }
        if (null != this.cpuInfo) {
            op.writeString(this.cpuInfo, 13);
        }
        if (null != this.language) {
            op.writeString(this.language, 14);
        }
        if (null != this.timezone) {
            op.writeString(this.timezone, 15);
        }
        if (null != this.launcherName) {
            op.writeString(this.launcherName, 16);
        }
        if (null != this.xgAppList) {
            op.writeString(this.xgAppList, 17);
        }
    }


    /**
     * The copy comes from super.clone(); if that throws CloneNotSupportedException, null is
     * returned instead.
     */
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
