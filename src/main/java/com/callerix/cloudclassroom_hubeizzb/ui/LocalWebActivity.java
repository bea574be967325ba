package com.callerix.cloudclassroom_hubeizzb.ui;

/**
 * The exam and web page screen: LocalCelaWebActivity, which builds the exam address from class_id or
 * course_id when no url is given.
 */
public class LocalWebActivity extends LocalCelaWebActivity {
}
