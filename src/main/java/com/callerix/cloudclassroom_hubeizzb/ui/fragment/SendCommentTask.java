/*
 * Posts a comment and its score for the fragment's current course to the comment-send endpoint,
 * and runs on its own thread, which submitComment starts. The request also carries the user id and
 * the fetchServerTime value as signature. The reply goes to SendCommentCallback, which reads the
 * comment and score back from this task to update the fragment.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/** Sends a comment to a given course. */
class SendCommentTask implements Runnable {
  final EvaluateFragment fragment;
  final int score;
  final String comment;

  @Override
  public void run() {
    RequestParams params = new RequestParams();
    // The course id is read from the fragment when the task runs, not when it is created.
    params.addBodyParameter("course_id", "" + fragment.course.getId());
    params.addBodyParameter("comment", comment);
    params.addBodyParameter("score", "" + score);
    params.addBodyParameter("user_id", fragment.userId);
    params.addBodyParameter("signature", fragment.fetchServerTime());
    fragment.serverClient.getHttpUtils().send(HttpRequest.HttpMethod.POST,
        "http://www.classroom.example/tm/device/comment!send.do", params, new SendCommentCallback(this));
  }

  SendCommentTask(EvaluateFragment fragment, String comment, int score) {
    this.fragment = fragment;
    this.comment = comment;
    this.score = score;
  }
}
