package com.callerix.cloudclassroom_hubeizzb.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.DownloadManager;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.lidroid.xutils.http.HttpHandler;

import app.adapter.DownloadManagerAdapter;
import app.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理中心
 */
public class DownloadManagerActivity extends BaseActivity implements
		View.OnClickListener {
	private RadioButton courseRadio, coursewareRadio;

	private RelativeLayout operationLayout;
	private LinearLayout bottomBar;
	private ExpandableListView listView;
	private DownloadManagerAdapter listAdapter;
	private TextView storageText;
	private ProgressBar storageProgress;
	private Button startButton, selectAllButton, clearButton, deleteButton;
	private TextView editButton;
	private boolean editMode = false;
	private boolean allSelected = false;
	private List<DownloadManager> downloadManagers = new ArrayList<DownloadManager>();

	/**
	 * Stops the running download for this item, if any, then removes its record. Running downloads
	 * are looked up by course_sco_id, so an item with no active download only loses its record.
	 */
	private void cancelDownload(Scorm entity) {
		HttpHandler<File> downloader = CourseDownloader.handlers.get(entity
				.getCourse_sco_id());
		if (downloader != null) {
			downloader.cancel();
		}
		dataManager.deleteScormFiles(entity);
	}

	/**
	 * Starts in the course-tab, non-edit layout: bottom bar with start and clear, delete and
	 * select-all hidden, storage panel hidden. The same layout is set again in the tab listener
	 * and when edit mode is left.
	 */
	private void initViews() {
		ImageView backButton = (ImageView) findViewById(R.id.topbar_back_img);
		editButton = (TextView) findViewById(R.id.topbar_edit);

		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setText(R.string.download_manager);
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		editButton.setVisibility(View.VISIBLE);
		editButton.setText(R.string.edit);

		RadioGroup downloadRadios = (RadioGroup) findViewById(R.id.select_tab);
		courseRadio = (RadioButton) findViewById(R.id.select_course);
		coursewareRadio = (RadioButton) findViewById(R.id.select_courseware);
		downloadRadios
				.setOnCheckedChangeListener(new CheckedChangeListener());
		operationLayout = (RelativeLayout) findViewById(R.id.operator);
		storageProgress = (ProgressBar) findViewById(R.id.storage_progress);
		storageText = (TextView) findViewById(R.id.storage_text);

		/* 编辑栏 */
		bottomBar = (LinearLayout) findViewById(R.id.bar_layout);
		startButton = (Button) findViewById(R.id.btn_download_star);
		selectAllButton = (Button) findViewById(R.id.btn_delete_all);
		clearButton = (Button) findViewById(R.id.btn_delete_clear);
		deleteButton = (Button) findViewById(R.id.btn_delete);

		/* 设置监听 */
		startButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.download_listview);

		/* 初始化 */
		bottomBar.setVisibility(View.VISIBLE);
		operationLayout.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		selectAllButton.setVisibility(View.GONE);
		clearButton.setVisibility(View.VISIBLE);
		startButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Built on the main thread, so messages are handled there and only after onStart has returned.
	 * listAdapter is therefore already set when code 100 arrives.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reloads whichever tab is showing: type 0 for the course tab, 5 for the courseware
			// tab.
			case 100:
				if (courseRadio.isChecked()) {
					loadCourses(0);
				} else {
					loadCourses(5);
				}
				// loadCourses replaces downloadManagers with a new list, so the adapter has to be
				// handed the new list after every reload.
				listAdapter.setGroups(downloadManagers);
				int groupCount = listAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					listView.expandGroup(i);
				}
				updateStorageInfo();
				break;
			}
		}
	};

	private void openWebVideo(Scorm scrom, Course course) {
		Intent intent = new Intent(activity, WebVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("scrom", scrom);
		bundle.putSerializable("course", course);
		intent.putExtras(bundle);
		intent.putExtra("type", 8);
		startActivity(intent);
	}

	private class SyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Never assigned, so the task always yields null.
		 */
		String result = null;

		@Override
		protected String doInBackground(String... params) {
			apiClient.syncStudy(dataManager, userToken, userId);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	// 删除已选下载
	public void deleteSelected() {
		// Collects the checked items before anything is cancelled, so the loop does not walk a
		// list that is being changed.
		List<Scorm> scroms = new ArrayList<Scorm>();
		for (int i = 0; i < listAdapter.groups.size(); i++) {
			for (Scorm s : listAdapter.groups.get(i).getmScorms()) {
				if (s.getFlag()) {
					scroms.add(s);
				}
			}
		}
		selectAllButton.setText(R.string.select_all);
		allSelected = false;
		for (int j = 0; j < scroms.size(); j++) {
			cancelDownload(scroms.get(j));
		}
		// The reload below sets every flag to false, so the selection is gone once the records are
		// deleted.
		downloadManager.resumeNextDownload();
		if (courseRadio.isChecked()) {
			loadCourses(0);
		} else {
			loadCourses(5);
		}
		listAdapter.setGroups(downloadManagers);
		scroms.clear();
		updateStorageInfo();
		if (courseRadio.isChecked()) {
			editMode = false;
			courseRadio.setEnabled(true);
			coursewareRadio.setEnabled(true);
			editButton.setText(R.string.edit);
			deleteButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.GONE);
			clearButton.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.VISIBLE);
			deselectAll();
			listAdapter.setEditMode(editMode);
		} else {
			editMode = false;
			courseRadio.setEnabled(true);
			coursewareRadio.setEnabled(true);
			editButton.setText(R.string.edit);
			bottomBar.setVisibility(View.GONE);
			deselectAll();
			listAdapter.setEditMode(editMode);
		}
	}

	/**
	 * Any exception while checking the path counts as "not there".
	 */
	public boolean fileExists(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressLint("UseValueOf")
	public void updateStorageInfo() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		long totalSize = blockSize * totalBlocks;
		long availableSize = blockSize * availableBlocks;
		String info = "总空间:" + Formatter.formatFileSize(context, totalSize) + "/"
				+ "剩余:" + Formatter.formatFileSize(context, availableSize);
		this.storageText.setText(info);
		long usedSize = totalSize - availableSize;
		// Multiplies before dividing so the integer percentage keeps its precision. For example,
		// 32 GB total with 8 GB free gives 24 GB used, which is 75.
		long usedPercent = usedSize * 100 / totalSize;
		this.storageProgress.setMax(100);
		this.storageProgress.setProgress(new Long(usedPercent).intValue());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manager);
		initViews();
		updateStorageInfo();
	}

	/**
	 * Builds one group per course of the given type, each holding that course's items. Every flag
	 * is cleared, so any reload drops the current selection.
	 */
	public void loadCourses(int courseType) {
		downloadManagers = new ArrayList<DownloadManager>();
		List<Course> courses = dataManager.findCoursesByStatus(courseType);
		for (int i = 0; i < courses.size(); i++) {
			DownloadManager m = new DownloadManager();
			List<Scorm> scroms = dataManager.findScormsByStatus(courseType, courses.get(i)
					.getId());
			for (Scorm scorm : scroms) {
				scorm.setFlag(false);
			}
			m.setmCourse(courses.get(i));
			m.setmScorms(scroms);
			downloadManagers.add(m);
		}
	}

	/**
	 * The folder is the first segment of sco_url, so "abc/index.html" gives folder "abc". The PDF
	 * inside it is always named 1.pdf.
	 */
	public void openPdf(Scorm scrom, String course_no) {
		String pdfFilePath = MyApplication.getCourseDir(course_no, scrom
				.getSco_url().split("/")[0]);
		Intent intent = new Intent(activity, PDFActivity.class);
		intent.putExtra("type", 8);
		intent.putExtra("scoName", scrom.getSco_name());
		intent.putExtra("PDFStr", pdfFilePath + "/1.pdf");
		startActivity(intent);
	}

	private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// While editing, both tabs are disabled, so the else branches only undo a check that
			// got through anyway.
			if (checkedId == courseRadio.getId()) {
				if (!editMode) {
					bottomBar.setVisibility(View.VISIBLE);
					operationLayout.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					selectAllButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
					startButton.setVisibility(View.VISIBLE);
					courseRadio.setChecked(true);
					loadCourses(0);
					listAdapter.setGroups(downloadManagers);
				} else {
					courseRadio.setChecked(false);
				}
				// Groups are expanded after every reload because group clicks are consumed and
				// users cannot expand them.
				int groupCount = listAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					listView.expandGroup(i);
				}
				return;
			}
			if (checkedId == coursewareRadio.getId()) {
				// Only this tab shows the storage panel, so its numbers are refreshed here.
				updateStorageInfo();
				if (!editMode) {
					bottomBar.setVisibility(View.GONE);
					operationLayout.setVisibility(View.VISIBLE);
					coursewareRadio.setChecked(true);
					loadCourses(5);
					listAdapter.setGroups(downloadManagers);
				} else {
					coursewareRadio.setChecked(false);
				}
				int groupCount = listAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					listView.expandGroup(i);
				}
				return;
			}
		}
	}

	public void deselectAll() {
		for (int i = 0; i < downloadManagers.size(); i++) {
			for (Scorm s : downloadManagers.get(i).getmScorms()) {
				s.setFlag(false);
			}
		}
	}

	public void openSingleVideo(Scorm scrom, Course course) {
		Intent intent = new Intent(activity, SingleVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("scrom", scrom);
		bundle.putSerializable("course", course);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void selectAll() {
		for (int i = 0; i < downloadManagers.size(); i++) {
			for (Scorm s : downloadManagers.get(i).getmScorms()) {
				s.setFlag(true);
			}
		}
	}

	/**
	 * Opens the course only if data.xml exists in its folder. Otherwise the item's download is
	 * cancelled and its record deleted, and the list is not reloaded here.
	 */
	public void openStudyCourse(Scorm scrom, Course course) {
		String path = MyApplication.getCourseDir(
				course.getCourse_no(), scrom.getSco_url().split("/")[0]);
		boolean isFileExists = fileExists(path + "/data.xml");
		Intent intent = new Intent(activity, StudyCourseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", course);
		bundle.putSerializable("scrom", scrom);
		intent.putExtras(bundle);
		if (isFileExists) {
			startActivity(intent);
		} else {
			cancelDownload(scrom);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_back_img:
			finish();
			break;
		case R.id.topbar_edit:
			if (courseRadio.isChecked()) {
				if (!editMode) {
					editMode = true;
					// Tabs are locked while editing so the list being selected from cannot be
					// swapped out.
					courseRadio.setEnabled(false);
					coursewareRadio.setEnabled(false);
					editButton.setText(R.string.completed);
					deleteButton.setVisibility(View.VISIBLE);
					selectAllButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.GONE);
					startButton.setVisibility(View.GONE);
					deselectAll();
					listAdapter.setEditMode(editMode);
				} else {
					editMode = false;
					courseRadio.setEnabled(true);
					coursewareRadio.setEnabled(true);
					editButton.setText(R.string.edit);
					deleteButton.setVisibility(View.GONE);
					selectAllButton.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
					startButton.setVisibility(View.VISIBLE);
					deselectAll();
					listAdapter.setEditMode(editMode);
				}
			} else {
				if (!editMode) {
					editMode = true;
					courseRadio.setEnabled(false);
					coursewareRadio.setEnabled(false);
					editButton.setText(R.string.completed);
					// On the courseware tab the bottom bar exists only for editing, so it is shown
					// on entry and hidden on exit.
					bottomBar.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					selectAllButton.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.GONE);
					startButton.setVisibility(View.GONE);
					deselectAll();
					listAdapter.setEditMode(editMode);
				} else {
					editMode = false;
					courseRadio.setEnabled(true);
					coursewareRadio.setEnabled(true);
					editButton.setText(R.string.edit);
					bottomBar.setVisibility(View.GONE);
					deselectAll();
					listAdapter.setEditMode(editMode);
				}
			}

			break;
		case R.id.btn_download_star:
			if (apiClient.isNetworkAvailable()) {
				if (downloadManagers.size() > 0) {
					downloadManager.resumeAllDownloads();
				}
			} else {
				DialogUtils.showResToast(this, R.string.network_none, 0);
			}
			listAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_delete_all:
			if (!allSelected) {
				selectAllButton.setText(R.string.cancel_select_all);
				selectAll();
				listAdapter.setGroups(downloadManagers);
				allSelected = true;
			} else {
				selectAllButton.setText(R.string.select_all);
				deselectAll();
				allSelected = false;
				listAdapter.setGroups(downloadManagers);
			}
			break;
		case R.id.btn_delete_clear:
			// Cancels every running download listed in the download records before clearing them,
			// so no handler keeps writing for a record that is gone.
			if (dataManager.hasDownloadCourses()) {
				List<Download_Course> course = dataManager.findAllDownloads();
				for (int i = 0; i < course.size(); i++) {
					String task_id = course.get(i).getCourse_sco_id();
					HttpHandler<File> handler = CourseDownloader.handlers
							.get(task_id);
					if (handler != null) {
						handler.cancel();
					}
				}
				dataManager.clearDownloadCourses();
				// reloaded at once: a redraw of the old rows would read records that are gone
				refreshHandler.dispatchMessage(refreshHandler.obtainMessage(100));
			}
			break;
		case R.id.btn_delete:
			List<Scorm> scroms = new ArrayList<Scorm>();
			for (int i = 0; i < listAdapter.groups.size(); i++) {
				for (Scorm s : listAdapter.groups.get(i).getmScorms()) {
					if (s.getFlag()) {
						scroms.add(s);
					}
				}
			}
			// The confirmation is shown only if at least one item is checked.
			if (scroms.size() > 0) {
				showDeleteConfirm();
			} else {
				DialogUtils
						.showTextToast(
								activity,
								"\u8bf7\u9009\u62e9\u5220\u9664\u8bfe\u7a0b\uff01",
								0);
			}
			break;
		}
	}

	public void showDeleteConfirm() {
		// Not cancelable, so only the two buttons close the dialog. Deletion runs after the dialog
		// is dismissed.
		new AlertDialog.Builder(activity).setMessage("确定删除已选下载！")
				.setCancelable(false)
				.setPositiveButton(activity.getResources()
						.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								deleteSelected();
							}
						})
				.setNegativeButton(activity.getResources().

						getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers the same handler under both slots so that either one can trigger a refresh.
		app.setHandler(refreshHandler, 0);
		app.setHandler(refreshHandler, 1);
		if (courseRadio.isChecked()) {
			loadCourses(0);
		} else {
			loadCourses(5);
			updateStorageInfo();
		}

		// A new adapter is built on every start, so returning to this screen reloads the list from
		// the data store.
		listAdapter = new DownloadManagerAdapter(this, downloadManagers, layoutInflater);
		listView.setAdapter(listAdapter);
		int groupCount = listAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, which keeps every group expanded.
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				List<DownloadManager> groups;
				if ((!editMode) && (coursewareRadio.isChecked())) {
					Course course = listAdapter.groups.get(groupPosition).getmCourse();
					int type = course.getCourseware_type();
					Scorm scrom = listAdapter.groups.get(groupPosition).getmScorms()
							.get(childPosition);
					// 按课件类型打开
					switch (type) {
					// Types 1 and 7 both open the single-video player. Unlisted types do nothing.
					case 1:
						openSingleVideo(scrom, course);
						break;
					case 5:
						openWebVideo(scrom, course);
						break;
					case 3:
						openStudyCourse(scrom, course);
						break;
					case 2:
						openPdf(scrom, course.getCourse_no());
						break;
					case 7:
						openSingleVideo(scrom, course);
						break;
					default:
						break;
					}
				}

				// Editing ignores the course type and only toggles the row's checkbox, mirroring
				// it into the item's flag.
				if (editMode) {
					CheckBox cb = (CheckBox) view
							.findViewById(R.id.checkbox_download_manager_scorm);
					cb.toggle();
					listAdapter.groups.get(groupPosition).getmScorms()
							.get(childPosition).setFlag(cb.isChecked());
					groupPosition = 0;
					int total_s = 0;
					int sel = 0;
					groups = listAdapter.groups;
					for (; groupPosition < groups.size(); groupPosition++) {
						for (Scorm sc : groups.get(groupPosition)
								.getmScorms()) {
							total_s += 1;
							if (sc.getFlag()) {
								sel += 1;
							}
						}
					}
					// The select-all label shows "cancel" only when every item in every group is
					// checked.
					if (total_s > sel) {
						allSelected = false;
						selectAllButton.setText(R.string.select_all);
					} else {
						allSelected = true;
						selectAllButton.setText(R.string.cancel_select_all);
					}
				}
				return true;
			}
		});
	}

	protected void onStop() {
		super.onStop();
		// Pending records are uploaded in the background when leaving the screen, and only when
		// online.
		if ((apiClient.isNetworkAvailable())
				&& (dataManager.findScormsWithSession().size() > 0)) {
			new SyncTask().execute(new String[0]);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
