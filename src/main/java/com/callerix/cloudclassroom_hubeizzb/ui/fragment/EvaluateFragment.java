/*
 * Shows a course's comments in a pull-to-refresh list. The list's header either asks the user to
 * rate the course or shows the user's own rating, and a popup lets the user write or edit a
 * comment. loadComments downloads one page of comments into a cache file, and parseComments reads
 * that file, resets or extends the shared comments list and switches the header. Picking stars in
 * the header or tapping the write button builds the popup through showCommentPopup, which must run
 * before commentPopup is shown. The popup's submit button hands the text and score to
 * SendCommentTask, whose callback posts message 0 to updateHandler. myScore and myCommentText are
 * shared by the parser, the listeners, the popup and that callback.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Comment;
import com.callerix.cloudclassroom_hubeizzb.bean.CommentBean;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.CommentAdapter;
import app.util.DialogUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EvaluateFragment extends BaseFragment {

	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private CommentAdapter adapter;
	private PopupWindow commentPopup;
	/**
	 * Cache file that the current download writes and parseComments reads. It is reassigned on
	 * every loadComments call, so it always points at the page most recently requested.
	 */
	private String downloadPath;
	private LinearLayout anchorLayout;
	private RatingBar popupRatingBar;
	private TextView popupHintText;
	private EditText commentEdit;
	private CourseDetailOneActivity detailActivity;
	/**
	 * Whole-star score of the user's own comment. It is set from the server reply, from the
	 * header's prompt bar and after a successful send, and it prefills both the popup bar and the
	 * header bar.
	 */
	int myScore;
	/**
	 * Text that prefills the popup editor. It is cleared when a new rating is started from the
	 * prompt bar, and replaced after the server accepts a comment.
	 */
	String myCommentText;
	private Comment myComment;
	/**
	 * headerview
	 */
	LinearLayout commentPromptLayout;
	RelativeLayout myCommentLayout;
	TextView writeCommentButton;
	RatingBar headerRatingBar;
	RatingBar scoreRatingBar;
	/**
	 * Only message 0 is acted on. It swaps the header from the prompt to the user's own comment
	 * and shows myScore there; SendCommentCallback sends it after a successful submit.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				commentPromptLayout.setVisibility(View.GONE);
				myCommentLayout.setVisibility(View.VISIBLE);
				headerRatingBar.setRating(myScore);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Backing list for the adapter. parseComments replaces it with a new list for a first page and
	 * appends to it for later pages, then hands it to the adapter again, so the adapter never
	 * keeps a stale reference.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private LayoutInflater layoutInflater;
	private String courseTitle;
	private int courseIndex; // 课件的类型
	private boolean isScrolling = false;

	private int pageOffset = 0;

	Course course;

	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailActivity = (CourseDetailOneActivity) getActivity();
		course = detailActivity.course;
		courseTitle = detailActivity.courseNo;
		courseIndex = detailActivity.coursewareType;
		layoutInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.evaluate_list, null);
		// The requests use the course from MyApplication, which replaces the activity's course
		// read in onCreate.
		course = MyApplication.getCurrentCourse();
		// 1. bind the views
		bindViews(view);
		// 2. init the listview
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Pulling at the end of the list asks for the comments after the last loaded one's id; for
		// example, a last id of 42 sends comment_id "42". With nothing loaded yet, it asks for the
		// first page again.
		pullRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@SuppressLint("NewApi")
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (EvaluateFragment.this.comments.size() > 0) {
							loadComments(comments.get(comments.size() - 1)
									.getId() + "");
						} else {
							loadComments("");
						}
					}
				});
		adapter = new CommentAdapter(context, comments);
		View headerView = createHeaderView();
		// The header is added before setAdapter because ListView on older platforms rejects
		// headers added after an adapter is set.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		// 3. load data
		loadComments("");
		// 4. set the listeners
		listView.setOnTouchListener(new View.OnTouchListener() {
			// 这里不做event的处理
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down, the outer ScrollView is told not to intercept, so this
				// list scrolls instead of the page; lifting the finger hands scrolling back.
				// Returning false still lets the list handle the event.
				ScrollView scroll = (ScrollView) detailActivity
						.findViewById(R.id.main_scroll);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scroll.requestDisallowInterceptTouchEvent(false);
				} else {
					scroll.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isScrolling = false;
					// Position 0 is the header, so the directory panel is shown only when the list
					// comes to rest at its top.
					int scrollY = listView.getFirstVisiblePosition();
					if (scrollY == 0) {
						detailActivity.showDirectoryPanel();
					} else {
						detailActivity.hideDirectoryPanel();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScrolling = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isScrolling = false;
					break;
				}
			};

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	// ==============private methods=================

	private void loadComments(final String commentId) {
		// An empty commentId means the first page, cached as comment.json. Later pages go to
		// comment1.json, so they never overwrite the first-page cache that offline and failed
		// loads read back.
		if (TextUtils.isEmpty(commentId)) {
			downloadPath = MyApplication.getCachePath() + "/comment.json";
		} else {
			downloadPath = MyApplication.getCachePath() + "/comment1.json";
		}
		if (serverClient.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.addBodyParameter("course_id", "" + course.getId());
					params.addBodyParameter("comment_id", commentId);
					params.addBodyParameter("user_id", userId);
					params.addBodyParameter("signature", fetchServerTime());
					serverClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
							"http://www.classroom.example/tm/device/comment!list.do", downloadPath, params,
							new RequestCallBack<File>() {
								@Override
								public void onFailure(HttpException exception,
										String msg) {
									loadingDialog.dismiss();
									// A failed first page falls back to whatever comment.json
									// holds from an earlier load; a failed later page only stops
									// the pull spinner.
									if (TextUtils.isEmpty(commentId)) {
										parseComments(downloadPath, commentId);
									} else {
										pullRefreshList.onRefreshComplete();
									}
									DialogUtils.showCenterToast(context,
											R.string.data_error);
								}

								@Override
								public void onSuccess(ResponseInfo<File> respInfo) {
									loadingDialog.dismiss();
									parseComments(downloadPath, commentId);
								}
							});
				}
			}).start();
		} else {
			// Offline behaves like a failed download: the first page comes from the cache, and a
			// later page just ends the refresh.
			if (TextUtils.isEmpty(commentId)) {
				parseComments(downloadPath, commentId);
			} else {
				pullRefreshList.onRefreshComplete();
			}
			DialogUtils.showCenterToast(context, R.string.data_error);
		}
	}

	private void bindViews(View view) {
		pullRefreshList = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		anchorLayout = (LinearLayout) view
				.findViewById(R.id.anchor_evaluate_panel);
		listView = pullRefreshList.getRefreshableView();
	}

	/**
	 * 创建listView的头
	 */
	private View createHeaderView() {
		View headerView = LayoutInflater.from(context).inflate(
				R.layout.comment_header_evaluate, null);
		// 1. init views
		commentPromptLayout = (LinearLayout) headerView
				.findViewById(R.id.comment_prompt_layout);
		myCommentLayout = (RelativeLayout) headerView
				.findViewById(R.id.my_comment_layout);
		writeCommentButton = (TextView) headerView
				.findViewById(R.id.write_comment);
		headerRatingBar = (RatingBar) headerView
				.findViewById(R.id.my_comment_score);
		scoreRatingBar = (RatingBar) headerView
				.findViewById(R.id.comment_prompt_score);
		// 2. set some visibility
		commentPromptLayout.setVisibility(View.GONE);
		myCommentLayout.setVisibility(View.GONE);
		// 3. set the listeners
		scoreRatingBar.setOnRatingBarChangeListener(new ScoreChangeListener());
		writeCommentButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fresh popup is built on every tap before it is shown centred over the
						// panel anchor.
						showCommentPopup();
						commentPopup.showAtLocation(anchorLayout, Gravity.CENTER, 0,
								0);
					}
				});
		return headerView;
	}

	protected void parseComments(String downloadPath, String commentId) {
		String content = FileUtils.readFileToString(downloadPath);
		// The spinner is stopped before the content is checked, so it also stops for invalid JSON
		// or an error status.
		pullRefreshList.onRefreshComplete();
		if (FileUtils.isValidJson(content)) {
			Gson gson = new Gson();
			CommentBean lessons = gson.fromJson(content, CommentBean.class);
			// A status of 1 is the only success; any other status leaves the list and header
			// unchanged.
			if (lessons.getStatus() != 1) {
				DialogUtils.showCenterToast(context,
						R.string.data_error_server);
			} else {
				if (TextUtils.isEmpty(commentId)) {
					// A first page starts a new list; later pages append to the current one.
					comments = new ArrayList<Comment>();
				}
				List<Comment> curComments = lessons.getComment();
				myComment = lessons.getMycomment();
				// The server's mycomment counts only when its realname equals the logged-in
				// userName; otherwise the header offers the prompt to write a comment.
				if (myComment != null && myComment.getRealname() != null
						&& myComment.getRealname().equals(userName)) {
					// 显示我的评论情况
					commentPromptLayout.setVisibility(View.GONE);
					myCommentLayout.setVisibility(View.VISIBLE);
					// The score is truncated and capped at 5 for the header bar; for example, 4.6
					// becomes 4. myScore gets the truncated value without the cap.
					int score = (int) myComment.getScore();
					myScore = (int) myComment.getScore();
					myCommentText = myComment.getComment();
					if (score > 5) {
						score = 5;
					}
					headerRatingBar.setNumStars(5);
					headerRatingBar.setMax(5);
					headerRatingBar.setRating(score);
				} else {
					// 显示添加评论
					commentPromptLayout.setVisibility(View.VISIBLE);
					myCommentLayout.setVisibility(View.GONE);
				}
				for (int i = 0; i < curComments.size(); i++) {
					comments.add(curComments.get(i));
				}
				adapter.setComments(comments);
			}
			// 300 ms later the list size is reported to the activity as panel 3. This also runs
			// when the status was an error, reporting the unchanged size.
			commentPromptLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					detailActivity.onPanelHeightChanged(3, comments.size());
				}
			}, 300);
		} else {
			DialogUtils.showCenterToast(context, R.string.data_error_server);
		}
	}

	public void showCommentPopup() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		final int width = dm.widthPixels;

		View layout = LayoutInflater.from(context).inflate(
				R.layout.comment_edit, null);

		// The popup is three quarters of the screen width; for example, 1080 px gives 810 px. The
		// final true makes it focusable, so the EditText can take keyboard input.
		commentPopup = new PopupWindow(layout, width * 3 / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		commentPopup.setTouchable(true);
		// Outside touches together with the background drawable let a tap outside the popup close
		// it.
		commentPopup.setOutsideTouchable(true);
		commentPopup.getContentView().setFocusable(true);
		commentPopup.getContentView().setFocusableInTouchMode(true);
		commentPopup.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.white));
		commentPopup.setAnimationStyle(R.style.AnimationFade);
		// init the views
		Button submitButton = (Button) layout.findViewById(R.id.button_view);
		popupRatingBar = (RatingBar) layout.findViewById(R.id.comment_score);
		commentEdit = (EditText) layout.findViewById(R.id.comment_content);
		// Prefilling from myCommentText and myScore turns the popup into an editor for the user's
		// existing comment. The hint listener is attached only afterwards, so the prefilled score
		// does not change the hint text.
		commentEdit.setText(myCommentText);
		popupRatingBar.setRating(myScore);
		// The prompt bar is reset to 0 so that the next star pick there is a change and fires
		// ScoreChangeListener again.
		scoreRatingBar.setRating(0);
		popupHintText = (TextView) layout.findViewById(R.id.score_title);
		// set the listeners
		popupRatingBar.setOnRatingBarChangeListener(new HintChangeListener());
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// submitComment reads popupRatingBar and commentEdit, which still belong to this
				// popup after it is dismissed.
				commentPopup.dismiss();
				submitComment();
			}
		});
	}

	protected void submitComment() {
		// Offline, nothing is sent and no message is shown. Online, the loading dialog is later
		// dismissed by SendCommentCallback.
		if (serverClient.isNetworkAvailable()) {
			loadingDialog.show();
			// The rating is truncated to whole stars; for example, 3.5 is sent as 3.
			int score = (int) popupRatingBar.getRating();
			String comment = commentEdit.getText().toString();
			new Thread(new SendCommentTask(this, comment, score)).start();
		}
	}

	// =============inner class================
	class HintChangeListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			int ratingInt = (int) rating;
			switch (ratingInt) {
			case 1:
				popupHintText.setText(context.getResources().getString(
						R.string.msg_commenthint_onestar));
				break;
			case 2:
				popupHintText.setText(context.getResources().getString(
						R.string.msg_commenthint_twostar));
				break;
			case 3:
				popupHintText.setText(context.getResources().getString(
						R.string.msg_commenthint_threestar));
				break;
			case 4:
				popupHintText.setText(context.getResources().getString(
						R.string.msg_commenthint_fourstar));
				break;
			case 5:
				popupHintText.setText(context.getResources().getString(
						R.string.msg_commenthint_fivestar));
				break;
			}
		}
	}

	/**
	 * Copies the prompt bar's rating into myScore for values 0 to 5; other values leave myScore as
	 * it was. Only a non-zero score on a course that learningDatabase lists as the user's opens
	 * the popup, with an empty text. Otherwise the bar goes back to 0, and a toast appears when
	 * the course isn't the user's.
	 */
	class ScoreChangeListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			Course course = detailActivity.course;
			boolean isExist = learningDatabase.isUserCourse(course.getId());
			int ratingInt = (int) rating;
			switch (ratingInt) {
			case 0:
				myScore = 0;
				break;
			case 1:
				myScore = 1;
				break;
			case 2:
				myScore = 2;
				break;
			case 3:
				myScore = 3;
				break;
			case 4:
				myScore = 4;
				break;
			case 5:
				myScore = 5;
				break;
			}
			if (isExist && myScore != 0) {
				myCommentText = "";
				showCommentPopup();
				commentPopup.showAtLocation(anchorLayout, Gravity.CENTER, 0, 0);
			} else if (isExist && myScore == 0) {
				scoreRatingBar.setRating(0);
			} else {
				scoreRatingBar.setRating(0);
				DialogUtils.showResToast(context, R.string.msg_comment, 0);
			}
		}
	}
}
