// Stand-in for the XG push SDK's register result holder (obfuscated name c_2), written from the app's
// caller MessageReceiver.f: carries the device token, read by a().
package com.tencent.android.tpush;

public class c_2 {

    private final String token;

    public c_2(String token) {
        this.token = token;
    }

    /** The device token. */
    public String a() {
        return token;
    }

    @Override
    public String toString() {
        return "RegisterResult [token=" + token + "]";
    }
}
