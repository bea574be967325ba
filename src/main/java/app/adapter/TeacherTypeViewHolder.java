/*
 * Binds a teacher-type badge for a row view, using context and icon from TeacherViewHolderBase.
 * The constructor finds the badge view and also stores it as the base class's icon. bind compares
 * the teacher's type with four localized strings to pick a drawable.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;

import java.util.List;

class TeacherTypeViewHolder extends TeacherViewHolderBase
{
    private ImageView typeIcon;

    public TeacherTypeViewHolder(View convertView)
    {
        super(convertView);
        typeIcon = (ImageView)convertView.findViewById(R.id.type_icon);
        // Points the inherited icon field at the same badge view, so code in the base class acts
        // on this ImageView.
        icon = typeIcon;
    }

    @Override
    public void bind(List<Teacher> teachers, int position)
    {
        // 显示老师的类型
        Teacher teacher = teachers.get(position);
        // Made visible first because a recycled row may have been hidden; only the final else
        // hides it again.
        typeIcon.setVisibility(View.VISIBLE);
        if (teacher.getTeacher_type().equals(context.getResources().getString(R.string.specialist)))
        {
            typeIcon.setImageResource(R.drawable.teachertype_zj);
        }
        else if (teacher.getTeacher_type().equals(
            context.getResources().getString(R.string.headteacher)))
        {
            typeIcon.setImageResource(R.drawable.teachertype_xzcb);
        }
        else if (teacher.getTeacher_type().equals(
            context.getResources().getString(R.string.professor)))
        {
            typeIcon.setImageResource(R.drawable.teachertype_jsgb);
        }
        else if (teacher.getTeacher_type().equals(
            context.getResources().getString(R.string.guestteacher)))
        {
            typeIcon.setImageResource(R.drawable.teachertype_kjjs);
        }
        else
        {
            // Any type that matches none of the four strings hides the badge but keeps its space.
            typeIcon.setVisibility(View.INVISIBLE);
        }
    }
}
