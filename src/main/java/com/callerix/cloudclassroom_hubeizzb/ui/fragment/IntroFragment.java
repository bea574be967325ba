/*
 * Shows a course's introduction collapsed to five lines, with an arrow that expands it, along with
 * the lecturer's avatar, name and introduction. onCreateView fills the injected views from
 * MyApplication's current course and loads the avatar through bitmapUtils, URL-encoding the file
 * name found by lastSegment. onStart decides after layout whether the arrow is needed and wires
 * its click, which animates the text height. Each expand or collapse, and the first display, is
 * reported a little later to CourseDetailOneActivity as panel 1 with contentLayout's height, so
 * onCreateView must have bound the views before onStart runs.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IntroFragment extends BaseFragment {

	@ViewInject(android.support.design.R.id.scrollView)
	ScrollView introScroll;
	@ViewInject(R.id.panel_intro_text)
	TextView courseIntroText;
	private ImageView expandButton;

	/**
	 * Number of lines the introduction shows when collapsed; it is also the threshold for showing
	 * the arrow.
	 */
	int collapsedLines = 5;
	int visibleLines=1;

	@ViewInject(R.id.lecturer_avatar)
	ImageView lecturerAvatar;
	@ViewInject(R.id.lecturer_name)
	TextView lecturerName;
	@ViewInject(R.id.lecture_intro_text)
	TextView introductionText;
	@ViewInject(R.id.intro_panel_content_layout)
	LinearLayout contentLayout;
	private CourseDetailOneActivity detailActivity;

	private Course course;
	private FragmentActivity fragmentActivity;

	private int courseIndex; // 课件的类型

	/**
	 * Returns the text after the last slash; for example, "/img/a b.png" gives "a b.png". split
	 * drops trailing empty parts, so "a/b/" gives "b", and a string with no slash gives "".
	 */
	public String lastSegment(String url) {
		String[] strs = url.split("/");
		return strs.length > 1 ? strs[strs.length - 1] : "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentActivity = getActivity();
		detailActivity = (CourseDetailOneActivity) getActivity();
		course = detailActivity.course;
		courseIndex = detailActivity.coursewareType;
		// inflater
		layoutInflater = (LayoutInflater) fragmentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.panel_intro, null);
		ViewUtils.inject(this, view);
		expandButton = (ImageView) view.findViewById(R.id.expand_button);
		course = MyApplication.getCurrentCourse();
		courseIntroText.setText(course.getCourse_introduction());
		// Starts collapsed: line height times five lines, for example 40 px × 5 = 200 px.
		courseIntroText.setHeight(courseIntroText.getLineHeight()*collapsedLines);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.tm_default_headimg);
		bitmapUtils.configDefaultLoadingImage(R.drawable.tm_default_headimg);
		try {
			String imgUrl = "http://www.classroom.example/tm"
					+ this.course.getLecturer_avatar();
			// Only the file name is encoded, so the slashes in the path stay as they are; "a
			// b.png" becomes "a+b.png". replace swaps every occurrence of the name in the URL.
			String oldPart = lastSegment(imgUrl);
			String newPart = URLEncoder.encode(oldPart, "UTF-8");
			String newUrl = imgUrl.replace(oldPart, newPart);
			bitmapUtils.display(lecturerAvatar, newUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		lecturerName.setText(course.getLecturer());
		introductionText.setText(course.getLecturer_introduction());
		introScroll.setOnTouchListener(new ScrollTouchListener());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The check is posted so it runs after the text has been laid out, when getLineCount
		// returns the real count.
		Handler handler=new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				int lines=courseIntroText.getLineCount();
				if(lines>collapsedLines){
					expandButton.setVisibility(View.VISIBLE);
				}else{
					expandButton.setVisibility(View.GONE);
				}
			}
		});
		expandButton.setOnClickListener(new View.OnClickListener() {

			// Each listener starts collapsed, and each click flips the state.
			boolean expanded;

			@Override
			public void onClick(View v) {
				expanded = !expanded;
				// Any running height animation is cleared first, so startHeight is the height the
				// text currently has.
				courseIntroText.clearAnimation();
				
				final int startHeight = courseIntroText.getHeight();
				final int distance;
				
				if (expanded) {
					int lineHeight = courseIntroText.getLineHeight();
					int lines = courseIntroText.getLineCount();
					// The full height is line height times line count; for example, 40 px × 8
					// lines = 320 px. From 200 px that gives a distance of 120 px.
					int targetHeight = lineHeight * lines;
					distance = targetHeight - startHeight;

					RotateAnimation rotateAnimation = new RotateAnimation(0.0f,
							180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(100);
					rotateAnimation.setFillAfter(true);
					expandButton.setBackgroundResource(R.drawable.up_arrow_2);
					visibleLines=1;
				} else {
					int targetHeight = courseIntroText.getLineHeight()
							* collapsedLines;
					distance = targetHeight - startHeight;
					RotateAnimation rotateAnimation = new RotateAnimation(
							180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF,
							0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(100);
					rotateAnimation.setFillAfter(true);
					expandButton
							.setBackgroundResource(R.drawable.down_arrow_2);
					visibleLines=5;
				}
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime,
							Transformation t) {
						// Height moves linearly from startHeight by distance; with the numbers
						// above, halfway through the animation it is 260 px.
						courseIntroText
								.setHeight((int) (startHeight + distance
										* interpolatedTime));
					}
				};
				animation.setDuration(100);
				courseIntroText.startAnimation(animation);
				// The new panel height is reported after 200 ms, once the 100 ms height animation
				// has finished.
				contentLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						detailActivity.onPanelHeightChanged(1, contentLayout.getHeight());
					}
				}, 200);
			}
		});
		// The first display reports contentLayout's height after 300 ms so the activity can size
		// panel 1.
		contentLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				detailActivity.onPanelHeightChanged(1, contentLayout.getHeight());
			}
		}, 300);
	}

	private class ScrollTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				int dbY = (int) event.getY();
				if (v.getScrollY() == 0) {
					if ((dbY - 0) > 10) {
						int index = courseIndex;
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				event.getY();
				break;
			}
			// Always returns false, so the ScrollView handles every touch itself.
			return false;
		}
	}
}
