package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

/**
 * Courseware 7's fourth page: the course's recommended books (books.xml), which RecommendBookFragment shows.
 */
public class WebFragment extends RecommendBookFragment {
}
