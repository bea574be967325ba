/*
 * Binds DownCourse items to rows that show a course image, name, lecturer, colored counts, an
 * upload time, a badge for recent uploads and, for some lists, a progress bar. Each bind queries
 * MyDbHelper for the elective count and progress, and loads the image through a shared BitmapUtils
 * from a path appended to HttpUrls.HTTP. courseType and rType, fixed at construction, and visflag,
 * toggled by setVisflag, decide which parts appear. Delete taps are passed by position to a
 * DeleteConfirmListener, and the static dateDiff supplies the day gap behind the badge.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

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

import com.callerix.cloudclassroom_hubeizzb.HttpUrls;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.db.MyDbHelper;
import com.callerix.cloudclassroom_hubeizzb.tools.DateUtil;
import com.callerix.cloudclassroom_hubeizzb.tools.NetWorkUtil;
import listener.DeleteConfirmListener;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.util.BitmapLoader;

public class CourseListAdapter extends BaseAdapter {
    private Context ctx;
    public List<DownCourse> list;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private MyDbHelper dbHelper;
    private NetWorkUtil netWorkUtil;
    /**
     * Read in getView: a value of 5 or above, other than 9, hides the progress bar.
     */
    private int courseType;
    private DeleteConfirmListener mOnDeleteListioner;
    /**
     * Decides only checkbox visibility; the checked state always comes from each item's flag.
     */
    private boolean visflag = false;
    public Boolean mClick = false;
    /**
     * Stays -1 unless the four-argument constructor sets it; only the value 0 changes getView,
     * making the progress bar depend on isUserCourseHaveBixiu.
     */
    private int rType = -1;
    private int currentYear;

    /**
     * Fetches the inflater and the database, network and bitmap helpers once, so getView reuses
     * them for every row.
     */
    public CourseListAdapter(Context c, List<DownCourse> list, int courseType) {
        ctx = c;
        this.list = list;
        this.courseType = courseType;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtils = BitmapLoader.getBitmapUtils(ctx);
        dbHelper = MyDbHelper.getInstance(ctx);
        netWorkUtil = NetWorkUtil.getInstance(ctx);
    }

    /**
     * 删除列表监听
     *
     * @param mOnDeleteListioner1
     */
    public void setOnDeleteListioner(DeleteConfirmListener mOnDeleteListioner1) {
        // Only one listener is held; a later call replaces it, and while it is null delete taps do
        // nothing.
        mOnDeleteListioner = mOnDeleteListioner1;
    }

    public CourseListAdapter(Context c, List<DownCourse> list, int courseType,
                             int type) {
        this(c, list, courseType);
        this.rType = type;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setYear(int year) {
        this.currentYear = year;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course, null);
            holder = new ViewHolder();
            holder.course_name = (TextView) convertView
                    .findViewById(R.id.course_name);
            holder.tv_lecturer = (TextView) convertView
                    .findViewById(R.id.tv_lecturer);
            holder.tv_lecturer_introduction = (TextView) convertView
                    .findViewById(R.id.tv_lecturer_introduction);
            holder.tv_lecturer_period = (TextView) convertView
                    .findViewById(R.id.tv_lecturer_period);
            holder.tv_lecturer_xueshi = (TextView) convertView
                    .findViewById(R.id.tv_lecturer_xueshi);
            holder.iv_coursebg = (ImageView) convertView
                    .findViewById(R.id.iv_coursebg);
            holder.tv_elective_count = (TextView) convertView
                    .findViewById(R.id.tv_elective_count);
            holder.ll_bottom = (RelativeLayout) convertView.findViewById(R.id.ll_bottom);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.delete_action);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
            holder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.course_time = (TextView) convertView.findViewById(R.id.course_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Alternates row colors by the low bit of position, so position 2 gets white and 3 gets
        // gray1; it is set on every bind because rows are recycled.
        convertView.setBackgroundResource(((position & 1) == 0) ? R.color.white
                : R.color.gray1);
        // Built per bind so it captures this call's final position; setting it on tv_delete each
        // time keeps a recycled row from reporting the index it had before.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnDeleteListioner != null) mOnDeleteListioner.onDeleteRequest(position);

            }
        };
        holder.checkBox.setChecked(list.get(position).getFlag());
        holder.checkBox.setVisibility(View.VISIBLE);
        // The VISIBLE set just above is always overridden here, so visflag alone decides.
        if (visflag) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.tv_delete.setOnClickListener(mOnClickListener);
        DownCourse mCourse = list.get(position);
        holder.ll_bottom.setVisibility(View.GONE);

        // Integer math divides before multiplying: a 1080-pixel screen gives 1080 / 5 * 2 = 432
        // wide and 432 * 252 / 326 = 333 high, keeping roughly a 326:252 shape.
        int imgWidth = (MyApplication.getScreenWidth() / 5 * 2);
        int imgHeight = imgWidth * 252 / 326;
        // Writes the empty string back into the item so a null time never prints, leaving just the
        // label; dateDiff then fails to parse it and returns -1, so no badge appears.
        if (TextUtils.isEmpty(mCourse.getCreate_time()))
            mCourse.setCreate_time("");
        holder.course_time.setText("上传：" + mCourse.getCreate_time());
        holder.iv_coursebg.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

        // Set on the shared BitmapUtils before every display, so all rows get the same placeholder
        // and failure image.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);

        String imageUrl = list.get(position).getLogo2();
        bitmapUtils.display(holder.iv_coursebg,
                HttpUrls.HTTP + imageUrl);
        // Read from the database on every bind, so scrolling queries it again for each row shown.
        int elective_count = dbHelper.getElectiveCount(mCourse.getId());
        holder.course_name.setText(mCourse.getCourse_name());
        holder.tv_lecturer.setText(String.format(ctx.getResources().getString(
                R.string.tv_lecturer), mCourse.getLecturer()));
        String str0=String.format(ctx.getResources().getString(
                R.string.tv_elective_count), elective_count + "");
        // Colors only the number: indexOf finds the first place its text appears in the formatted
        // string, so for the text "count 12" the start is 6, the end is 8, and the span covers
        // that range.
        int start0=str0.indexOf(String.valueOf(elective_count));
        int end0=start0+String.valueOf(elective_count).length();
        SpannableStringBuilder style0=new SpannableStringBuilder(str0);
        style0.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)),start0,end0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_elective_count.setText(style0);
        holder.tv_lecturer_introduction.setText(mCourse.getLecturer_introduction());
        String xueshi = String.format(ctx.getResources().getString(
                R.string.tv_lecturer_xueshi), mCourse.getCredit());
        // The same number highlighting as the elective count, applied to the credit here and to
        // the period below.
        int xueshi_start = xueshi.indexOf(String.valueOf(mCourse.getCredit()));
        int xueshi_end = xueshi_start + String.valueOf(mCourse.getCredit()).length();
        SpannableStringBuilder xueshi_style = new SpannableStringBuilder(
                xueshi);
        xueshi_style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), xueshi_start, xueshi_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_lecturer_xueshi.setText(xueshi_style);

        String str = String.format(ctx.getResources().getString(
                R.string.tv_lecturer_period), mCourse.getPeriod());
        int start = str.indexOf(String.valueOf(mCourse.getPeriod()));
        int end = start + String.valueOf(mCourse.getPeriod()).length();
        SpannableStringBuilder style = new SpannableStringBuilder(
                str);
        style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_lecturer_period.setText(style);
        // dateDiff returns an absolute day count, or -1 when either date fails to parse; the badge
        // shows for 0 to 30 days, so -1 has to be excluded explicitly.
        int dateDiff = dateDiff(mCourse.getCreate_time(), DateUtil.getdate());
        if (dateDiff != -1 && dateDiff <= 30) {
            holder.iv_type.setVisibility(View.VISIBLE);
            holder.iv_type.setImageResource(R.drawable.ico_new);
        } else {
            holder.iv_type.setVisibility(View.GONE);
        }

        // Hides progress when courseType is 5 or more but not 9, or when the courseware type is 2;
        // otherwise progress is read from the database, so 45.7 sets the bar to 45 of 100 and the
        // text to "45.7%".
        if ((courseType >= 5 && courseType != 9) || mCourse.getCourseware_type() == 2) {
            holder.ll_bottom.setVisibility(View.GONE);
        } else {
            holder.ll_bottom.setVisibility(View.VISIBLE);
            double getprogressBar = dbHelper.getprogressBar(mCourse.getId(), mCourse);
            holder.progressBar1.setMax(100);
            holder.progressBar1.setProgress((int) getprogressBar);
            holder.tv_progress.setText(getprogressBar + "%");
        }

        // With rType 0 the isUserCourseHaveBixiu result replaces the visibility chosen above, in
        // either direction.
        if (rType == 0) {
            if (dbHelper.isUserCourseHaveBixiu(mCourse.getId())) {
                holder.ll_bottom.setVisibility(View.VISIBLE);
            } else {
                holder.ll_bottom.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void setList(List<DownCourse> list1) {
        this.list = list1;
        notifyDataSetChanged();
    }

    public void setVisflag(Boolean visflag1) {
        this.visflag = visflag1;
        notifyDataSetChanged();
    }

    /**
     * Parses both strings as yyyy-MM-dd, divides the millisecond gap by 86,400,000, truncates and
     * takes the absolute value, so argument order does not matter and a 36-hour gap gives 1. parse
     * ignores text after the date, while null or unparsable input is caught and returns -1.
     */
    public static int dateDiff(String startTime, String endTime) {
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        int day = -1;
        try {
            Date date = myFormatter.parse(startTime);
            Date mydate = myFormatter.parse(endTime);
            day = (int) Math.abs((mydate.getTime() - date.getTime())
                    / (60 * 60 * 24 * 1000L));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    /** the row's views (app.adapter.ItemHolder is the same holder under the new names) */
    static class ViewHolder {
        TextView course_name, tv_lecturer, tv_lecturer_introduction, tv_lecturer_period, tv_lecturer_xueshi,
                tv_elective_count, tv_delete, tv_progress, course_time;
        ImageView iv_coursebg, iv_type;
        RelativeLayout ll_bottom;
        ProgressBar progressBar1;
        CheckBox checkBox;
    }
}
