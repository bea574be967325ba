/*
 * Handles taps in the navigation popup by switching the activity between two modes. Picking an
 * entry other than the one whose audio plays (currentNavIndex) pauses playback, hides the player
 * controls and shows that entry's child documents, loading the first one. Picking the playing
 * entry restores the player, the timed outline menu and playback. The child list and adapter built
 * here are kept in fields, so the ChildNavClickListener created for them reads the current ones.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.view.View;
import android.widget.AdapterView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseNavchild;

import app.adapter.CourseNavAdapter2;

import java.util.List;

class CourseNavClickListener implements AdapterView.OnItemClickListener {
	final StudyCourseActivity studyActivity;
	CourseNavAdapter2 childAdapter;
	List<CourseNavchild> childItems;

	CourseNavClickListener(StudyCourseActivity activity) {
		this.studyActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		studyActivity.navAdapter.setSelected(position);
		studyActivity.activeNavIndex = position;
		// Reset to 0 because the first child document is loaded below, so a later tap on row 0 is
		// ignored by ChildNavClickListener.
		studyActivity.selectedNavIndex = 0;
		if (studyActivity.currentNavIndex != position) {
			studyActivity.menuButton.setImageResource(R.drawable.sidebar_info_nav);
			studyActivity.menuButton.setClickable(false);
			studyActivity.menuButton.setVisibility(View.GONE);
			studyActivity.pdfFrame.setVisibility(View.INVISIBLE);
			studyActivity.pdfContainer.setVisibility(View.VISIBLE);
			studyActivity.controlPanel.setVisibility(View.GONE);
			String src = studyActivity.navItems.get(position).getList().get(0).getSrc();
			studyActivity.childMenuList.setVisibility(View.VISIBLE);
			studyActivity.loadPdfPage(src);
			// pauseAndShowMenu stores the position in milliseconds, and resumePlayback(1) in the
			// other branch seeks back to it when this entry is picked again.
			studyActivity.pauseAndShowMenu();
			childItems = studyActivity.navItems.get(position).getList();
			childAdapter = new CourseNavAdapter2(studyActivity, childItems);
			studyActivity.childMenuList.setAdapter(childAdapter);
			studyActivity.childMenuList.setOnItemClickListener(new ChildNavClickListener(this));
		} else {
			studyActivity.menuButton.setImageResource(R.drawable.sidebar_info);
			studyActivity.menuButton.setClickable(true);
			studyActivity.menuButton.setVisibility(View.VISIBLE);
			studyActivity.pdfFrame.setVisibility(View.VISIBLE);
			studyActivity.pdfContainer.setVisibility(View.GONE);
			studyActivity.controlPanel.setVisibility(View.VISIBLE);
			studyActivity.bottomBar.setVisibility(View.VISIBLE);
			studyActivity.sideBar.setVisibility(View.VISIBLE);
			studyActivity.showMenuList();
			studyActivity.menuExpandList.setAdapter(studyActivity.menuAdapter);
			studyActivity.resumePlayback(1);
		}
	}
}
