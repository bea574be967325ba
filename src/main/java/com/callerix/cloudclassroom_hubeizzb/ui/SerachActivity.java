/*
 * Searches courses by keyword, course type, year or channel and lists the results, with a
 * full-screen filter popup that offers the year, type and channel choices. Every search goes
 * through searchCourses, which posts to one of four endpoints on a worker thread, saves the reply
 * to a shared cache file and refreshes the course adapter from that file. The popup's two channel
 * lists are filled by loadChannels, which fetches the top-level list and then chains a second call
 * for the sub list. onCreate must run initViews before initPopup, because the popup wires the
 * filter button found there. The year labels are set only after the popup exists. Tapping a course
 * opens its detail screen.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Channel1;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.view.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.DownCourseAdapter;
import app.adapter.ChannelAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SerachActivity extends BaseActivity implements View.OnClickListener {
    private ListView courseListView;
    private TextView backButton;
    private TextView filterButton;
    private SearchView searchView;
    private TextView typeButton0;
    private TextView typeButton1;
    private MyListView channelList;
    private MyListView subChannelList;
    private ChannelAdapter channelAdapter;
    private ChannelAdapter subChannelAdapter;
    private DownCourseAdapter courseAdapter;
    private ArrayList<Channel1> channels;
    private List<DownCourse> courses;
    private TextView yearButton0;
    private TextView yearButton1;
    private TextView yearButton2;
    private TextView yearButton3;
    private TextView yearButton4;
    private TextView yearButton5;
    private SimpleDateFormat dateFormat;
    /**
     * Current year from the device clock, used to label the six year buttons from this year back
     * five years.
     */
    private String yearText;
    private int currentYear;
    private LinearLayout searchLayout;
    /**
     * Cache file of the channel call in progress; loadChannels reassigns it, so the chained second
     * call points it at the sub-channel file.
     */
    private String channelCachePath;
    /**
     * A single cache file shared by all search types, so each search overwrites the previous
     * result.
     */
    private String courseCachePath;
    /**
     * Anchor under which the filter popup drops down.
     */
    private View titleView;
    private View popupView;
    /**
     * Endpoint chosen by searchCourses; because it is a field, a type outside "1" to "4" adds no
     * filter field and leaves the endpoint of the previous search.
     */
    private String searchUrl;
    private InputMethodManager inputMethodManager;
    boolean enabled = true;
    /**
     * Created by initPopup; many click handlers dismiss it, so initPopup must run before any of
     * them can fire.
     */
    PopupWindow popupWindow = null;

    // type: "1" course type, "2" year, "3" channel id, "4" keyword
    public void searchCourses(final String userId, final String type, final String value) {
        // The dialog is shown on the calling thread before the worker starts, and both reply
        // callbacks dismiss it.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set on every call, so it always names the shared search file.
                courseCachePath = MyApplication.getCachePath() + "/reuire_mcourse.json";
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                // Each type adds its own body field and picks its endpoint; for example, type "3"
                // with value "15" posts channel_id=15 to the channel course endpoint.
                if (type.equals("1")) {
                    params.addBodyParameter("type", value);
                    searchUrl = "http://www.portal.example/tm/device/course!type.do";
                } else if (type.equals("2")) {
                    params.addBodyParameter("year", value);
                    searchUrl = "http://www.portal.example/tm/device/course!year.do";
                } else if (type.equals("3")) {
                    params.addBodyParameter("channel_id", value);
                    searchUrl = "http://www.portal.example/tm/device/channel!course.do";
                } else if (type.equals("4")) {
                    params.addBodyParameter("keyword", value);
                    searchUrl = "http://www.portal.example/tm/device/search.do";
                }
                params.addBodyParameter("signature", fetchServerTime());
                apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                        searchUrl, courseCachePath, params, new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> arg0) {
                                // Results are parsed from the file just written, not from the
                                // response object.
                                courses = dataParser.parseCourses(courseCachePath);
                                courseAdapter.setCourses(courses);
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                // A failed search keeps the courses already shown.
                                loadingDialog.dismiss();
                            }
                        });
            }
        }).start();
    }

    public void loadChannels(final String channelType) {
        // Type "1" is the top-level channel list and any other value the sub list; each list has
        // its own cache file, so both are kept.
        if (channelType.equals("1")) {
            channelCachePath = MyApplication.getCachePath() + "/1_channel.json";
        } else {
            channelCachePath = MyApplication.getCachePath() + "/2_channel.json";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("channel_type", channelType);
                params.addBodyParameter("signature", fetchServerTime());
                apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                        "http://www.portal.example/tm/device/channel.do", channelCachePath, params, new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> arg0) {
                                channels = dataParser.parseChannels(channelCachePath);
                                // After the top list is filled, the sub list is requested, so one
                                // call with "1" fills both lists in turn.
                                if (channelType.equals("1")) {
                                    channelAdapter.setChannels(SerachActivity.this, channels);
                                    loadChannels("2");
                                } else {
                                    subChannelAdapter.setChannels(SerachActivity.this, channels);
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                            }
                        });
            }
        }).start();
    }

    public void initPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; its buttons and lists live in the popup, not in the activity
        // layout, so they are looked up on popupView.
        popupView = inflater.inflate(R.layout.popup_filter, null);
        yearButton0 = (TextView) popupView.findViewById(R.id.btn_filter_year_0);
        yearButton1 = (TextView) popupView.findViewById(R.id.btn_filter_year_1);
        yearButton2 = (TextView) popupView.findViewById(R.id.btn_filter_year_2);
        yearButton3 = (TextView) popupView.findViewById(R.id.btn_filter_year_3);
        yearButton4 = (TextView) popupView.findViewById(R.id.btn_filter_year_4);
        yearButton5 = (TextView) popupView.findViewById(R.id.btn_filter_year_5);

        searchLayout = (LinearLayout) popupView.findViewById(R.id.ll_search_popup_layout);

        typeButton0 = (TextView) popupView.findViewById(R.id.btn_filter_type_0);
        typeButton1 = (TextView) popupView.findViewById(R.id.btn_filter_type_1);

        channelList = (MyListView) popupView.findViewById(R.id.search_channel_list);
        subChannelList = (MyListView) popupView.findViewById(R.id.search_sub_channel_list);

        yearButton0.setOnClickListener(this);
        yearButton1.setOnClickListener(this);
        yearButton2.setOnClickListener(this);
        yearButton3.setOnClickListener(this);
        yearButton4.setOnClickListener(this);
        yearButton5.setOnClickListener(this);

        typeButton0.setOnClickListener(this);
        typeButton1.setOnClickListener(this);
        // filterButton comes from initViews, which must already have run.
        filterButton.setOnClickListener(this);

        searchLayout.setFocusable(true);
        searchLayout.setFocusableInTouchMode(true);
        searchLayout.requestFocus();
        // Full-screen popup; it is made focusable right after construction so that it receives key
        // events such as back.
        popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, false);
        popupWindow.setFocusable(true);
        // An empty background drawable is set because a PopupWindow without one does not close on
        // outside touches or the back key on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the popup's root view closes it; returning false leaves the
                // event unconsumed.
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
                filterButton.setTextColor(Color.WHITE);
                return false;
            }
        });

        // Gray on the filter button marks an open popup, and every way of closing it restores
        // white here.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterButton.setTextColor(Color.WHITE);
            }
        });
    }

    public void initViews() {
        // Title view found by the support library's id, used only as the drop-down anchor.
        titleView = findViewById(android.support.v4.R.id.title);

        backButton = (TextView) findViewById(R.id.tv_search_back);
        filterButton = (TextView) findViewById(R.id.tv_search_filter);
        // Hidden at start; its click listener is set later in initPopup.
        filterButton.setVisibility(View.GONE);

        courseListView = (ListView) findViewById(R.id.lv_search);
        searchView = (SearchView) findViewById(R.id.sv_search);

        backButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Collapses the search field and finishes directly instead of calling super.onBackPressed.
        searchView.setFocusable(false);
        searchView.setIconified(true);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filter_year_0:
                // Each year button searches by its own label: with current year Y, button 0 sends
                // Y and button 5 sends Y-5. The popup is then closed and the filter button reset
                // to white.
                searchCourses(userId, "2", "" + yearButton0.getText());
                filterButton.setTextColor(Color.WHITE);
                yearButton0.setInputType(0);
                popupWindow.dismiss();
                break;
            case R.id.btn_filter_year_1:
                searchCourses(userId, "2", "" + yearButton1.getText());
                filterButton.setTextColor(Color.WHITE);
                yearButton1.setInputType(0);
                popupWindow.dismiss();
                break;
            case R.id.btn_filter_year_2:
                searchCourses(userId, "2", "" + yearButton2.getText());
                filterButton.setTextColor(Color.WHITE);
                yearButton2.setInputType(0);
                popupWindow.dismiss();
                break;
            case R.id.btn_filter_year_3:
                searchCourses(userId, "2", "" + yearButton3.getText());
                filterButton.setTextColor(Color.WHITE);
                yearButton3.setInputType(0);
                popupWindow.dismiss();
                break;
            case R.id.btn_filter_year_4:
                searchCourses(userId, "2", "" + yearButton4.getText());
                filterButton.setTextColor(Color.WHITE);
                yearButton4.setInputType(0);
                popupWindow.dismiss();
                break;
            case R.id.btn_filter_year_5:
                searchCourses(userId, "2", "" + yearButton5.getText());
                yearButton5.setInputType(0);
                filterButton.setTextColor(Color.WHITE);
                popupWindow.dismiss();
                break;
            // The two type buttons search by course type, button 0 with value "0" and button 1
            // with value "1".
            case R.id.btn_filter_type_0:
                searchCourses(userId, "1", "0");
                filterButton.setTextColor(Color.WHITE);
                typeButton0.setInputType(0);
                popupWindow.dismiss();
                break;
            case R.id.btn_filter_type_1:
                searchCourses(userId, "1", "1");
                filterButton.setTextColor(Color.WHITE);
                typeButton1.setInputType(0);
                popupWindow.dismiss();
                break;
            case R.id.tv_search_back:
                // While the popup is open, this button only closes it; otherwise the keyboard is
                // hidden and the screen finishes.
                if (popupWindow.isShowing()) {
                    filterButton.setTextColor(Color.WHITE);
                    popupWindow.dismiss();
                } else {
                    searchView.setFocusable(false);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    finish();
                }
                break;
            case R.id.tv_search_filter:
                // Channels are fetched again on every filter tap, whether the popup is opening or
                // closing.
                loadChannels("1");
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The animation style is set before the popup is shown, since PopupWindow applies
                // it at show time.
                popupWindow.setAnimationStyle(R.style.PopupAnimation);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    if (filterButton.getTextColors().equals(Color.GRAY)) {
                        filterButton.setTextColor(Color.WHITE);
                    }
                } else {
                    // Opens below the title view and turns the filter button gray until onDismiss
                    // resets it.
                    popupWindow.showAsDropDown(titleView);
                    filterButton.setTextColor(Color.GRAY);
                }
                break;
        }
        // Runs after every handled click and clears any typed query.
        searchView.setQuery("", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Keeps the keyboard down on entry, even though the search field is shown expanded later
        // in onCreate.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        // initPopup needs filterButton from initViews, and the year labels below need the buttons
        // that initPopup inflates.
        initPopup();
        dateFormat = new SimpleDateFormat("yyyy");
        yearText = dateFormat.format(new Date());
        currentYear = Integer.parseInt(yearText);
        // Labels run from the current year down to five years earlier.
        yearButton0.setText(currentYear + "");
        yearButton1.setText((currentYear - 1) + "");
        yearButton2.setText((currentYear - 2) + "");
        yearButton3.setText((currentYear - 3) + "");
        yearButton4.setText((currentYear - 4) + "");
        yearButton5.setText((currentYear - 5) + "");
        channelAdapter = new ChannelAdapter(this);
        subChannelAdapter = new ChannelAdapter(this);
        channelList.setAdapter(channelAdapter);
        // courses is still null here; the first call to searchCourses supplies a list.
        courseAdapter = new DownCourseAdapter(context, courses, 10);
        courseListView.setAdapter(courseAdapter);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                DownCourse course = (DownCourse) courseAdapter.getItem(position);
                Intent intent = new Intent(activity, CourseDetailOneActivity.class);
                intent.putExtra("course_id", course.getId());
                activity.startActivity(intent);
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Both channel lists run the same channel search with the tapped channel's id,
                // then close the popup.
                Channel1 channel = (Channel1) channelAdapter.getItem(position);
                searchCourses(userId, "3", channel.getId() + "");
                filterButton.setTextColor(Color.WHITE);
                popupWindow.dismiss();
            }
        });
        subChannelList.setAdapter(subChannelAdapter);
        subChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Channel1 channel = (Channel1) subChannelAdapter.getItem(position);
                searchCourses(userId, "3", channel.getId() + "");
                filterButton.setTextColor(Color.WHITE);
                popupWindow.dismiss();
            }
        });
        // Shows the search field expanded rather than as an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query only clears the list's text filter. A non-empty one searches by
                // keyword, and nothing is sent when no network is reported.
                if (TextUtils.isEmpty(query)) {
                    courseListView.clearTextFilter();
                } else {
                    if (apiClient.isNetworkAvailable()) {
                        searchCourses(userId, "4", query);
                    }
                }
                // In every branch the list scrolls to the top, the keyboard is hidden and the
                // field is cleared; returning true tells SearchView the submit was handled.
                courseListView.setSelection(0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                inputMethodManager.hideSoftInputFromWindow(filterButton.getWindowToken(), 0);
                searchView.setQuery("", false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to SearchView's default handling.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates search_menu; returning true lets the menu show.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }
}
