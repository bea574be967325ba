/*
 * Handles taps in the child document list shown for a navigation entry that is not the playing
 * one: a tap on a row other than the selected one records it in the activity, highlights it and
 * loads that row's PDF. It reads the list and adapter that CourseNavClickListener installed last.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.view.View;
import android.widget.AdapterView;

class ChildNavClickListener implements AdapterView.OnItemClickListener {
    final CourseNavClickListener courseListener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (courseListener.studyActivity.selectedNavIndex != position) {
            courseListener.studyActivity.selectedNavIndex = position;
            courseListener.childAdapter.setSelectedPosition(position);
            String src = courseListener.childItems.get(position).getSrc();
            courseListener.studyActivity.loadPdfPage(src);
        }
    }

    ChildNavClickListener(CourseNavClickListener courseListener) {
        this.courseListener = courseListener;
    }
}
