/*
 * Shows a list of Course1 schedule entries, one row per course with its start and end time, name,
 * lecturer, location and an optional introduction. Rows are recycled through a ViewHolder kept as
 * each row's tag. setCourses swaps the whole list and redraws it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course1;

import java.util.List;

/**
 *  日程安排列表
 */

public class CourseScheduleAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, in which case getCount reports zero rows and the list stays empty.
     */
    private List<Course1> courses;


    public CourseScheduleAdapter(Context context, List<Course1> courses) {
        this.context = context;
        this.courses = courses;
    }


    /**
     * Keeps the caller's list by reference rather than copying it, then notifies the ListView so
     * every visible row is rebound.
     */
    public void setCourses(List<Course1> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (courses != null){
            return courses.size();
        }else {
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        return courses.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids shift whenever the list is replaced.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is nothing to recycle. Its six TextViews are looked up
        // once and stored in a ViewHolder set as the tag, so a reused row skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.schedule_list_item, null);

            holder = new ViewHolder();
            holder.startTimeView = (TextView) convertView.findViewById(R.id.text_startTime);
            holder.endTimeView = (TextView) convertView.findViewById(R.id.text_endTime);
            holder.courseNameView = (TextView) convertView.findViewById(R.id.text_course_name);
            holder.lecturerView = (TextView) convertView.findViewById(R.id.tv_lecturer);
            holder.introductionView = (TextView) convertView.findViewById(R.id.text_introduction);
            holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.startTimeView.setText(courses.get(position).getStartTime());
        holder.endTimeView.setText(courses.get(position).getEndTime());
        holder.courseNameView.setText(courses.get(position).getCourse_name());
        holder.lecturerView.setText(courses.get(position).getLecturer());
        holder.locationView.setText(courses.get(position).getLocation());
        // Alternates row colours by position: even rows such as 0 and 2 get activity_bg, and odd
        // rows such as 1 get list_row_bg.
        convertView.setBackgroundResource(position % 2 == 0 ? R.color.activity_bg : R.color.list_row_bg);
        //获取简介,如果有简介则显示，否则隐藏
        String introduction = courses.get(position).getIntroduction();
        // An empty introduction hides the view with GONE so it takes no space, and any other text
        // is shown. Because rows are recycled, both branches must set the visibility.
        if (!introduction.equals("")){
            holder.introductionView.setVisibility(View.VISIBLE);
            holder.introductionView.setText(introduction);
        } else{
            holder.introductionView.setVisibility(View.GONE);
        }
        //listview item背景颜色设置
        convertView.setBackgroundResource(position % 2 == 0 ? R.color.activity_bg : R.color.list_row_bg);
        return convertView;
    }

    /**
     * Holds the looked-up views of one inflated row and lives as that row's tag for as long as the
     * row is recycled.
     */
    class ViewHolder {
        TextView startTimeView;
        TextView endTimeView;
        TextView courseNameView;
        TextView lecturerView;
        TextView introductionView;
        TextView locationView;
    }
}
