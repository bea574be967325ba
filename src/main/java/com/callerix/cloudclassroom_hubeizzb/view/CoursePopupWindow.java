/*
 * An activity whose click handler reads the clicked view's id and does nothing further with it.
 */
package com.callerix.cloudclassroom_hubeizzb.view;

import android.view.View;

import com.callerix.cloudclassroom_hubeizzb.ui.BaseActivity;

public class CoursePopupWindow extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
