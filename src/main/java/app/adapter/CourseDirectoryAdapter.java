/*
 * Drives an expandable course directory. Each Directory is a group that carries its own Scorm, and
 * its Scorm list, if any, supplies the children. Each constructor sets one of two host screens and
 * leaves the other null. A click on a row dismisses that host's popup and goes through
 * confirmAndPlay, which may ask first or refuse based on network state. selectScorm then hands the
 * Scorm to the host and records the selection. Rows are highlighted by comparing each Scorm's
 * course_sco_id with selectedScoId, which setSelectedScoId can change from outside.
 */
package app.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.SingleVideoActivity;

import app.data.LearningDatabase;
import app.util.DialogUtils;
import app.util.IndexFormatter;
import app.util.ServerClient;
import app.widget.MessageDialog.MessageDialogBuilder;

import java.util.List;

public class CourseDirectoryAdapter extends BaseExpandableListAdapter {

	private List<Directory> directories;
	private LayoutInflater inflater;
	private ServerClient settings;
	 
	/**
	 * selectedGroup starts at 0 and selectedChild at -1. A child value of -1 marks a selection of
	 * the group itself, as group clicks pass.
	 */
	private int selectedGroup = 0, selectedChild = -1;
	private LearningDatabase courseManager;
	private String selectedScoId;
	private int coursewareType;
	private Activity activity;
	private SingleVideoActivity videoActivity = null;
	private CourseDetailOneActivity courseActivity =null;

	/**
	 * Used from the course detail screen. videoActivity stays null, so selectScorm and the click
	 * handlers route to courseActivity.
	 */
	public CourseDirectoryAdapter(CourseDetailOneActivity courseActivity,Activity activity,
			LayoutInflater inflater, List<Directory> directories,
			String selectedScoId) {
		this.activity = activity;
		this.inflater = inflater;
		this.directories = directories;
		this.courseActivity = courseActivity;
		this.selectedScoId = selectedScoId;
		this.courseManager = LearningDatabase.getInstance(activity);
		this.settings = ServerClient.getInstance(activity);

		// Starts on the first child only when the first group has children. A null child list
		// counts as no children.
		if (directories.size() > 0 && directories.get(0).getmScorms() != null
				&& directories.get(0).getmScorms().size() > 0) {
			selectedChild = 0;
		}
	}
	
	/**
	 * Used from the video screen. courseActivity stays null, so every host call goes to
	 * videoActivity. The rule for starting on the first child is the same as in the other
	 * constructor.
	 */
	public CourseDirectoryAdapter(SingleVideoActivity videoActivity,Activity activity,
			LayoutInflater inflater, List<Directory> directories,
			String selectedScoId) {
		this.activity = activity;
		this.inflater = inflater;
		this.directories = directories;
		this.videoActivity = videoActivity;
		this.selectedScoId = selectedScoId;
		this.courseManager = LearningDatabase.getInstance(activity);
		this.settings = ServerClient.getInstance(activity);

		if (directories.size() > 0 && directories.get(0).getmScorms() != null
				&& directories.get(0).getmScorms().size() > 0) {
			selectedChild = 0;
		}
	}
	
	
	/**
	 * Returns true only for a list that exists and is empty. A null list returns false, so
	 * getGroupView attaches no click handler to a group whose child list is null.
	 */
	public boolean isEmptyList(List<Scorm> scorms) {
		if (scorms != null && scorms.size() == 0){
			return true;
		}	else {
			return false;
		}
	}
	
