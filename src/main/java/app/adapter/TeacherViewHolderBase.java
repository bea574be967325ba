/*
 * Adapts RecommendRecyHolder for subclasses. The constructor copies the superclass's ctx into
 * context once super has run, and iniLayout forwards its list and position to the abstract bind,
 * so subclasses implement bind instead of iniLayout.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.callerix.cloudclassroom_hubeizzb.adapter.RecommendRecyHolder;
import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;

import java.util.List;

/**
 * RecommendRecyHolder under the names TeacherTypeViewHolder uses: context for ctx, bind for iniLayout.
 */
abstract class TeacherViewHolderBase extends RecommendRecyHolder {
    protected Context context;
    protected ImageView icon;

    public TeacherViewHolderBase(View itemView) {
        super(itemView);
        context = ctx;
    }

    public abstract void bind(List<Teacher> teachers, int position);

    @Override
    public void iniLayout(List<Teacher> teachers, int position) {
        bind(teachers, position);
    }
}
