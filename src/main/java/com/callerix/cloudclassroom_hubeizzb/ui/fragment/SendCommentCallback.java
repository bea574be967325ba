/*
 * Receives the server's reply to a comment sent by SendCommentTask. It always dismisses the
 * fragment's loading dialog. A reply of "1" counts as success: it stores the sent text and score
 * in the fragment and sends message 0 to updateHandler to show the user's comment. Any other
 * reply, or a request failure, only shows a toast.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import app.util.DialogUtils;

/** Handles the server's reply to a sent comment. */
class SendCommentCallback extends RequestCallBack<String> {
  final SendCommentTask task;

  SendCommentCallback(SendCommentTask sendCommentTask) {
    this.task = sendCommentTask;
  }

  @Override
  public void onFailure(HttpException e, String s) {
    task.fragment.loadingDialog.dismiss();
    DialogUtils.showCenterToast(task.fragment.context, R.string.data_error);
  }

  @Override
  public void onSuccess(ResponseInfo<String> responseInfo) {
    task.fragment.loadingDialog.dismiss();
    String response = responseInfo.result;
    // A response body of exactly "1" is the only one that counts as acceptance.
    if (response.equals("1")) {
      DialogUtils.showBottomToast(task.fragment.context, "提交评论成功！");
      task.fragment.myCommentText = task.comment;
      task.fragment.myScore = task.score;
      task.fragment.updateHandler.sendEmptyMessage(0);
    } else {
      DialogUtils.showBottomToast(task.fragment.context, "提交评论失败！");
    }
  }
}
