/*
 * Handles the reply to a ChatRequestRunnable download for its ChatActivity. On failure it shows
 * the last pageSize stored chats. On success it acts by mode: 0 hands off to the activity's
 * handler, 1 saves the downloaded chats into the database and reloads the latest page, and 2
 * merges the reply through refreshMessages. Both failure and success dismiss the loading dialog.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import com.callerix.cloudclassroom_hubeizzb.bean.MyComparator;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Collections;

class ChatRequestCallback extends RequestCallBack<File> {
    @Override
    public void onFailure(HttpException e, String s) {
        runnable.activity.loadingDialog.dismiss();
        runnable.activity.messages = runnable.activity.dataManager
                .findChats(runnable.activity.pageSize, runnable.activity.chatUuid);
        MyComparator c = new MyComparator();
        Collections.sort(
                runnable.activity.messages, c);
        runnable.activity.adapter
                .setChats(runnable.activity.messages);
        runnable.activity.listView
                .setSelection(runnable.activity.messages
                        .size() - 1);

    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        if(runnable.mode == 0){
            runnable.activity.handler.sendEmptyMessage(200);
        }else if(runnable.mode == 1){
            runnable.activity.dataParser.saveChats(
                    runnable.activity.cachePath, runnable.activity.dataManager, runnable.activity.chatUuid);
            runnable.activity.messages = runnable.activity.dataManager
                    .findChats(runnable.activity.pageSize, runnable.activity.chatUuid);
            MyComparator c = new MyComparator();
            Collections.sort(
                    runnable.activity.messages, c);
            runnable.activity.adapter
                    .setChats(runnable.activity.messages);
            runnable.activity.listView
                    .setSelection(runnable.activity.messages
                            .size() - 1);
        }else if(runnable.mode == 2){
            runnable.activity.refreshMessages(runnable.activity.cachePath, 2);
        }
        // Runs for every mode, so both a pull-to-refresh indicator and the spinner shown in
        // onStart are cleared.
        runnable.activity.refreshList.onRefreshComplete();
        runnable.activity.loadingDialog.dismiss();
    }

    final ChatRequestRunnable runnable;

    ChatRequestCallback(ChatRequestRunnable chatRequestRunnable) {
        super();
        this.runnable = chatRequestRunnable;
    }
}
