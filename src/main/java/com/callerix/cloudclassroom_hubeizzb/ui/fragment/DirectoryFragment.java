/*
 * Shows a course's directory as an expandable list of group items and their children, split by the
 * constructor's type: 1 keeps groups whose id ends in "_mp3", 0 keeps the rest. The hosting
 * CourseDetailOneActivity drives it through a DirectoryListener and handler messages, and receives
 * panel height and drag-down callbacks. A footer shows downloaded size and free space, a delete
 * button, and one button that toggles between downloading and pausing every item. Download status
 * codes from the learning database decide which label shows and which items start or pause.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.view.CustomExpandableListView;
import com.lidroid.xutils.http.HttpHandler;

import app.adapter.DirectoryAdapter;

import app.util.DialogUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends BaseFragment {

	private LayoutInflater inflater;
	/**
	 * This is the same list object the adapter is built on; buildDirectories(directories) refills
	 * it in place, so the adapter keeps a valid reference.
	 */
	private List<Directory> directories = new ArrayList<Directory>();
	public Course course;
	private LinearLayout infoLayout;
	private TextView sizeText;
	private String freeSpace;
	private long availableSize, downloadedSize;
	private TextView deleteText;
	private CourseDetailOneActivity courseActivity;
	private CustomExpandableListView listView;
	private DirectoryAdapter adapter;
	private String courseNo;
	private TextView actionText;
	private LinearLayout contentLayout;
	/**
	 * Selects which groups are listed: 1 for ids ending in "_mp3", 0 for the others. Any other
	 * value lists nothing.
	 */
	private int type;
	private static long lastCheckTime;

	private ScrollView scrollView;
	private int coursewareType;
	boolean atTop = true;

	/**
	 * The type arrives through the constructor rather than fragment arguments, which is why the
	 * ValidFragment lint check is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public DirectoryFragment(int type) {
		super();
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lastCheckTime = 0;
		activity = getActivity();
		// The host must be a CourseDetailOneActivity; any other activity fails this cast.
		courseActivity = (CourseDetailOneActivity) getActivity();
		course = courseActivity.course;
		courseNo = courseActivity.courseNo;
		coursewareType = courseActivity.coursewareType;
		// Listener protocol: group -1 refreshes the footer and button after a course-wide change,
		// showing zero downloaded; -2 only redraws rows and re-reports the height; any other group
		// selects that group and child. Calls that arrive before the adapter exists are dropped.
		courseActivity.setDirectoryListener(type, new CourseDetailOneActivity.DirectoryListener() {

			@Override
			public void selectItem(boolean hasHeaderAndFooter, int group, int child) {
				if (adapter != null) {
					if (group == -1) {
						adapter.notifyDataSetChanged();
						refreshDownloadState();
						// The footer is visible only without header and footer and when
						// coursewareType is not 5; both other branches hide it.
						if (!hasHeaderAndFooter && coursewareType != 5) {
							infoLayout.setVisibility(android.view.View.VISIBLE);
							sizeText.setText("本课程已下载0MB,可用空间" + freeSpace);
						} else {
							if (hasHeaderAndFooter) {
								infoLayout.setVisibility(android.view.View.GONE);
							} else {
								infoLayout.setVisibility(android.view.View.GONE);
							}
						}
						notifyPanelHeight();
					} else if (group == -2) {
						adapter.notifyDataSetChanged();

						notifyPanelHeight();
					} else {
						adapter.setSelection(group, child);
					}
				}
			}

		});
		app = (MyApplication) activity.getApplication();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.course_directory_mp3, null);
		// Hands handler to the application under this fragment's type; handleMessage below reacts
		// to messages with what 100.
		app.setHandler(handler, type);
		// The course is read again from the application here, replacing the one taken from the
		// activity in onCreate.
		course = MyApplication.getCurrentCourse();
		listView = (CustomExpandableListView) view.findViewById(R.id.list);
		infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
		deleteText = (TextView) view.findViewById(R.id.delete_btn);
		sizeText = (TextView) view.findViewById(R.id.size_text);
		scrollView = (ScrollView) view.findViewById(R.id.scroll_vertical);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		actionText = (TextView) view.findViewById(R.id.download_all_btn);

		// Runs before initAdapter, so the footer and button are set before the list has an
		// adapter.
		refreshDownloadState();
		initAdapter();
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
				// Consuming the group click stops taps from collapsing groups, which initAdapter
				// expands.
				return true;
			}
		});

		listView.setOnTouchListener(new PanelTouchListener());

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// atTop is true only when row 0 is the first visible row.
				if (firstVisibleItem >= 1) {
					atTop = false;
				} else {
					atTop = true;
				}
			}
		});

		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				int downY = 0, dragY = 0;
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = (int) ev.getY();
					break;
				case MotionEvent.ACTION_MOVE: {
					dragY = (int) ev.getY();

					if (v.getScrollY() == 0 && dragY - downY > 10) {
						if (coursewareType == 1 && atTop) {
						}
					}

				}
				}
				return false;
			}
		});

		return view;
	}
	
	/**
	 * Refills data_list, or a new list when null is passed, from the course's scorms. Only scorms
	 * of type 1 become groups, filtered by this fragment's type, and each gets the children
	 * findScormsByGroup returns for its id. Example: for type 1, a type-1 scorm "a_mp3" becomes a
	 * group and "a" is skipped; for type 0 the reverse. The database is read on the calling
	 * thread.
	 */
	public List<Directory> buildDirectories(List<Directory> data_list){
		List<Scorm> scorms = learningDatabase.loadScormsByCourse(course.getId());
		if(data_list == null){
			data_list = new ArrayList<Directory>();
		} else {
			data_list.clear();
		}
		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			if ((scorm.getType() == 1)) {
				if (type == 1 && scorm.getCourse_sco_id().endsWith("_mp3")) {
					directory.setmScorm(scorm);
					directory.setmScorms(learningDatabase.findScormsByGroup(scorm.getCourse_sco_id()));
					data_list.add(directory);
				} else if (type == 0 && !scorm.getCourse_sco_id().endsWith("_mp3")) {
					directory.setmScorm(scorm);
					directory.setmScorms(learningDatabase.findScormsByGroup(scorm.getCourse_sco_id()));
					data_list.add(directory);
				}
			}
		}
		return data_list;
	}

	/**
	 * Drag-down detector for the list. downY is a field so a move event compares with the press
	 * point of the same gesture. A move more than 10 px below the press, while the view's scrollY
	 * is 0 and coursewareType is 1, opens the directory panel. Returns false so the list still
	 * scrolls.
	 */
	private class PanelTouchListener implements View.OnTouchListener {
		private int downY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			int dragY = 0;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE: {
				dragY = (int) ev.getY();

				if (v.getScrollY() == 0 && dragY - downY > 10) {
					if (coursewareType == 1) {
						// drag down shows the directory panel
						courseActivity.showDirectoryPanel();
					}
				}

			}
			}
			return false;
		}
	}

	/**
	 * Free space is available blocks times block size; for example, 1000 blocks of 4096 bytes give
	 * 4,096,000 bytes, and freeSpace holds that value formatted for display. downloadedSize is the
	 * size of the course's folder on disk.
	 */
	public void refreshStorageInfo() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		availableSize = availableBlocks * blockSize;
		freeSpace = Formatter.formatFileSize(context, availableSize);

		String targetPath = MyApplication.getCourseDir(course.getCourse_no());
		downloadedSize = FileUtils.getDirectorySizeSafe(new File(targetPath));
	}

	/**
	 * Starts every item whose status is -1, 4 or 6. A group with children is checked child by
	 * child; a group without children is checked itself. It uses a fresh list from
	 * buildDirectories(null), so the adapter's list is not touched. Without network, only a toast
	 * is shown and nothing changes.
	 */
	public void downloadAll() {
		if (serverClient.isNetworkAvailable()) {
			actionText.setVisibility(android.view.View.VISIBLE);
			// The button switches to the stop label before any item starts.
			actionText.setText(R.string.str_stop_download_all_drag);
			List<Directory> mDirectories = buildDirectories(null);
			if (mDirectories.size() > 0)
				for (int i = 0; i < mDirectories.size(); i++) {
					List<Scorm> mScorms = mDirectories.get(i).getmScorms();
					if (mScorms != null && mScorms.size() > 0) {
						for (int j = 0; j < mScorms.size(); j++) {
							String scormId = mScorms.get(j).getCourse_sco_id();
							int status = learningDatabase.getDownloadStatusOrDefault(scormId);
							if ((status == -1) || (status == 4)
									|| (status == 6)) {
								courseDownloader.handleDownload(scormId);
							}
						}
					} else {
						String scormId = mDirectories.get(i).getmScorm().getCourse_sco_id();
						int status = learningDatabase.getDownloadStatusOrDefault(scormId);
						if ((status == -1) || (status == 4)
								|| (status == 6)) {
							courseDownloader.handleDownload(scormId);
						}
					}
				}
			adapter.notifyDataSetChanged();
		} else {
			DialogUtils.showResToast(activity, R.string.network_unavailable, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Rebuilds the adapter's own list, then handles each item in turn. It cancels the item's
	 * running HTTP handler if one exists and rewrites its status: 1 or 2 become 6, and 3 or 7
	 * become 4; other statuses are left alone. Both results are statuses that downloadAll
	 * restarts, so the button can resume them later.
	 */
	protected void pauseAll() {
		actionText.setVisibility(android.view.View.VISIBLE);
		actionText.setText(R.string.str_download_all_drag);
		buildDirectories(directories);
		if (directories.size() > 0)
			for (int i = 0; i < directories.size(); i++) {
				List<Scorm> mScorms = directories.get(i).getmScorms();
				if (mScorms != null && mScorms.size() > 0) {
					for (int j = 0; j < mScorms.size(); j++) {
						String resId = mScorms.get(j).getCourse_sco_id();
						int status = learningDatabase.getDownloadStatusOrDefault(resId);
						HttpHandler<File> handler = CourseDownloader.handlers.get(resId);
						if (handler != null) {
							handler.cancel();
						}
						if (status == 1 || status == 2) {
							learningDatabase.updateCourseStatus(resId, 6);
						} else if (status == 3 || status == 7) {
							learningDatabase.updateCourseStatus(resId, 4);
						}
						courseDownloader.resumeNextDownload();
					}
				} else {
					String resId = directories.get(i).getmScorm().getCourse_sco_id();
					int status = learningDatabase.getDownloadStatusOrDefault(resId);
					HttpHandler<File> handler = CourseDownloader.handlers.get(resId);
					if (handler != null) {
						handler.cancel();
					}
					if (status == 1 || status == 2) {
						learningDatabase.updateCourseStatus(resId, 6);
					} else if (status == 3 || status == 7) {
						learningDatabase.updateCourseStatus(resId, 4);
					}
					courseDownloader.resumeNextDownload();
				}
			}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The footer appears only for a course the user has and when coursewareType is not 5. The
	 * delete button is active only when the database reports downloaded content; otherwise it is
	 * gray and not clickable.
	 */
	public void refreshDownloadState() {
		refreshStorageInfo();
		boolean isUserCourse = learningDatabase.isUserCourse(course.getId());
		if (isUserCourse && coursewareType != 5) {
			updateActionText();
			actionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click action is chosen by the current label: the download-all label
					// starts downloads, and any other label pauses.
					if (actionText.getText().equals(getResources().getString(R.string.str_download_all_drag))) {
						downloadAll();
					} else {
						pauseAll();
					}
				}
			});
			infoLayout.setVisibility(android.view.View.VISIBLE);
			boolean hasDownloads = learningDatabase.hasDownloadedCourse(course.getId());
			int color = 0;
			if (hasDownloads) {
				sizeText.setText("本课程已下载" + FileUtils.formatFileSize(downloadedSize) + ",可用空间" + freeSpace);
				// getResources needs the fragment to be attached; when it is not, color stays 0.
				if (isAdded()) {
					color = getResources().getColor(R.color.theme_red);
				}
				deleteText.setTextColor(color);
				deleteText.setClickable(true);
				deleteText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion runs in this order: cancel each item's HTTP handler, move the
						// downloader on, remove the database records, then delete the course
						// folder. The footer is then reset to zero downloaded, using the freeSpace
						// computed earlier.
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage("是否确定删除？").setCancelable(false)
								.setPositiveButton(activity.getResources().getString(R.string.str_confirm_yes),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												courseActivity.updateVideoControls();
												List<Scorm> cacheScormList = learningDatabase.findScormsByCourse(course.getId());
												for (int i = 0; i < cacheScormList.size(); i++) {
													HttpHandler<File> handler = CourseDownloader.handlers.get(cacheScormList.get(i).getCourse_sco_id());
													if (handler != null) {
														handler.cancel();
													}
												}
												courseDownloader.resumeNextDownload();
												learningDatabase.deleteDownloadedCourse(course.getId(), course.getCourse_no());
												// delete course files
												String targetPath = MyApplication.getCourseDir(course.getCourse_no());
												FileUtils.deleteRecursive(new File(targetPath));
												sizeText.setText("本课程已下载0MB,可用空间" + freeSpace);
												adapter.notifyDataSetChanged();
											}
										})
								.setNegativeButton(activity.getResources().getString(R.string.str_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int id) {
												dialog.cancel();
											}
										}).show();
					}
				});
			} else {
				sizeText.setText("本课程已下载0MB,可用空间" + freeSpace);
				deleteText.setTextColor(Color.GRAY);
				deleteText.setClickable(false);
			}
		} else {
			infoLayout.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * Sets the button from item statuses. The first item found with status -1, 4 or 6 shows the
	 * download-all label and ends the scan. In a group with children where none is startable, a
	 * child with status 0, 1, 2, 3 or 7 shows the stop label and ends the scan. For example,
	 * children with statuses 5 and 3 give the stop label. When nothing matches, the button stays
	 * hidden.
	 */
	public void updateActionText() {
		List<Directory> mDirectories = buildDirectories(null);
		actionText.setVisibility(android.view.View.GONE);
		if (mDirectories.size() > 0)
			out: for (int i = 0; i < mDirectories.size(); i++) {
				List<Scorm> mScorms = mDirectories.get(i).getmScorms();
				if (mScorms != null && mScorms.size() > 0) {
					// 批量处理
					for (int j = 0; j < mScorms.size(); j++) {
						String scormId = mScorms.get(j).getCourse_sco_id();
						int status = learningDatabase.getDownloadStatusOrDefault(scormId);
						if ((status == -1) || (status == 4) || (status == 6)) {
							actionText.setVisibility(android.view.View.VISIBLE);
							actionText.setText(R.string.str_download_all_drag);
							break out;
						}
					}
					for (int j = 0; j < mScorms.size(); j++) {
						String scormId = mScorms.get(j).getCourse_sco_id();
						int status = learningDatabase.getDownloadStatusOrDefault(scormId);
						if ((status == 0) || (status == 1)
								|| (status == 2) || (status == 3)
								|| (status == 7)) {
							actionText.setVisibility(android.view.View.VISIBLE);
							actionText.setText(R.string.str_stop_download_all_drag);
							break out;
						} else {
							if (i == mDirectories.size() - 1 && j == mScorms.size() - 1) {
								actionText.setVisibility(android.view.View.GONE);
							}
						}
					}
				} else {
					// 单个处理
					String scormId = mDirectories.get(i).getmScorm().getCourse_sco_id();
					int status = learningDatabase.getDownloadStatusOrDefault(scormId);
					if (status == -1 || (status == 4) || (status == 6)) {
						actionText.setVisibility(android.view.View.VISIBLE);
						actionText.setText(R.string.str_download_all_drag);
						break out;
					} else {
						if ((status == 0) || (status == 1)
								|| (status == 2) || (status == 3)
								|| (status == 7)) {
							actionText.setVisibility(android.view.View.VISIBLE);
							actionText.setText(R.string.str_stop_download_all_drag);
						}
					}
				}
			}
		// Type 5 courseware never shows the button, whatever the statuses are.
		if (coursewareType == 5) {
			actionText.setVisibility(android.view.View.GONE);
		}
	}

	/**
	 * Builds the directory list on a worker thread, then posts to handler after 300 ms. handler
	 * runs on the thread that created the fragment, where the adapter is created, every group is
	 * expanded and BaseFragment's loading dialog is dismissed.
	 */
	private void initAdapter() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				buildDirectories(directories);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter = new DirectoryAdapter(courseActivity, activity, DirectoryFragment.this, inflater, directories, courseNo);
						listView.setAdapter(adapter);
						// Before any group is expanded, the row count equals the group count.
						int groupCount = listView.getCount();
						for (int i = 0; i < groupCount; i++) {
							listView.expandGroup(i);
						}
						notifyPanelHeight();
						loadingDialog.dismiss();
					}
				}, 300);
				

			}
		}).start();
	}

	/**
	 * Waits 300 ms so contentLayout's height reflects the latest layout, then reports that height
	 * to the activity with the fixed id 2.
	 */
	public void notifyPanelHeight() {
		contentLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				courseActivity.onPanelHeightChanged(2, contentLayout.getHeight());
			}
		}, 300);
	}

	/**
	 * A message with what 100 carries an item id in obj. The adapter redraws that item's row, and
	 * the footer and button are refreshed. Messages that arrive before the adapter exists are
	 * ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				if (adapter != null) {
					adapter.refreshItem(msg.obj.toString(), listView);
					refreshDownloadState();
				}
			}
		}
	};

}
