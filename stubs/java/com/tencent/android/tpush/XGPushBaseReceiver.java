// Stand-in for the XG push SDK's receiver base class (com.tencent.android.tpush.XGPushBaseReceiver),
// written from the app's caller MessageReceiver: turns the push service's broadcast into its seven callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import p.e_2;
import p.h_2;

/**
 * A push service delivers everything as one broadcast, {@link #ACTION_PUSH_MESSAGE}, to the
 * receiver the manifest declares. The extra {@link #EXTRA_TYPE} says which callback it is for:
 * <ul>
 * <li>{@link #TYPE_REGISTER}: f(context, errorCode, c_2 with token)</li>
 * <li>{@link #TYPE_UNREGISTER}: i(context, errorCode)</li>
 * <li>{@link #TYPE_SET_TAG}: c(context, errorCode, tagName)</li>
 * <li>{@link #TYPE_DELETE_TAG}: g(context, errorCode, tagName)</li>
 * <li>{@link #TYPE_TEXT}: h(context, d_2 with content): a pass-through text message</li>
 * <li>{@link #TYPE_CLICKED}: d(context, e_2): a notification was clicked</li>
 * <li>{@link #TYPE_SHOWN}: e(context, h_2): a notification was shown</li>
 * </ul>
 * Other extras: {@link #EXTRA_ERROR_CODE} (int, default 0), {@link #EXTRA_TAG_NAME},
 * {@link #EXTRA_TOKEN}, {@link #EXTRA_TITLE}, {@link #EXTRA_CONTENT}. Other actions or types are ignored.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_TAG_NAME = "tagName";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_UNREGISTER = "unregister";
    public static final String TYPE_SET_TAG = "set_tag";
    public static final String TYPE_DELETE_TAG = "delete_tag";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_SHOWN = "shown";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String tagName = intent.getStringExtra(EXTRA_TAG_NAME);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (TYPE_REGISTER.equals(type)) {
            f(context, errorCode, new c_2(intent.getStringExtra(EXTRA_TOKEN)));
        } else if (TYPE_UNREGISTER.equals(type)) {
            i(context, errorCode);
        } else if (TYPE_SET_TAG.equals(type)) {
            c(context, errorCode, tagName);
        } else if (TYPE_DELETE_TAG.equals(type)) {
            g(context, errorCode, tagName);
        } else if (TYPE_TEXT.equals(type)) {
            h(context, new d_2(title, content));
        } else if (TYPE_CLICKED.equals(type)) {
            d(context, new e_2(title, content));
        } else if (TYPE_SHOWN.equals(type)) {
            e(context, new h_2(title, content));
        }
    }

    /** Set-tag result. */
    public abstract void c(Context context, int errorCode, String tagName);

    /** A notification was clicked. */
    public abstract void d(Context context, e_2 result);

    /** A notification was shown. */
    public abstract void e(Context context, h_2 message);

    /** Register result; the holder carries the device token. */
    public abstract void f(Context context, int errorCode, c_2 message);

    /** Delete-tag result. */
    public abstract void g(Context context, int errorCode, String tagName);

    /** A pass-through text message; the holder carries its content. */
    public abstract void h(Context context, d_2 message);

    /** Unregister result. */
    public abstract void i(Context context, int errorCode);
}
