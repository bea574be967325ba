/*
 * Feeds a RecyclerView with a mixed list of Teacher entries: an entry named "title" acts as a
 * section header and every other entry is a teacher card. getItemViewType picks the kind for each
 * position, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder wires
 * the click and lets the holder fill itself from the list.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;

import java.util.List;

/**
 * <p>自定义RecyclerView的Adapter，Item的布局分为两种，参考{@link RecommendRecyTitleHolder},{@link RecommendRecyTeacherHolder}</>
 */
public class RecommendRecyAdapter extends RecyclerView.Adapter<RecommendRecyHolder> {

    private int spanCount;
    private List<Teacher> list;
    private int teacherCount;

    public RecommendRecyAdapter(int spanCount, int teacherCount, List<Teacher> teacher_list) {
        this.spanCount = spanCount;
        this.list = teacher_list;
        this.teacherCount = teacherCount;
    }

    private OnItemClickListenerx clickListener;

    public void setOnItemClickListener(OnItemClickListenerx onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    public interface OnItemClickListenerx {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final RecommendRecyHolder holder,final int position) {
        // clickitemView is the whole row for teacher holders but only the badge image for title
        // holders, so a header reacts only to taps on its image.
        holder.clickitemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called directly, so setOnItemClickListener must be called before
                // any bound item is clicked; the position passed is the one captured at bind time.
                clickListener.onItemClick(holder.itemView, position);
            }
        });
        holder.iniLayout(list, position);
    }

    @Override
    public RecommendRecyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the view type returned by getItemViewType
        int type = i;
        RecommendRecyHolder recommendRecyHolder = null;
        View view;
        // Type 1 (any name other than "title") gets the teacher card layout; type 0 gets the
        // header image layout.
        if (type == 1){
            view = View.inflate(viewGroup.getContext(), R.layout.teacher_item,null);
            recommendRecyHolder = new RecommendRecyTeacherHolder(view);
        }else {
            view = View.inflate(viewGroup.getContext(), R.layout.item_teacher_img,null);
            recommendRecyHolder = new RecommendRecyTitleHolder(view);
        }
        return recommendRecyHolder;
    }

    @Override
    public int getItemViewType(int position) {
        Teacher teacher = list.get(position);
        // Header rows are marked only by the literal name "title".
        if (teacher.getTeacher_name().equals("title")){
            return 0;
        }
        return 1;
    }
}
