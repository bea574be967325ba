/*
 * Base holder for RecommendRecyAdapter rows: it keeps the context and the view that takes clicks,
 * and each subclass fills itself in iniLayout.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;

import java.util.List;

public abstract class RecommendRecyHolder extends RecyclerView.ViewHolder {

    public View clickitemView;
    protected Context ctx;

    public RecommendRecyHolder(View itemView) {
        super(itemView);
        this.ctx = itemView.getContext();
        clickitemView = itemView;
    }

     /**
      * Called on every bind with the full list and the bound position.
      */
     public abstract void iniLayout(List<Teacher> list, int position);
}
