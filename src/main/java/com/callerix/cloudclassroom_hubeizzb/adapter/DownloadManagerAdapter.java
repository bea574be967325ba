/*
 * Backs the expandable download list. Each group is a DownloadManager entry whose course supplies
 * the header, and each child is one of its Scorm items with a type icon, a download button and an
 * edit-mode checkbox. Child rows read the item's stored status from MyDbHelper. A status of 5
 * shows the size on disk; any other status wires the button to DownloadListener. DownloadListener
 * moves the stored status on or, through DownMP, starts a download via DownloadCourseManager.
 * DownloadButtonStatus is given each child's widgets so download progress can reach them, and
 * refreshList and refreshisEdit replace the data or the mode and redraw.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.DownloadManager;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.db.MyDbHelper;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadButtonStatus;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseService;
import com.callerix.cloudclassroom_hubeizzb.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.DownloadManagerActivity;
import app.widget.MessageDialog;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.DialogUtils;
import app.util.FileUtils;

/***
 * 课程下载
 */
public class DownloadManagerAdapter extends BaseExpandableListAdapter {

	/**
	 * Replaced wholesale by refreshList. Every element needs a non-null course, and its Scorm list
	 * is null-checked only in getChildrenCount.
	 */
	public List<DownloadManager> list = new ArrayList<DownloadManager>();
	private DownloadManagerActivity ctx;
	private LayoutInflater inflater;
	/**
	 * Edit mode: when true, each child row shows its checkbox, otherwise the checkbox is hidden;
	 * changed through refreshisEdit.
	 */
	private boolean isEdit = false;
	private DownloadCourseManager downloadManager;
	private DownloadButtonStatus buttonStatus;
	private NetWorkUtil netWorkUtil;
	private MyDbHelper dbHelper;
	private Animation operatingAnim;
	private String courseNo;

