/*
 * Builds and sends one chat request for a ChatActivity, then passes the downloaded file to
 * ChatRequestCallback. Mode 2 posts pendingContent as a new message. Any other mode fetches the
 * conversation with messageId as the 'id' parameter. Every request carries the signed server time
 * from fetchServerTime.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

class ChatRequestRunnable implements Runnable {

    final ChatActivity activity;
    final int mode;
    final int messageId;

    @Override
    public void run() {
        RequestParams p = new RequestParams();
        String url;
        if (mode == 2) {
            p.addBodyParameter("relation_id", "" + activity.chatUuid);
            p.addBodyParameter("user_id", "" + activity.userId);
            p.addBodyParameter("content", activity.pendingContent);
            p.addBodyParameter("id", "" + messageId);
            // Sends and fetches write to different files. cachePath must be set before the
            // download because the callback reads it back.
            activity.cachePath = MyApplication.getCachePath() + "/Mychat.json";
            url = "http://www.learning-portal.example/tm/device/chat!submit.do";
        } else {
            p.addBodyParameter("relation_id", "" + activity.chatUuid);
            p.addBodyParameter("id", "" + messageId);
            p.addBodyParameter("count", "" + 9999999);
            p.addBodyParameter("type", "" + 2);
            activity.cachePath = MyApplication.getCachePath() + "/Hchat.json";
            url = "http://www.learning-portal.example/tm/device/chat.do";
        }
        // Obtained synchronously on this worker thread. An empty string is sent if the time
        // request fails.
        p.addBodyParameter("signature", activity.fetchServerTime());
        activity.apiClient.getHttpUtils().download(
                HttpRequest.HttpMethod.POST,
                url, activity.cachePath, p, new ChatRequestCallback(this));
    }

    ChatRequestRunnable(ChatActivity chatactivity, int mode, int messageId) {
        super();
        activity = chatactivity;
        this.mode = mode;
        this.messageId = messageId;
    }
}
