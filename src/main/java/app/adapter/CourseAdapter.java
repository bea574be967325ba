package app.adapter;

import android.content.Context;

import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;

import java.util.List;

/**
 * The course list adapter of the course lists, class page, search and catalogue: DownCourseAdapter.
 */
public class CourseAdapter extends DownCourseAdapter {

    public CourseAdapter(Context context, List<DownCourse> courses, int type) {
        super(context, courses, type);
    }

    public CourseAdapter(Context context, List<DownCourse> courses, int type, int mode) {
        super(context, courses, type, mode);
    }
}