	public DownloadManagerAdapter(DownloadManagerActivity ctx,
			List<DownloadManager> list, LayoutInflater mInflater) {
		this.ctx = ctx;
		this.list = list;
		this.inflater = mInflater;
		this.isEdit = false;
		buttonStatus = new DownloadButtonStatus(ctx);
		// Loaded once and given a linear interpolator so it runs at a constant rate.
		operatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		dbHelper = MyDbHelper.getInstance(ctx);
		netWorkUtil = NetWorkUtil.getInstance(ctx);
		// Manager obtained from DownloadCourseService; DownloadListener and DownMP both start or
		// update downloads through it.
		downloadManager = DownloadCourseService.getDownloadManager(ctx);

	}

	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getmScorms().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so the widgets
		// registered with DownloadButtonStatus below belong to the row just built.
		convertView = inflater.inflate(R.layout.item_download_childs, null);
		RelativeLayout rl_item = (RelativeLayout) convertView
				.findViewById(R.id.rl_item);
		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.checkBox);
		TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
		LinearLayout ll_View = (LinearLayout) convertView
				.findViewById(R.id.ll_View);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		View rl_right = (View) convertView.findViewById(R.id.rl_right);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		final RoundProgressBar rPb = (RoundProgressBar) convertView
				.findViewById(R.id.rpb);
		final ImageView pb = (ImageView) convertView.findViewById(R.id.pb);
		final ImageView iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
		final TextView tv_status = (TextView) convertView
				.findViewById(R.id.tv_status);
		final Scorm scorm = list.get(groupPosition).getmScorms()
				.get(childPosition);
		final Course course = list.get(groupPosition).getmCourse();
		// Courseware types 1, 3 and 7 get the mp3 icon when the item id ends in "_mp3" or the type
		// is 3, and the mp4 icon otherwise; type 2 gets the PDF icon; other types keep the
		// layout's image.
		switch (course.getCourseware_type()) {
		case 7:
		case 1:
		case 3:
			if(scorm.getCourse_sco_id().endsWith("_mp3") || course.getCourseware_type() == 3 ){
				iv.setImageResource(R.drawable.icon_mp3);
			}else{
				iv.setImageResource(R.drawable.icon_mp4);
			}
			break;
		case 2:
			iv.setImageResource(R.drawable.icon_pdf);
			break;
		}
		tv_name.setText(scorm.getSco_name());
		// Shows the first path segment of the item URL without its first three characters, e.g.
		// "abc12/index.html" gives "12"; the segment needs at least three characters or substring
		// throws.
		tv_num.setText(scorm.getSco_url().split("/")[0].substring(3));
		// Sets the button from the item's current state, then registers this row's widgets under
		// the item id so later download updates reach them.
		buttonStatus.setButtonStatus(scorm.getCourse_sco_id(), iv_down, rPb, pb, tv_status);
		buttonStatus.putViewToMap(scorm.getCourse_sco_id(), rPb, iv_down,
				tv_size, pb, tv_status);
		checkBox.setChecked(scorm.getFlag());
		checkBox.setVisibility(View.VISIBLE);
		if (isEdit) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// The stored record decides the row: status 5 shows the size on disk and attaches no click
		// handler, while any other status hides the size and makes the right-hand area clickable.
		final Download_Course getDownloadPath = dbHelper
				.GetDownloadPath(scorm.getCourse_sco_id());
		int statu = getDownloadPath.getStatus();
		if (statu == 5) {
			iv_down.setImageResource(R.drawable.download_play);
			tv_status.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			rPb.setVisibility(View.GONE);
			tv_size.setVisibility(View.VISIBLE);
			// 文件大小
			long folderSize = 0;
			// Type 7 items are measured as the single path stored in the record; other types as
			// the whole directory built from the course number and the first URL segment.
			if (course.getCourseware_type() == 7) {
				folderSize = FileUtils.getFileSize(new File(
						getDownloadPath.getPath()));
			} else {
				folderSize = FileUtils.getDirectorySize(new File(MyApplication
						.getCoursePathDir(course.getCourse_no(), scorm
								.getSco_url().split("/")[0])));
			}
			tv_size.setText(FileUtils.formatFileSize(folderSize));
		} else {
			tv_size.setVisibility(View.GONE);
			// courseNo is recorded at click time.
			rl_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					courseNo = course.getCourse_no();
					DownloadListener(scorm, iv_down, pb, rPb, tv_status);
				}
			});
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Null-safe, unlike getChild and getChildView, which the list only reaches when this count
		// is positive.
		List<Scorm> list2 = list.get(groupPosition).getmScorms();
		return (list2 != null) ? list2.size() : 0;
	}

	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	public int getGroupCount() {
		return list.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_download_group, null);
		RelativeLayout rl_item = (RelativeLayout) convertView
				.findViewById(R.id.rl_item);
		TextView Name = (TextView) convertView.findViewById(R.id.tv_name);
		final Course groupCourse = list.get(groupPosition).getmCourse();
		Name.setText(groupCourse.getCourse_name());

		rl_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, CourseDetailOneActivity.class);
				// Reads the group from the list at click time rather than using groupCourse, so it
				// follows the list as it stands when tapped.
				intent.putExtra("course_id", list.get(groupPosition).getmCourse().getId());
				ctx.startActivity(intent);
			}
		});

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Adopts the caller's list instead of copying it, then redraws.
	 */
	public void refreshList(List<DownloadManager> mList) {
		list = mList;
		notifyDataSetChanged();
	}

	public void refreshisEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	public void DownloadListener(Scorm mScrom, ImageView iv_down,
			ImageView pb, RoundProgressBar rPb, TextView tv_status) {

		// Acts on the status stored in the database, not on what the row shows: 5 does nothing, 2
		// cancels and removes the download, 3 cancels and stores 4, 7 stores 4, 1 stores 6, and
		// any other value starts a download through DownMP.
		int status = dbHelper.DownloadStatus(mScrom.getCourse_sco_id());
		if (status != 5) {
			if (status == 2) {
				HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
						.get(mScrom.getCourse_sco_id());
				// The record is deleted only if a live handler was found for this item.
				if (handler != null) {
					handler.cancel();
					dbHelper.deleteCourseSco(mScrom.getCourse_sco_id());
				}
				// Then message 100 carrying the item id goes to the handler MyApplication holds
				// for that id, if there is one.
				if (MyApplication.getHandler(mScrom.getCourse_sco_id()) != null) {
					Message message = new Message();
					message.what = 100;
					message.obj = mScrom.getCourse_sco_id();
					MyApplication.getHandler(mScrom.getCourse_sco_id())
							.sendMessage(message);
				}
			} else if (status == 2 || status == 3) {
				HttpHandler<File> handler = DownloadCourseManager.downloadHandlers
						.get(mScrom.getCourse_sco_id());
				if (handler != null) {
					handler.cancel();
					dbHelper.updateDownloadCourseStatus(
							mScrom.getCourse_sco_id(),
							4);
				}
				// The view status and the onNewDownLoad call happen whether or not a handler was
				// cancelled.
				downloadManager.setViewStatus(mScrom.getCourse_sco_id(),
						4);
				downloadManager.onNewDownLoad();
			} else if (status == 7) {
				dbHelper.updateDownloadCourseStatus(mScrom.getCourse_sco_id(),
						4);
				// Only the icon and text change here; the progress widgets keep their current
				// state.
				iv_down.setImageResource(R.drawable.download_pause);
				tv_status.setText(R.string.download_pause);
			} else if (status == 1) {
				dbHelper.updateDownloadCourseStatus(mScrom.getCourse_sco_id(),
						6);
				iv_down.setImageResource(R.drawable.download_pause);
				tv_status.setText(R.string.download_pause);
			} else {
				DownMP(mScrom.getCourse_sco_id());
			}
		}
	}

	public void deletedownload(final Scorm mScorm) {
		// Asks for confirmation first; cancelling only closes the dialog and leaves the record and
		// files alone.
		new AlertDialog.Builder(ctx).setMessage("删除该下载内容")
				.setCancelable(false)
				.setPositiveButton(ctx.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The course is looked up by item id in the database rather than
								// taken from the list.
								Course course = dbHelper.getCourseD(mScorm
										.getCourse_sco_id());
								if (course.getCourseware_type() == 7) {
									// The stored path must be read before deleteCourseSco removes
									// the record it comes from.
									Download_Course d = dbHelper
											.GetDownloadPath(mScorm
													.getCourse_sco_id());
									dbHelper.deleteCourseSco(mScorm
											.getCourse_sco_id());
									FileUtils.deleteRecursive(new File(d.getPath()));
								} else {
									dbHelper.deleteCourseSco(mScorm
											.getCourse_sco_id());
									// This uses the course number of the course that owns
									// mScorm.
									FileUtils.deleteRecursive(new File(MyApplication
											.getCoursePathDir(course.getCourse_no(), mScorm
													.getSco_url().split("/")[0])));
								}
								// Redraws the list and has the activity refresh its storage
								// figures once the files are removed.
								notifyDataSetChanged();
								((DownloadManagerActivity) ctx).updateStorageInfo();
							}
						})
				.setNegativeButton(
						ctx.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	public void DownMP(final String course_sco_id) {
		// isMPNetwork is called again for each comparison: 1 downloads at once; 2 asks first and,
		// on confirm, sets MyApplication's GPRS flag before downloading; any other value shows the
		// network-not-available toast.
		if (netWorkUtil.isMPNetwork() == 1) {
			downloadManager.downloadCourse(course_sco_id);
		} else if (netWorkUtil.isMPNetwork() == 2) {
			MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(ctx);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_down);
			builder.setPositiveButton(R.string.Customdialog_rightDown,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MyApplication.setIsGPRS(true);
							downloadManager.downloadCourse(course_sco_id);
						}
					});
			builder.setNegativeButton(R.string.Customdialog_left,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			DialogUtils.showResToast(ctx, R.string.network_not_available, 0);
		}
	}
}
