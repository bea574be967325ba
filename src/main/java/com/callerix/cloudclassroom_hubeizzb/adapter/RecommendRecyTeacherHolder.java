/*
 * Fills a teacher card in the RecyclerView. The avatar is sized from the screen width and loaded
 * from a URL whose file name is percent-encoded, and the card shows the name and the short duty
 * title. A null entry hides every view, and a non-null one makes them all visible again, which
 * matters because holders are reused across positions.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.util.BitmapLoader;
import app.util.FileUtils;

class RecommendRecyTeacherHolder extends RecommendRecyHolder {
    private View view;

    private ImageView iv_avatar;
    private TextView tv_teacher_name;
    private TextView tv_total_course;
    private ImageView iv;
    private BitmapUtils bitmapUtils;

    public RecommendRecyTeacherHolder(View itemView) {
        super(itemView);
        view = itemView;
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
        tv_total_course = (TextView) view.findViewById(R.id.tv_total_course);
        iv = (ImageView) view.findViewById(R.id.iv);
        bitmapUtils = BitmapLoader.getBitmapUtils(ctx);
    }

    @Override
    public void iniLayout(List<Teacher> list, int position) {
        Teacher teacher = list.get(position);
        int w = MyApplication.getScreenWidth();
        // The width is a third of the screen width minus 10 px and the height is (width-24)*4/3: a
        // 1080 px screen gives 350 by 434.
        int width = w / 3 - 10;
        int height = (width - 24) * 4 / 3;
        iv_avatar.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        if (teacher != null) {
            String url = "http://www.classroom-portal.example/tm" + teacher.getAvatar();
            try {
                // encode only the file name part of the avatar url
                String fileName = FileUtils.getFileName(url);
                fileName = URLEncoder.encode(fileName, "UTF-8");
                // URLEncoder turns spaces into '+', so each '+' is swapped for %20: "a b.jpg"
                // becomes "a+b.jpg" and then "a%20b.jpg". This replace runs over the whole URL, so
                // any '+' before the file name also becomes %20.
                url = url.replace(FileUtils.getFileName(url), fileName).replace("+", "%20");
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
                bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
                bitmapUtils.display(iv_avatar, url);
            } catch (UnsupportedEncodingException e) {
                // If encoding fails the avatar is not loaded, but the text and visibility below
                // are still set.
                e.printStackTrace();
            }
            tv_teacher_name.setText(teacher.getTeacher_name());
            tv_total_course.setText(teacher.getDuty_title_short());
            iv.setVisibility(View.VISIBLE);
            iv_avatar.setVisibility(View.VISIBLE);
            tv_teacher_name.setVisibility(View.VISIBLE);
            tv_total_course.setVisibility(View.VISIBLE);

        } else {
            iv.setVisibility(View.INVISIBLE);
            iv_avatar.setVisibility(View.INVISIBLE);
            tv_teacher_name.setVisibility(View.INVISIBLE);
            tv_total_course.setVisibility(View.INVISIBLE);
        }
    }
}
