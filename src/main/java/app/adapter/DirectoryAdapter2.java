/*
 * Shows a course's directory as an expandable list for CourseDetailOneActivity. Each Directory is
 * a group titled by its own MiniRead, and its getmMiniReads() list gives the child rows. Both
 * views reuse item layouts that carry progress, size, start and delete widgets, but every one of
 * those widgets is hidden, leaving only a title and an index. Views are inflated fresh on every
 * call rather than recycled, and children cannot be selected.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.MiniRead;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;

import app.util.IndexFormatter;

import java.util.List;

public class DirectoryAdapter2 extends BaseExpandableListAdapter {

	private List<Directory> directories;
	/**
	 * Serves as the Context for inflation and for the resources used to color group titles.
	 */
	private CourseDetailOneActivity activity;

	public DirectoryAdapter2(CourseDetailOneActivity activity, List<Directory> directories) {
		super();
		this.activity = activity;
		this.directories = directories;
	}

	@Override
	public Object getChild(int i, int j) {
		return directories.get(i).getmMiniReads().get(j);
	}

	@Override
	public long getChildId(int i, int j) {
		return j;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// convertView is ignored, so each bind builds a new row. Any change to the item layout's
		// ids must be matched by the lookups below.
		final View childView2 = View.inflate(activity, R.layout.course_directory_item, null);
		
		TextView titleText = (TextView) childView2.findViewById(R.id.name_TextView);
		TextView indexText = (TextView) childView2.findViewById(R.id.index);
               FrameLayout rProgressBar = (FrameLayout) childView2.findViewById(R.id.others);
               RoundProgressBar bar = (RoundProgressBar) childView2.findViewById(R.id.roundprogress);
               ImageView imageView = (ImageView) childView2.findViewById(R.id.progress);
               ImageView deleteImageView = (ImageView) childView2.findViewById(R.id.deleteImage);
               TextView startText = (TextView) childView2.findViewById(R.id.start);
               TextView sizeText = (TextView) childView2.findViewById(R.id.size);
               sizeText.setVisibility(View.GONE);
		MiniRead miniRead = (MiniRead) this.getChild(groupPosition, childPosition);
		// Hides the progress ring, start label, size label and delete icon so the row shows only
		// its title and number.
		rProgressBar.setVisibility(View.GONE);
		startText.setVisibility(View.GONE);
		sizeText.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		deleteImageView.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);
		
		if (miniRead != null) {
			titleText.setText(miniRead.getSco_name());
			// Child numbers are 1-based within their group: the first child shows 1 and the third
			// shows 3.
			indexText.setText("" + (childPosition + 1));
		}

		return childView2;
	}

	@Override
	public int getChildrenCount(int j) {
		// The list from getmMiniReads() must be non-null for every group, as its size is taken
		// directly and getChild indexes the same list.
		return directories.get(j).getmMiniReads().size();
	}

	@Override
	public Object getGroup(int i) {
		return directories.get(i);
	}

	@Override
	public int getGroupCount() {
		return directories.size();
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		View groupView = View.inflate(activity, R.layout.course_directory_item2, null);

		TextView titleText = (TextView) groupView.findViewById(R.id.name_TextView);
		TextView indexText = (TextView) groupView.findViewById(R.id.index);
		 FrameLayout rProgressBar = (FrameLayout) groupView.findViewById(R.id.others);
                RoundProgressBar bar = (RoundProgressBar) groupView.findViewById(R.id.roundprogress);
                ImageView imageView = (ImageView) groupView.findViewById(R.id.progress);
                ImageView deleteImageView = (ImageView) groupView.findViewById(R.id.deleteImage);
                TextView startText = (TextView) groupView.findViewById(R.id.start);
                
                TextView sizeText = (TextView) groupView.findViewById(R.id.size);
                sizeText.setVisibility(View.GONE);
                TextView groupIndexText = (TextView) groupView.findViewById(R.id.group_index);

		rProgressBar.setVisibility(View.GONE);
		startText.setVisibility(View.GONE);
		sizeText.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		deleteImageView.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);

		Directory directory = directories.get(groupPosition);
		MiniRead miniRead = directory.getmMiniRead();
		directories.get(groupPosition).getmMiniReads();

		// Groups are numbered from 1, so group position 0 passes 1 to IndexFormatter.format.
		groupIndexText.setText(IndexFormatter.format(groupPosition + 1));

		// The group title comes from the Directory's single MiniRead, which therefore must be set
		// for every group.
		titleText.setText(miniRead.getSco_name());
		titleText.setTextColor(activity.getResources().getColor(R.color.course_directory_group_title));

		// The layout around the hidden widgets is collapsed as well, so it takes no space in the
		// group row.
		FrameLayout other = (FrameLayout) groupView.findViewById(R.id.othersLayout);
		other.setVisibility(FrameLayout.GONE);

		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not declared stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int i, int j) {
		return false;
	}

}
