/*
 * Shows and saves the current user's note for one course inside the course detail screen. onAttach
 * reads layout offsets from the hosting CourseDetailOneActivity and creates the inflater.
 * onCreateView then sizes the note area, shows the loading dialog and fetches the saved note into
 * the EditText. Tapping the send button posts the EditText's current text back. Both requests
 * start on a new thread and share loadingDialog: each caller shows it first, and every callback
 * dismisses it.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import app.util.DialogUtils;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
@SuppressLint("NewApi")
public class NotesFragment extends BaseFragment implements OnClickListener {

    /**
     * Height available to the fragment, read from the activity's contentOffset; minus headerHeight
     * it gives the note area's height in onCreateView.
     */
    private int screenHeight;
    private int topOffset;
    private int headerHeight;

    private CourseDetailOneActivity courseActivity;

    private TextView sendButton;
    private EditText noteInput;
    private RelativeLayout noteLayout;
    private LinearLayout contentLayout;

    /**
     * Posts user_id, course_id and signature to the note endpoint and puts the response body,
     * unchanged, into the note input, so the user edits the stored text directly.
     */
    private void loadNotes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("course_id", courseActivity.courseId);
                params.addBodyParameter("signature", fetchServerTime());
                serverClient.getHttpUtils().send(HttpMethod.POST, "http://www.training.example/tm/device/course_note.do", params, new RequestCallBack<String>() {
                    private String result;

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On failure the input is set to an empty string, so the user starts from
                        // a blank note.
                        loadingDialog.dismiss();
                        result = "";
                        noteInput.setText(result);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        loadingDialog.dismiss();
                        result = arg0.result;
                        noteInput.setText(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the note text with the same user, course and signature fields; the reply body decides
     * which toast is shown.
     */
    private void saveNote(final String note) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("course_id", courseActivity.courseId);
                params.addBodyParameter("note", note);
                params.addBodyParameter("signature", fetchServerTime());
                serverClient.getHttpUtils().send(HttpMethod.POST, "http://www.training.example/tm/device/course_note!save.do", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        loadingDialog.dismiss();
                        DialogUtils.showCenterToast(context, R.string.str_net_error);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        loadingDialog.dismiss();
                        String result = arg0.result;
                        // Only a body of exactly "1" counts as saved; any other text, including an
                        // empty body, shows the error toast.
                        if (result.equals("1")) {
                            DialogUtils.showResToast(context, R.string.str_succ_note, 0);
                        } else {
                            DialogUtils.showResToast(context, R.string.str_error_note, 0);
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to CourseDetailOneActivity, so attaching this fragment to any other
        // activity throws ClassCastException here.
        courseActivity = (CourseDetailOneActivity) getActivity();
        // The offsets are copied once at attach time; later changes to the activity's fields are
        // not seen by this fragment.
        topOffset = courseActivity.coursewareType;
        screenHeight = courseActivity.contentOffset;
        headerHeight = courseActivity.spareOffset;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.send_note:
            // A note is sent only when the course is among the user's courses and the network is
            // available; otherwise a toast names the failed check and no request is made.
            Course course = courseActivity.course;
            // 如果学员选课，则提交笔记。
            if (learningDatabase.isUserCourse(course.getId())) {
                if (serverClient.isNetworkAvailable()) {
                    String note = noteInput.getText().toString();
                    // The dialog is shown before saveNote starts, so that either callback has a
                    // dialog to dismiss.
                    loadingDialog.show();
                    saveNote(note);
                } else {
                    DialogUtils.showCenterToast(context, R.string.str_net_error);
                }
            } else {
                DialogUtils.showResToast(context, R.string.str_not_enrolled, 0);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the inflater set in onAttach rather than the one passed in, and inflates with no
        // parent view.
        View contentView = layoutInflater.inflate(R.layout.frag_notes, null);

        sendButton = (TextView) contentView.findViewById(R.id.send_note);
        sendButton.setOnClickListener(this);
        noteInput = (EditText) contentView.findViewById(R.id.note_input);
        noteLayout = (RelativeLayout) contentView.findViewById(R.id.note_layout);
        contentLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);

        MyApplication.updateScreenSize();
        int width = MyApplication.getScreenWidth();

        // The note area gets the full screen width and a height of screenHeight minus
        // headerHeight; for example, 1200 and 200 give a 1000-pixel-high area.
        noteLayout.setLayoutParams(new LinearLayout.LayoutParams(width, screenHeight - headerHeight));
        if (serverClient.isNetworkAvailable()) {
            loadingDialog.show();
            loadNotes();
        } else {
            DialogUtils.showCenterToast(context, R.string.str_net_error);
        }

        // Waits 300 ms before reading contentLayout's height, because a view reports height 0
        // until its first layout pass; the height goes to the activity with the first argument 4.
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                courseActivity.onPanelHeightChanged(4, contentLayout.getHeight());
            }
        }, 300);

        noteInput.setOnTouchListener(new OnTouchListener() {

            // 让父布局不拦截输入框的滑动事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event to the EditText itself, so cursor placement and
                // text scrolling still work.
                return false;
            }
        });

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
