package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

/**
 * The "mine" tab of MainActivity's tab host (tab_name_mine). The code gives it no content.
 */
public class MyTestFragment extends BaseFragment {
}
