/*
 * Binds a list of downloaded or elective courses to rows showing a cover image, name, lecturer,
 * elective count, credit, period, upload time, a "new" badge and, for some list types, a progress
 * bar. Counts and progress come from the LearningDatabase singleton; cover images load through the
 * shared BitmapUtils. Callers swap data with setCourses and toggle checkboxes with setEditMode,
 * and both trigger a redraw. Taps on a row's count text are passed to the registered
 * DeleteConfirmListener with the row position. The type and mode constructor arguments decide
 * which rows show a progress bar.
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import app.data.LearningDatabase;
import listener.DeleteConfirmListener;
import app.util.BitmapLoader;
import app.util.DateUtils;
import app.util.ServerClient;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DownCourseAdapter extends BaseAdapter
{
    private Context               context;
    private LayoutInflater        inflater;
    public List<DownCourse>       courses;
    private BitmapUtils           imageLoader;
    private ServerClient          teacherConfig;
    private LearningDatabase courseStore;
    /**
     * When true, every row shows its selection checkbox; when false the checkbox is removed from
     * layout.
     */
    private boolean               editMode = false;
    public Boolean                selectAll = false;
    private int                   type;
    /**
     * Stays -1 with the three-argument constructor, so the mode-0 progress block in getView is
     * skipped unless 0 is passed explicitly.
     */
    private int                  mode =-1;
    /**
     * Receives onDeleteRequest(position) when a row's count text is tapped; null means taps are
     * ignored.
     */
    private DeleteConfirmListener listener;

    public DownCourseAdapter(Context context, List<DownCourse> courses, int type)
    {
        this.context = context;
        this.courses = courses;
        this.type = type;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = BitmapLoader.getBitmapUtils(this.context);
        courseStore = LearningDatabase.getInstance(this.context);
        teacherConfig = ServerClient.getInstance(this.context);
    }
    /**
     * Same setup as the three-argument constructor, and also records mode, where 0 limits progress
     * display to assigned courses.
     */
    public DownCourseAdapter(Context context, List<DownCourse> courses, int type,int mode)
    {
        this.context = context;
        this.courses = courses;
        this.type = type;
        this.mode=mode;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = BitmapLoader.getBitmapUtils(this.context);
        courseStore = LearningDatabase.getInstance(this.context);
        teacherConfig = ServerClient.getInstance(this.context);
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(DeleteConfirmListener listener)
    {
        this.listener = listener;
    }

    public void setDeleteListener(DeleteConfirmListener listener)
    {
        // Both setters store the same single listener, so a later call to either replaces the
        // earlier one.
        setListener(listener);
    }

    /*
     * 计算两个日期之间相差的天数
     */
    public static int daysBetween(String sDate1, String sDate2)
    {
        // Both strings must be "yyyy-MM-dd"; parsing ignores the time of day, so only whole-day
        // differences are measured.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1;
        try
        {
            date1 = dateFormat.parse(sDate1);
            Date date2 = dateFormat.parse(sDate2);
            long diff = date2.getTime() - date1.getTime();
            // The absolute difference is used, so order doesn't matter: two dates 45 days apart
            // give 45 either way, and the division truncates any partial day.
            long day = Math.abs(diff) / (24 * 60 * 60 * 1000);
            return (int)day;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // -1 signals a parse failure such as an empty string, and callers must test for it before
        // using the value.
        return -1;
    }

    public void setCourses(List<DownCourse> courses)
    {
        this.courses = courses;
        this.notifyDataSetChanged();
    }

    public void setEditMode(Boolean editMode)
    {
        // Takes effect on the next getView pass, which notifyDataSetChanged forces for all visible
        // rows.
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list shows an empty list rather than failing; getItem and getView still assume a
        // non-null list.
        return (null != courses) ? courses.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View contentView;
        ItemHolder holder;
        // Recycled rows reuse the ItemHolder stored in the tag, so every view state set below must
        // be reset on each bind or old values leak into new rows.
        if (convertView != null)
        {
            contentView = convertView;
            holder = (ItemHolder)convertView.getTag();
        }
        else
        {
            contentView = inflater.inflate(R.layout.item_down_course, null);

            holder = new ItemHolder();
            holder.nameText = (TextView)contentView.findViewById(R.id.course_name);
            holder.indexText = (TextView)contentView.findViewById(R.id.index);
            holder.scoreText = (TextView)contentView.findViewById(R.id.score);
            holder.timeText = (TextView)contentView.findViewById(R.id.time);
            holder.descText = (TextView)contentView.findViewById(R.id.desc);
            holder.coverImage = (ImageView)contentView.findViewById(R.id.cover);
            holder.statusText = (TextView)contentView.findViewById(R.id.status);
            holder.containerLayout = (RelativeLayout)contentView.findViewById(R.id.download_statu);
            holder.countText = (TextView)contentView.findViewById(R.id.count);
            holder.iconImage = (ImageView)contentView.findViewById(R.id.icon_new);
            holder.sizeText = (TextView)contentView.findViewById(R.id.size);
            holder.progressBar = (ProgressBar)contentView.findViewById(R.id.progress);
            holder.selectBox = (CheckBox)contentView.findViewById(R.id.item_check);
            holder.lengthText = (TextView)contentView.findViewById(R.id.length);
            contentView.setTag(holder);
        }

        // Even positions get the transparent selector and odd positions the other one, giving
        // alternating row backgrounds.
        if ((position & 1) == 0)
        {
            contentView.setBackgroundResource(R.color.list_item_transparent_selector);
        }
        else
        {
            contentView.setBackgroundResource(R.color.list_item_selector);
        }

        // The anonymous listener captures the final position, so each bind attaches a fresh
        // listener that reports the current row.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (DownCourseAdapter.this.listener != null)
                {
                    DownCourseAdapter.this.listener.onDeleteRequest(position);
                }
            }
        };
        // The checkbox reflects the course's flag, so selection state lives in the data and
        // survives row recycling.
        holder.selectBox.setChecked(courses.get(position).getFlag());

        holder.selectBox.setVisibility(View.VISIBLE);
        if (editMode)
        {
            holder.selectBox.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.selectBox.setVisibility(View.GONE);
        }

        holder.countText.setOnClickListener(listener);

        DownCourse course = (DownCourse)courses.get(position);

        // Hidden first so a recycled row loses its progress bar when neither the type branch nor
        // the mode branch below shows it.
        holder.containerLayout.setVisibility(View.GONE);
        // The width is two fifths of MyApplication.getScreenWidth(), and the height is 252/326 of the width.
        // For example, 1000 gives 400 by 309 after integer truncation.
        int width = (MyApplication.getScreenWidth() / 5) * 2;
        int height = width * 252 / 326;
        // TextUtils.isEmpty is true for null as well as "", so a null time is replaced by "" and
        // the label never shows the word null.
        if (TextUtils.isEmpty(course.getCreate_time()))
        {
            course.setCreate_time("");
        }
        holder.lengthText.setText("上传：" + course.getCreate_time());
        holder.coverImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // The placeholders are set on the shared loader before each display call, so this image
        // uses the horizontal placeholder while loading and on failure.
        imageLoader.configDefaultLoadFailedImage(R.drawable.placeholder_img_uploading_horizontal);
        imageLoader.configDefaultLoadingImage(R.drawable.placeholder_img_uploading_horizontal);
        String url = courses.get(position).getLogo2() ;
        imageLoader.display(holder.coverImage,"http://www.course-portal.example/tm" + url);
        // Read from the local database for each bind, so a long list queries the store once per
        // visible row.
        int electiveCount = courseStore.getElectiveCount(course.getId());

        holder.nameText.setText(course.getCourse_name());
        holder.indexText.setText(String.format(context.getResources().getString(R.string.index),
            course.getLecturer()));
        String format = String.format(
            context.getResources().getString(R.string.peoplecount), "" + electiveCount);
        // The number is found by its first occurrence in the formatted text and coloured green;
        // for example, if 12 first appears at index 3, the span covers indexes 3 to 5.
        int indexOf = format.indexOf(String.valueOf(electiveCount));
        int length = String.valueOf(electiveCount).length();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(format);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(
            R.color.green));
        spannableString.setSpan(colorSpan, indexOf, indexOf + length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.statusText.setText(spannableString);
        holder.scoreText.setText(course.getLecturer_introduction());
        // Credit and period below use the same first-occurrence colouring as the elective count.
        String format2 = String.format(
            context.getResources().getString(R.string.course_credit), "" + course.getCredit());
        int indexOf2 = format2.indexOf(String.valueOf(course.getCredit()));
        int length2 = String.valueOf(course.getCredit()).length();
        SpannableStringBuilder spannableString2 = new SpannableStringBuilder(format2);
        spannableString2.setSpan(new ForegroundColorSpan(context.getResources().getColor(
            R.color.green)), indexOf2, indexOf2 + length2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.descText.setText(spannableString2);
        String format3 = String.format(
            context.getResources().getString(R.string.course_period), "" + course.getPeriod());
        int indexOf3 = format3.indexOf(String.valueOf(course.getPeriod()));
        int length3 = String.valueOf(course.getPeriod()).length();
        SpannableStringBuilder spannableString3 = new SpannableStringBuilder(format3);
        spannableString3.setSpan(new ForegroundColorSpan(context.getResources().getColor(
            R.color.green)), indexOf3, indexOf3 + length3,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.timeText.setText(spannableString3);
        //*******************判断是否是新添加的---**************************************************
        int intervalDays = daysBetween(course.getCreate_time(),DateUtils.getCurrentDate());
        // 判断是是30天添加的
        if (intervalDays != -1 && intervalDays <= 30)
        {
            // intervalDays is -1 for an empty or unparsable create time, which hides the badge;
            // any date within 30 days of today, before or after, shows it.
            holder.iconImage.setVisibility(View.VISIBLE);
            holder.iconImage.setImageResource(R.drawable.icon_new_lable);
        }
        else
        {
            holder.iconImage.setVisibility(View.GONE);
        }

        // Only types below 5 or equal to 9 can show progress, and courseware type 2 never does.
        if (type < 5 || type == 9)
        {
                if (course.getCourseware_type() == 2)
                {
                    holder.containerLayout.setVisibility(View.GONE);
                }
                else
                {
                    holder.containerLayout.setVisibility(View.VISIBLE);
                    // The bar takes the truncated integer while the label shows the full double,
                    // so 45.6 gives a bar at 45 and the text "45.6%".
                    double calculateCourseProgress = courseStore.calculateCourseProgress(
                        course.getId(), course);
                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress((int)calculateCourseProgress);
                    holder.sizeText.setText(calculateCourseProgress + "%");
                }
        }

        // Runs after the type branch, so with mode 0 the assigned-course check decides visibility
        // and overrides the result above.
        if(mode==0){
            if(!courseStore.isAssignedCourse(course.getId())){
                holder.containerLayout.setVisibility(View.GONE);
            }else{
                holder.containerLayout.setVisibility(View.VISIBLE);
                double assignedProgress = courseStore.calculateCourseProgress(
                    course.getId(), course);
                holder.progressBar.setMax(100);
                holder.progressBar.setProgress((int)assignedProgress);
                holder.sizeText.setText(assignedProgress + "%");
            }
        }
        return contentView;
    }
}
