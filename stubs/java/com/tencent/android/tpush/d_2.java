// Stand-in for the XG push SDK's text message holder (obfuscated name d_2), written from the app's
// caller MessageReceiver.h: carries a pass-through message, its content read by a().
package com.tencent.android.tpush;

public class d_2 {

    private final String title;
    private final String content;

    public d_2(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /** The message content. */
    public String a() {
        return content;
    }

    @Override
    public String toString() {
        return "TextMessage [title=" + title + ", content=" + content + "]";
    }
}