	/**
	 * Plays at once when the content is already downloaded. Otherwise, network type 2 asks first
	 * and plays only on the positive button. Type 1 plays without asking. Any other type shows a
	 * network-unavailable toast and leaves the selection unchanged.
	 */
	public void confirmAndPlay(boolean downloaded, final int group,
			final int child, final Scorm scorm) {
		if (downloaded) {
			selectScorm(group, child, scorm);
		} else {
			if (settings.getNetworkType() == 2) {
				
				MessageDialogBuilder builder = new MessageDialogBuilder(activity);

				builder.setTitle(R.string.confirm_download_title);
				builder.setMessage(R.string.confirm_download_message_content);
				builder.setPositiveButton(R.string.confirm_download_message_continue, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						selectScorm(group, child, scorm);
					}
				});

				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
			} else if (settings.getNetworkType() == 1) {
				selectScorm(group, child, scorm);
			} else {
				DialogUtils.showResToast(activity,
						R.string.network_unavailable, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Hands the Scorm to whichever host was set, checking the course screen first. It then stores
	 * the group and child and redraws so the rows rebind. A child of -1 means the group itself was
	 * chosen.
	 */
	public void selectScorm(int group, int child, Scorm scorm) {
		if(courseActivity!=null){
			courseActivity.playScorm(scorm);
		}else{
			videoActivity.loadScorm(scorm);
		}
		this.selectedGroup = group;
		this.selectedChild = child;
		this.notifyDataSetChanged();
	}

	/**
	 * Redraws right away, so the highlight moves to rows whose course_sco_id equals the new id. A
	 * null or empty id clears every highlight.
	 */
	public void setSelectedScoId(String selectedScoId) {
		this.selectedScoId = selectedScoId;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return directories.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not reused, so every bind gets a
		// fresh click listener.
		View v = inflater.inflate(R.layout.adapter_directory_row_three, null);
		LinearLayout iContent = (LinearLayout) v.findViewById(R.id.content);
		TextView tvTitle = (TextView) v.findViewById(R.id.title);
		TextView thitle = (TextView) v.findViewById(R.id.ntitle);
		final Scorm scorm = (Scorm) getChild(groupPosition, childPosition);
		// getActiveCourse must return a course for this Scorm's course id, because the result is
		// dereferenced at once.
		coursewareType = courseManager.getActiveCourse(scorm.getCourse_id())
				.getCourseware_type();
		tvTitle.setText(scorm.getSco_name());
		// The number shown is parsed from the Scorm URL: the part before the first slash, minus
		// its first three characters. That remainder must be a decimal integer. For a URL starting
		// "abc12/" this shows 12, and the round trip through Integer drops leading zeros, so
		// "abc07/" shows 7.
		int c = new Integer(scorm.getSco_url().split("/")[0].substring(3));
		thitle.setText(Integer.valueOf(c).toString());

		// Highlights only the row whose course_sco_id matches selectedScoId. The emptiness check
		// comes first, so a null selection is never passed to equals.
		if (TextUtils.isEmpty(selectedScoId)
				|| !scorm.getCourse_sco_id().equals(selectedScoId)) {
			thitle.setTextColor(activity.getResources().getColor(R.color.course_detail_txt_title));
			tvTitle.setTextColor(activity.getResources().getColor(R.color.course_detail_txt_title));
		} else {
			tvTitle.setTextColor(activity.getResources().getColor(R.color.brown_not_pressed_dark));
			thitle.setTextColor(activity.getResources().getColor(R.color.brown_not_pressed_dark));
		}
		

		iContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Download state is read at click time, not at bind time, so a download that
				// finished after the row was drawn still counts.
				boolean downloaded = courseManager
						.isCourseDownloaded(scorm.getCourse_sco_id());
				if(courseActivity!=null){
					// The popup of the host in use is dismissed before playing, so that host must
					// have created it by the time a row is clicked.
					courseActivity.directoryPopup.dismiss();
				}else{
					videoActivity.popupWindow.dismiss();
				}
				confirmAndPlay(downloaded, groupPosition, childPosition, scorm);

			}
		});

		return v;
	}

	@Override

	public int getChildrenCount(int groupPosition) {
		// A group with a null Scorm list reports no children, matching the constructors' rule for
		// the starting selection.
		List<Scorm> list = directories.get(groupPosition).getmScorms();
		if (list != null)
			return list.size();
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return directories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return directories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.adapter_directory_group_parent_three, null);

		TextView tvTitle = (TextView) v.findViewById(R.id.title);
		TextView tvNumber = (TextView) v.findViewById(R.id.number);
		LinearLayout iContent = (LinearLayout) v.findViewById(R.id.content);
		// The group row shows the Directory's own Scorm, which must not be null, numbered from 1
		// through IndexFormatter.
		final Scorm scorm = directories.get(groupPosition).getmScorm();
		tvTitle.setText(scorm.getSco_name());
		tvNumber.setText(IndexFormatter.format(groupPosition + 1));

		if (TextUtils.isEmpty(selectedScoId)
				|| !scorm.getCourse_sco_id().equals(selectedScoId)) {
			tvNumber.setTextColor(activity.getResources().getColor(R.color.defaut_title));
			tvTitle.setTextColor(activity.getResources().getColor(R.color.defaut_title));
		} else {
			tvTitle.setTextColor(activity.getResources().getColor(R.color.brown_not_pressed_dark));
			tvNumber.setTextColor(activity.getResources().getColor(R.color.brown_not_pressed_dark));
		}

		List<Scorm> scormList = directories.get(groupPosition).getmScorms();
		boolean emptyList = isEmptyList(scormList);

		// Only groups without children play their own scorm when clicked
		if (emptyList) {
			iContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean downloaded = courseManager
							.isCourseDownloaded(scorm.getCourse_sco_id());
					if(courseActivity!=null){
						courseActivity.directoryPopup.dismiss();
					}else{
						videoActivity.popupWindow.dismiss();
					}
					// Passes child -1 so the stored selection points at the group itself.
					confirmAndPlay(downloaded, groupPosition, -1, scorm);
				}
			});
		}

		return v;
	}

	/**
	 * Ids are plain positions, so they change whenever the directory list changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {

		return true;
	}

}
