/*
 * Shows the header badge for a teacher category, choosing one of four drawables by comparing
 * teacher_type with four string resources.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.view.View;
import android.widget.ImageView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;

import java.util.List;

class RecommendRecyTitleHolder extends RecommendRecyHolder {

    private ImageView imageView;

    public RecommendRecyTitleHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.img);
        // Only the image takes clicks, because the adapter attaches its listener to clickitemView.
        clickitemView = imageView;
    }

    @Override
    public void iniLayout(List<Teacher> list, int position) {
        Teacher teacher = list.get(position);
        // Visibility is reset first because a reused holder may have been hidden for an earlier
        // unmatched type.
        imageView.setVisibility(View.VISIBLE);
        if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.nosocomial))) {//院内
            imageView.setImageResource(R.drawable.btn_teacher3);
        } else if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.lobby))) {//履职
            imageView.setImageResource(R.drawable.btn_teacher2);
        } else if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.abroad))) {//省外
            imageView.setImageResource(R.drawable.btn_teacher1);
        } else if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.guowaimingshi))) {//国外名师
            imageView.setImageResource(R.drawable.btn_teacher4);
        } else {
            // A type that matches none of the four strings leaves an invisible badge that still
            // takes up its space.
            imageView.setVisibility(View.INVISIBLE);
        }
    }
}
