/*
 * Shows teacher cards with an avatar sized from the screen width, a name, a short duty title and,
 * in display mode 1, a teacher-type badge. In mode 1 at most 12 teachers are shown. Avatar URLs
 * have their file name percent-encoded before loading through the shared BitmapUtils. A null entry
 * in the list leaves an empty but space-keeping cell.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import app.util.BitmapLoader;
import app.util.FileUtils;
import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TeacherAdapter extends BaseAdapter
{
    private Context         context;
    private LayoutInflater  inflater;
    private List<Teacher>   teachers;
    private BitmapUtils     imageLoader;
    private int             displayMode;

    public TeacherAdapter(Context context, List<Teacher> teachers, int displayMode)
    {
        this.context = context;
        this.teachers = teachers;
        this.displayMode = displayMode;
        inflater = (LayoutInflater)this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = BitmapLoader.getBitmapUtils(this.context);
    }

    public void setTeachers(List<Teacher> teachers)
    {
        this.teachers = teachers;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        if (null != teachers)
        {
            // Display mode 1 caps the count at 12, so later teachers are never bound; other modes
            // show the whole list.
            if (displayMode == 1 && teachers.size() > 12)
            {
                return 12;
            }
            else
            {
                return teachers.size();
            }
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View contentView = null;
        TeacherHolder holder;
        if (convertView != null)
        {
            contentView = convertView;
            holder = (TeacherHolder)contentView.getTag();
        }
        else
        {
            contentView = inflater.inflate(R.layout.item_teacher, null);
            holder = new TeacherHolder();
            holder.avatar = (ImageView)contentView.findViewById(R.id.avatar);
            holder.name = (TextView)contentView.findViewById(R.id.name);
            holder.title = (TextView)contentView.findViewById(R.id.title);
            holder.typeIcon = (ImageView)contentView.findViewById(R.id.type);
            contentView.setTag(holder);
        }

        Teacher teacher = this.teachers.get(position);

        // The avatar is a third of the screen width less 10, and its height is four thirds of that
        // width less 24; a 1080-pixel screen gives 350 by 434 after truncation.
        int width = MyApplication.getScreenWidth() / 3 - 10;
        int height = (width - 24) * 4 / 3;
        android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
            height);
        holder.avatar.setLayoutParams(layoutParams);

        if (teacher != null)
        {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            String url = "http://www.course-portal.example/tm" + teacher.getAvatar();
            try
            {
                // Only the part returned by FileUtils.getFileName is encoded, and URLEncoder
                // writes spaces as '+', which is then turned into %20; "my photo.jpg" becomes
                // "my%20photo.jpg". The '+' replacement runs over the whole URL.
                String encodeName = URLEncoder.encode(FileUtils.getFileName(url), "UTF-8");
                String resultUrl = url.replace(FileUtils.getFileName(url), encodeName).replace("+",
                    "%20");
                // Placeholders are set on the shared loader before each display, so the
                // head-teacher image shows while loading or on failure.
                imageLoader.configDefaultLoadFailedImage(R.drawable.placeholder_img_headteacher);
                imageLoader.configDefaultLoadingImage(R.drawable.placeholder_img_headteacher);
                imageLoader.display(holder.avatar, resultUrl);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            holder.name.setText(teacher.getTeacher_name());
            holder.title.setText(teacher.getDuty_title_short());
            if (displayMode == 1)
            {
                // 显示老师的类型
                if (position == 0 || position == 3 || position == 6 || position == 9)
                {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    // The type text is compared with four localized strings, each mapped to its
                    // own badge drawable.
                    if (teacher.getTeacher_type().equals(
                        context.getResources().getString(R.string.specialist)))
                    {
                        holder.typeIcon.setImageResource(R.drawable.teachertype_zj);
                    }
                    else if (teacher.getTeacher_type().equals(
                        context.getResources().getString(R.string.headteacher)))
                    {
                        holder.typeIcon.setImageResource(R.drawable.teachertype_xzcb);
                    }
                    else if (teacher.getTeacher_type().equals(
                        context.getResources().getString(R.string.professor)))
                    {
                        holder.typeIcon.setImageResource(R.drawable.teachertype_jsgb);
                    }
                    else if (teacher.getTeacher_type().equals(
                        context.getResources().getString(R.string.guestteacher)))
                    {
                        holder.typeIcon.setImageResource(R.drawable.teachertype_kjjs);
                    }
                }
                else
                {
                    holder.typeIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
        else
        {
            // A null teacher keeps the cell's space but shows nothing, so the grid stays aligned.
            holder.typeIcon.setVisibility(View.INVISIBLE);
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.INVISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
        }

        return contentView;
    }

    class TeacherHolder
    {
        ImageView avatar;
        TextView  name;
        TextView  title;
        ImageView typeIcon;
    }
}
