/*
 * Builds the recommendation home page: a banner carousel with indicator dots, rows of recommended
 * courses, subject categories, and a sectioned teacher grid, all built from one JSON response. The
 * response is downloaded into a cache file, and loadRecommendData always renders from that file,
 * whether the download worked or not, so an older cached copy is shown when the request fails.
 * loadRecommendData parses the JSON, fills the list fields, calls showRecommendViews to inflate
 * the banner, course and category sections, and then flattens the teachers into grouped rows for
 * the grid. A Timer posts to a Handler every five seconds to move the banner forward. onResume,
 * onPause, touches on the banner and onDestroy start and stop that timer.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Recommend;
import com.callerix.cloudclassroom_hubeizzb.bean.RecommendBig;
import com.callerix.cloudclassroom_hubeizzb.bean.RecommendCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.RecommendSmall;
import com.callerix.cloudclassroom_hubeizzb.bean.RecommendTeacher;
import com.callerix.cloudclassroom_hubeizzb.bean.Recommend_Category;
import com.callerix.cloudclassroom_hubeizzb.bean.Subject;
import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseListActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.MainActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.MicroActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.NotificationActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.RecommendSubjectActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.SetActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.TeacherMoreActivity;
import com.callerix.cloudclassroom_hubeizzb.view.BadgeView;
import com.callerix.cloudclassroom_hubeizzb.view.MyGridView;
import com.callerix.cloudclassroom_hubeizzb.view.MyRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.adapter.RecommendCourseAdapter;
import app.adapter.RecommendPagerAdapter;
import app.adapter.SubjectAdapter;
import com.callerix.cloudclassroom_hubeizzb.adapter.RecommendRecyAdapter;

import util.DensityUtil;
import app.util.DialogUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends BaseFragment {
    @ViewInject(R.id.header_container)
    LinearLayout headerContainer;
    @ViewInject(R.id.small_category_more_icon)
    ImageView categoryMoreIcon;

    @ViewInject(R.id.small_category_container)
    LinearLayout smallCategoryContainer;

    @ViewInject(R.id.small_category_title)
    TextView smallCategoryTitle;
    @ViewInject(R.id.course_gridview)
    MyGridView courseGrid;
    @ViewInject(R.id.badge_msg)
    BadgeView messageBadge;

    /**
     * the header layout
     */
    @ViewInject(R.id.header_layout)
    LinearLayout headerLayout;
    @ViewInject(R.id.teacher_recycleview)
    MyRecyclerView teacherRecyclerView;
    @ViewInject(R.id.expert_title)
    TextView teacherSectionTitle;

    @ViewInject(R.id.expert_small_header)
    RelativeLayout teacherSectionLayout;

    @ViewInject(R.id.category_container)
    LinearLayout categoryContainer;

    @ViewInject(R.id.category_more)
    ImageView categoryMoreButton;

    @ViewInject(R.id.category_title)
    TextView categoryTitle;
    @ViewInject(R.id.subject_gridview)
    MyGridView subjectGrid;

    /**
     * Saved in onAttach and used as the Context for inflating item views, building intents and
     * showing toasts.
     */
    private Activity activity;

    /**
     * Holds one dot per banner. initBanner sizes the array to bannerList.size() before
     * initIndicators fills it, and onPageSelected indexes it by position modulo that count.
     */
    private ImageView[] indicatorDots;
    /**
     * The page the Handler moves the pager to. showNextBannerPage sets it to the current item plus
     * one on the timer thread, and onPageSelected resets it to the selected page.
     */
    private int currentBannerPage;
    /**
     * The single repeating auto-scroll task. onResume and a touch release replace it; onPause and
     * a touch down or move cancel it.
     */
    private TimerTask autoScrollTask;

    /**
     * 推荐的课程类别标识
     */
    private int courseCategoryType;

    /**
     * 专家、教授、硕士、其他老师数据集合
     */
    private List<Teacher> experTeachers, professorTeachers, masterTeachers, anotherTeachers;
    /**
     * Set in onCreateView. It is both the file the download writes to and the file
     * loadRecommendData reads, which is why the request callbacks can simply re-read it.
     */
    private String cacheFilePath;
    /**
     * Filled from the display metrics at the end of onCreateView.
     */
    private int screenWidth, screenHeight;

    @ViewInject(R.id.refresh_scrollview)
    PullToRefreshScrollView refreshScrollView;

    /**
     * 轮播部分的容器
     */
    @ViewInject(R.id.banner_container)
    FrameLayout bannerContainer;

    /**
     * 轮播的ViewPager
     */
    @ViewInject(R.id.banner_viewpager)
    ViewPager bannerPager;

    /**
     * Banner图的集合
     */
    private List<RecommendBig> bannerList = new ArrayList<RecommendBig>();
    /**
     * 小分类的集合
     */
    private List<RecommendSmall> smallCategoryList = new ArrayList<RecommendSmall>();
    /**
     * 课程类别的集合
     */
    private List<Recommend_Category> categoryList = new ArrayList<Recommend_Category>();
    /**
     * Banner轮播
     */
    private boolean pageEnable = true;
    /**
     * One Timer serves the whole life of the fragment. Tasks are cancelled one at a time, and the
     * timer itself is cancelled only in onDestroy, after which java.util.Timer accepts no new
     * tasks.
     */
    private Timer autoScrollTimer = new Timer();
    /**
     * The flattened teacher grid: each group is a placeholder header row followed by up to three
     * teachers. It is rebuilt in loadRecommendData and shared with the adapter and the click
     * handler by index.
     */
    private List<Teacher> teacherData = new ArrayList<Teacher>();

    /**
     * Builds the banner, course and category sections from the list fields that loadRecommendData
     * has already filled. It only rebuilds views and does no parsing.
     */
    public void showRecommendViews ( ) {
        // cacheFilePath is assigned in onCreateView, so it is null only if this runs before the
        // view has been created. In that case nothing is built and a warning toast is shown.
        if (cacheFilePath != null) {
            // 初始化Banner
            initBanner ();

            // 初始化课程
            initCourse ();

            // 初始化专题课程
            initCates ();

            // 获得ViewPager的焦点
            bannerPager.setFocusable (true);
            bannerPager.setFocusableInTouchMode (true);
            bannerPager.requestFocus ();
            bannerPager.requestFocusFromTouch ();
        } else {
            // The last argument is passed through to DialogUtils.showResToast unchanged.
            DialogUtils.showResToast (activity, R.string.warn_cache_is_null, 0);
        }
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach (activity);
        this.activity = activity;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The cast requires that the host be MainActivity, or a ClassCastException is thrown here.
        MainActivity mainActivity = (MainActivity) getActivity ();
        // Registers an anonymous callback that overrides nothing, so the host holds a reference to
        // this fragment but gets no custom behaviour from it.
        mainActivity.setCallback (new MainActivity.MainActivityCallback ( ) {
        });
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout's root layout parameters are not applied
        // from a container.
        View view = inflater.inflate (R.layout.fragment_recommend, null);
        ViewUtils.inject (this, view);

        // The response always goes to the same file under the app cache directory, so each
        // successful download overwrites the previous one.
        cacheFilePath = MyApplication.getCachePath ( ) + "/recommendJson.json";
        // An empty last-updated label hides the timestamp line in the pull-to-refresh header.
        refreshScrollView.getLoadingLayoutProxy ( ).setLastUpdatedLabel ("");
        // Only pulling down from the top starts a refresh. There is no pull-up loading.
        refreshScrollView.setMode (PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.setOnRefreshListener (new PullToRefreshBase.OnRefreshListener <ScrollView> ( ) {
            @Override
            public void onRefresh (PullToRefreshBase <ScrollView> refreshView) {
                // If the device is online, the data is downloaded again. Otherwise only a
                // network-error toast is shown and the current content stays as it is.
                if (serverClient.isNetworkAvailable ( )) {
                    loadingDialog.show ( );
                    requestRecommendData ( );
                } else {
                    DialogUtils.showCenterToast (activity, R.string.text_network_error);
                }
                // The pull header is closed at once while the download carries on in its own
                // thread. The loading dialog is what shows that progress is being made.
                refreshScrollView.onRefreshComplete ( );
            }
        });

        // This is a temporary layout manager. initTeacherList replaces it with a GridLayoutManager
        // once the teacher data is known.
        teacherRecyclerView.setLayoutManager (new LinearLayoutManager (activity));

        // On first display the fragment downloads when it is online. When it is offline it renders
        // straight from whatever is already cached, then warns about the network.
        if (serverClient.isNetworkAvailable ( )) {
            loadingDialog.show ( );
            requestRecommendData ( );
        } else {
            loadRecommendData ( );
            DialogUtils.showCenterToast (activity, R.string.text_network_error);
        }

        // Reads the real display size in pixels from the window manager.
        DisplayMetrics dm = new DisplayMetrics ( );
        activity.getWindowManager ( ).getDefaultDisplay ( ).getMetrics (dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        return view;
    }

    @Override
    public void onPause ( ) {
        // Stops the pending banner advances while the fragment is not visible. The Timer itself
        // stays alive for onResume.
        super.onPause ( );
        if (autoScrollTask != null) {
            autoScrollTask.cancel ( );
        }

    }

    @Override
    public void onResume ( ) {
        super.onResume ( );
        // A fresh TimerTask is needed each time, because a cancelled TimerTask cannot be scheduled
        // again.
        autoScrollTask = new TimerTask ( ) {
            @Override
            public void run ( ) {
                showNextBannerPage ( );
            }
        };
        // The first advance comes 5000 ms after resume and then repeats every 5000 ms at a fixed
        // rate.
        autoScrollTimer.scheduleAtFixedRate (autoScrollTask, 5000, 5000);
    }

    @Override
    public void onStart ( ) {
        super.onStart ( );
        // Refreshed in onStart so that the unread count is current each time the page comes back
        // into view, for example after the notification screen.
        updateMessageBadge ( );
    }

    /**
     * Shows the unread notice count for userNo on the badge, or hides the badge completely when
     * the count is zero.
     */
    private void updateMessageBadge ( ) {
        int messageCount = learningDatabase.countUnreadNotices (userNo);// 未读通知条目
        if (messageCount > 0) {
            messageBadge.setVisibility (View.VISIBLE);
            messageBadge.setText (messageCount + "");
        } else {
            messageBadge.setVisibility (View.GONE);
        }
    }

    /**
     * Runs the POST on a new thread and streams the response body into cacheFilePath. Both
     * outcomes close the loading dialog and re-render from the file.
     */
    private void requestRecommendData ( ) {
        new Thread (new Runnable ( ) {
            @Override
            public void run ( ) {
                RequestParams params = new RequestParams ( );
                params.addBodyParameter ("user_id", RecommendFragment.this.userId);
                // The device field is sent as the fixed value "2". The signature is whatever
                // fetchServerTime returns.
                params.addBodyParameter ("device", "2");
                params.addBodyParameter ("signature", fetchServerTime ( ));
                // download writes the response to the target file instead of returning it as a
                // string, so loadRecommendData has a single input path.
                serverClient.getHttpUtils ( ).download (HttpRequest.HttpMethod.POST, "https://www.portal.example/tm/device/recommend.do", cacheFilePath, params,
                        new RequestCallBack <File> ( ) {

                            @Override
                            public void onFailure (HttpException error, String msg) {
                                // On failure, loadRecommendData still runs, so any earlier cached
                                // file is shown. If there is none, or it is invalid, the parse
                                // fails and a load-error toast is shown.
                                loadingDialog.dismiss ( );
                                loadRecommendData ( );
                            }

                            @Override
                            public void onSuccess (ResponseInfo <File> responseInfo) {
                                // On success, the new file has just been written, so re-reading it
                                // shows the fresh data.
                                loadingDialog.dismiss ( );
                                loadRecommendData ( );
                            }
                        });
            }
        }).start ( );
    }

    /**
     * 初始化专题课程
     */
    private void initCates ( ) {
        // Clearing the container first stops a reload from adding a second copy of every category
        // block.
        categoryContainer.removeAllViews ( );
        if (categoryList != null) {
            for (int i = 0; i < categoryList.size ( ); i++) {
                View v = LayoutInflater.from (activity).inflate (R.layout.special_list_item_layout, null);
                // Re-injecting into the new item view points categoryTitle, subjectGrid and
                // categoryMoreButton at this item's widgets. That is why the lines below can set
                // them up through the fields.
                ViewUtils.inject (this, v);
                String tempCategoryName = categoryList.get (i).getCategory_name ( );
                categoryTitle.setText (tempCategoryName);

                List <Subject> subjects = categoryList.get (i).getSubject ( );
                // Made final so the click listener can read the item for the tapped position from
                // this category's own adapter.
                final SubjectAdapter subjectAdapter = new SubjectAdapter (activity, subjects);
                subjectGrid.setAdapter (subjectAdapter);
                subjectGrid.setOnItemClickListener (new MyGridView.OnItemClickListener ( ) {
                    @Override
                    public void onItemClick (android.widget.AdapterView <?> parent, View view, int position, long id) {
                        Subject subject = (Subject) subjectAdapter.getItem (position);
                        Intent intent = new Intent (activity, CourseListActivity.class);
                        // Type 8 with subject_id asks CourseListActivity for the courses of one
                        // subject. The screen title is a fixed string.
                        intent.putExtra ("type", 8);
                        intent.putExtra ("subject_id", subject.getId ( ));
                        intent.putExtra ("name", "课程列表");
                        activity.startActivity (intent);
                    }
                });

                categoryMoreButton.setVisibility (View.VISIBLE);
                // The loop index is copied into a final local because the anonymous listener
                // cannot capture the changing i. Each button therefore opens its own category.
                final int currIndex = i;
                categoryMoreButton.setOnClickListener (new View.OnClickListener ( ) {
                    @Override
                    public void onClick (View v) {
                        Intent intent = new Intent ( );
                        intent = new Intent (activity, RecommendSubjectActivity.class);
                        // The name and id are read from categoryList when the button is clicked,
                        // not when it is built. So they follow whatever list the field holds at
                        // that moment.
                        intent.putExtra ("name", RecommendFragment.this.categoryList.get (currIndex).getCategory_name ( ));
                        intent.putExtra ("category_id", RecommendFragment.this.categoryList.get (currIndex).getCategory_id ( ));
                        startActivity (intent);
                    }
                });

                categoryContainer.addView (v);
            }
        }
    }

    /**
     * 初始化实时课程 最近上传 热门课程
     */
    private void initCourse ( ) {
        // Cleared for the same reason as categoryContainer: a reload rebuilds the rows from
        // scratch.
        smallCategoryContainer.removeAllViews ( );
        for (int i = 0; i < smallCategoryList.size ( ); i++) {
            View v = LayoutInflater.from (activity).inflate (R.layout.live_homepage, null);
            // Rebinds smallCategoryTitle, courseGrid and categoryMoreIcon to the widgets of this
            // newly inflated row.
            ViewUtils.inject (this, v);

            String tempCategoryName = smallCategoryList.get (i).getCategory_name ( );
            smallCategoryTitle.setText (tempCategoryName);

            // The row type is found by comparing the category name with localized string
            // resources: live maps to 1, latest to 2, and any other name to 3. The adapter
            // receives this value to tell the row kinds apart.
            if (smallCategoryList.get (i).getCategory_name ( ).equals (getResources ( ).getString (R.string.livecourse))) {
                courseCategoryType = 1;
            } else if (smallCategoryList.get (i).getCategory_name ( ).equals (getResources ( ).getString (R.string.lastedcourse))) {
                courseCategoryType = 2;
            } else {
                courseCategoryType = 3;
            }

            List <RecommendCourse> courses = smallCategoryList.get (i).getCourse ( );
            final RecommendCourseAdapter courseAdapter = new RecommendCourseAdapter (activity, courses, courseCategoryType);
            courseGrid.setAdapter (courseAdapter);
            courseGrid.setOnItemClickListener (new MyGridView.OnItemClickListener ( ) {
                @Override
                public void onItemClick (android.widget.AdapterView <?> parent, View view, int position, long id) {
                    // The item comes from this row's own adapter, so a tap opens the course detail
                    // page for the course in this row.
                    RecommendCourse model = (RecommendCourse) courseAdapter.getItem (position);
                    Intent i = new Intent (activity, CourseDetailOneActivity.class);
                    i.putExtra ("course_id", model.getCourse_id ( ));
                    activity.startActivity (i);
                }
            });
            categoryMoreIcon.setVisibility (View.VISIBLE);
            final int currIndex = i;
            categoryMoreIcon.setOnClickListener (new View.OnClickListener ( ) {
                @Override
                public void onClick (View v) {
                    Intent intent = new Intent ( );
                    intent = new Intent (activity, CourseListActivity.class);
                    // The "more" target is chosen by name: live gives list type 5, latest gives 6,
                    // and hot gives 7. A name that matches none of these starts CourseListActivity
                    // with no type or name extras.
                    if (smallCategoryList.get (currIndex).getCategory_name ( ).equals (getResources ( ).getString (R.string.livecourse))) {
                        intent.putExtra ("type", 5);
                        intent.putExtra ("name", smallCategoryList.get (currIndex).getCategory_name ( ));
                    } else if (smallCategoryList.get (currIndex).getCategory_name ( ).equals (getResources ( ).getString (R.string.lastedcourse))) {
                        intent.putExtra ("type", 6);
                        intent.putExtra ("name", smallCategoryList.get (currIndex).getCategory_name ( ));
                    } else if (smallCategoryList.get (currIndex).getCategory_name ( ).equals (getResources ( ).getString (R.string.text_hot))) {
                        intent.putExtra ("type", 7);
                        intent.putExtra ("name", smallCategoryList.get (currIndex).getCategory_name ( ));
                    }

                    startActivity (intent);
                }
            });

            smallCategoryContainer.addView (v);
        }
    }

    /**
     * Runs on the Timer thread. It only works out the target page and sends a message, because the
     * ViewPager must be changed on the Handler's thread. While a finger is on the banner,
     * pageEnable is false and nothing happens.
     */
    private void showNextBannerPage ( ) {
        if (pageEnable) {
            currentBannerPage = bannerPager.getCurrentItem ( ) + 1;
            // Removing a pending message first keeps at most one advance queued, so a backlog of
            // ticks cannot skip several pages in a row.
            if (pageHandler.hasMessages (500)) {
                pageHandler.removeMessages (500);
            }
            pageHandler.sendEmptyMessage (500);
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment. Message 500 then sets
     * the pager to currentBannerPage on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler pageHandler = new Handler ( ) {
        @Override
        public void handleMessage (Message msg) {
            super.handleMessage (msg);
            if (msg.what == 500) {
                bannerPager.setCurrentItem (currentBannerPage);
            }
        }
    };

    /**
     * @param spanCount Grid的 span长度（列数）
     */
    private void initTeacherList (final int spanCount, final int sectionCount) {
        // spanCount is the number of columns, and sectionCount is the number of non-empty teacher
        // groups. Both are passed to the adapter along with the flattened teacherData.
        final RecommendRecyAdapter mAdapter = new RecommendRecyAdapter (spanCount, sectionCount, teacherData);
        GridLayoutManager gridLayoutManager = new GridLayoutManager (activity, spanCount);
        gridLayoutManager.setSmoothScrollbarEnabled (true);
        teacherRecyclerView.setLayoutManager (gridLayoutManager);
        teacherRecyclerView.setHasFixedSize (true);
        // A position whose view type is 0 takes all spanCount columns, so it fills a whole row.
        // Every other position takes one column. With spanCount 3, each row holds a group row or
        // up to three teacher cells.
        gridLayoutManager.setSpanSizeLookup (new GridLayoutManager.SpanSizeLookup ( ) {
            @Override
            public int getSpanSize (int position) {
                return (mAdapter.getItemViewType (position) == 0) ? spanCount : 1;
            }
        });

        mAdapter.setOnItemClickListener (new RecommendRecyAdapter.OnItemClickListenerx ( ) {
            @Override
            public void onItemClick (View view, int postion) {
                // A type-0 row opens the "more teachers" screen. Its teacher type string is turned
                // into the code that TeacherMoreActivity receives.
                if (mAdapter.getItemViewType (postion) == 0) {// 跳转下一层
                    Teacher teacher = teacherData.get (postion);
                    Intent teacherIntent = new Intent (activity, TeacherMoreActivity.class);
                    // The default is 1, and a type string that matches none of the four resources
                    // keeps it. The mapping is expert to 3, professor to 2, master tutor to 1, and
                    // teacher to 4.
                    int teacherType = 1;
                    if (teacher.getTeacher_type ( ).equals (activity.getResources ( ).getString (R.string.expert))) {
                        teacherType = 3;
                    } else if (teacher.getTeacher_type ( ).equals (activity.getResources ( ).getString (R.string.professor))) {
                        teacherType = 2;
                    } else if (teacher.getTeacher_type ( ).equals (
                            activity.getResources ( ).getString (R.string.mastertutor))) {
                        teacherType = 1;
                    } else if (teacher.getTeacher_type ( ).equals (activity.getResources ( ).getString (R.string.teacher))) {
                        teacherType = 4;
                    }
                    teacherIntent.putExtra ("teacherType", teacherType);
                    startActivity (teacherIntent);
                } else {// 跳转到老师的课程页
                    // Any other row is an actual teacher, and a tap opens that teacher's course
                    // list as type 11. The teacher's name is used as the screen title too.
                    Teacher teacher = teacherData.get (postion);
                    if (null != teacher) {
                        Intent intent = new Intent (activity, CourseListActivity.class);
                        intent.putExtra ("type", 11);
                        intent.putExtra ("teacher_id", teacher.getId ( ));
                        intent.putExtra ("teacher_name", teacher.getTeacher_name ( ));
                        intent.putExtra ("name", teacher.getTeacher_name ( ));
                        activity.startActivity (intent);
                    }
                }
            }
        });
        teacherRecyclerView.setAdapter (mAdapter);
    }

    /**
     * xUtils binds these view ids to this method. view.getId() picks the action for each one.
     */
    @OnClick({R.id.small_menu, R.id.messageLayout, R.id.headline, R.id.special_professor_more, R.id.special_master_more,
            R.id.special_teacher_more, R.id.special_expert_more, R.id.more_teacher})
    public void onclick (View view) {
        switch (view.getId ( )) {
            case R.id.small_menu:
                startActivity (new Intent (activity, SetActivity.class));
                break;
            case R.id.messageLayout:
                Intent intent = new Intent (activity, NotificationActivity.class);
                // The notification screen is filtered by userNo through the relation_id extra.
                intent.putExtra ("relation_id", userNo);
                startActivity (intent);
                break;
            case R.id.more_teacher:
                startActivity (new Intent (activity, TeacherMoreActivity.class));
                break;
            case R.id.headline:// 马哲思想
                // Each special-topic entry opens MicroActivity with a fixed title and a fixed
                // category id string, plus the current userId.
                intent = new Intent (activity, MicroActivity.class);
                intent.putExtra ("user_id", userId);
                intent.putExtra ("title", "马列主义、毛泽东思想经典论述");
                intent.putExtra ("category_id", "2");
                startActivity (intent);
                break;

            case R.id.special_professor_more:
                intent = new Intent (activity, MicroActivity.class);
                intent.putExtra ("user_id", userId);
                intent.putExtra ("title", "习近平总书记治国理政重要思想");
                intent.putExtra ("category_id", "3");
                startActivity (intent);
                break;

            case R.id.special_master_more:
                intent = new Intent (activity, MicroActivity.class);
                intent.putExtra ("user_id", userId);
                intent.putExtra ("title", "全国干部教育培训教材辅导讲座");
                intent.putExtra ("category_id", "284");
                startActivity (intent);
                break;

            case R.id.special_teacher_more:
                intent = new Intent (activity, MicroActivity.class);
                intent.putExtra ("user_id", userId);
                intent.putExtra ("title", "中央和国家机关司局级干部专题研修");
                intent.putExtra ("category_id", "251");
                startActivity (intent);
                break;
            case R.id.special_expert_more:
                intent = new Intent (activity, MicroActivity.class);
                intent.putExtra ("user_id", userId);
                intent.putExtra ("title", "中外学者谈国家治理");
                intent.putExtra ("category_id", "294");
                startActivity (intent);
                break;

        }
    }

    /**
     * Reads cacheFilePath, checks that it holds valid JSON, and parses it with Gson into
     * Recommend. A status other than 1, or invalid JSON, only shows a toast, and the existing
     * views stay as they are.
     */
    public void loadRecommendData ( ) {

        // The header heights are set before the content is built, whether or not the parse
        // succeeds.
        adjustHeaderHeights ( );

        // 初始化数据
        String jsonString = FileUtils.readFileToString (cacheFilePath);
        if (FileUtils.isValidJson (jsonString)) {
            Gson gson = new Gson ( );
            Recommend recommend = gson.fromJson (jsonString, Recommend.class);
            int statusCode = recommend.getStatus ( );
            if (statusCode != 1) {// 返回码异常
                DialogUtils.showResToast (activity, R.string.loading_data_error, 0);
            } else {
                // The fresh lists are replaced at once by the lists Gson parsed for banner and
                // category. Only smallCategoryList stays a new list and is filled by the filter
                // below.
                this.bannerList = new ArrayList <>( );
                this.smallCategoryList = new ArrayList <>( );
                this.categoryList = new ArrayList <>( );
                bannerList = recommend.getRecommend_big ( );
                List <RecommendSmall> tempSmallList = recommend.getRecommend_small ( );
                RecommendTeacher tempRecommendTeacher = recommend.getRecommend_teacher ( );
                categoryList = recommend.getCategory ( );
                List <Teacher> tempTeacmList = tempRecommendTeacher.getTeacher ( );

                // A small category with a null course list is left out, so initCourse never gives
                // a null list to RecommendCourseAdapter.
                for (int i = 0; i < tempSmallList.size ( ); i++) {
                    if (tempSmallList.get (i).getCourse ( ) != null) {
                        smallCategoryList.add (tempSmallList.get (i));
                    }
                }


                // The banner, course and category sections are built before the teacher grid. A
                // null teacher list therefore still leaves those sections on screen.
                showRecommendViews ( );
                if (tempTeacmList != null) {
                    this.experTeachers = new ArrayList <>( );
                    this.professorTeachers = new ArrayList <>( );
                    this.masterTeachers = new ArrayList <>( );
                    this.teacherData = new ArrayList <>( );
                    this.anotherTeachers = new ArrayList <>( );
                    int size = 0;// 有效伪section数量
                    teacherSectionLayout.setVisibility (View.GONE);// 移除原来推荐老师部分。
                    teacherSectionTitle.setText (tempRecommendTeacher.getCategory_name ( ));
                    // Teachers are sorted into four groups by comparing their type string with
                    // localized resources. A teacher whose type matches none of them is dropped.
                    for (int i = 0; i < tempTeacmList.size ( ); i++) {
                        String level = tempTeacmList.get (i).getTeacher_type ( );// 获得老师级别
                        Teacher tempTeacher = tempTeacmList.get (i);
                        // 将不同级别老师放在不同集合中
                        if (level.equals (getResources ( ).getString (R.string.expert))) {
                            experTeachers.add (tempTeacher);
                        } else if (level.equals (getResources ( ).getString (R.string.professor))) {
                            professorTeachers.add (tempTeacher);
                        } else if (level.equals (getResources ( ).getString (R.string.mastertutor))) {
                            masterTeachers.add (tempTeacher);
                        } else if (level.equals (getResources ( ).getString (R.string.teacher))) {
                            anotherTeachers.add (tempTeacher);
                        }
                    }

                    // Groups are added in a fixed order: master, professor, expert, other. Each
                    // non-empty group adds a placeholder named "title" with the group's type, then
                    // at most three teachers. For example, 5 masters, 2 professors, 0 experts and
                    // 1 other give rows H,M,M,M,H,P,P,H,O: nine items in three sections.
                    if (masterTeachers.size ( ) != 0) {
                        Teacher header = new Teacher ( );
                        header.setTeacher_type (masterTeachers.get (0).getTeacher_type ( ));
                        header.setTeacher_name ("title");
                        teacherData.add (header);
                        teacherData.addAll (masterTeachers.subList (0, masterTeachers.size ( ) < 3 ? masterTeachers.size ( )
                                : 3));
                        size++;
                    }

                    if (professorTeachers.size ( ) != 0) {
                        Teacher header = new Teacher ( );
                        header.setTeacher_type (professorTeachers.get (0).getTeacher_type ( ));
                        header.setTeacher_name ("title");
                        teacherData.add (header);
                        teacherData.addAll (professorTeachers.subList (0,
                                professorTeachers.size ( ) < 3 ? professorTeachers.size ( ) : 3));
                        size++;
                    }

                    if (experTeachers.size ( ) != 0) {
                        Teacher header = new Teacher ( );
                        header.setTeacher_type (experTeachers.get (0).getTeacher_type ( ));
                        header.setTeacher_name ("title");
                        teacherData.add (header);
                        teacherData.addAll (experTeachers.subList (0,
                                experTeachers.size ( ) < 3 ? experTeachers.size ( ) : 3));
                        size++;
                    }

                    if (anotherTeachers.size ( ) != 0) {
                        Teacher header = new Teacher ( );
                        header.setTeacher_type (anotherTeachers.get (0).getTeacher_type ( ));
                        header.setTeacher_name ("title");
                        teacherData.add (header);
                        teacherData.addAll (anotherTeachers.subList (0,
                                anotherTeachers.size ( ) < 3 ? anotherTeachers.size ( ) : 3));
                        size++;
                    }

                    // The grid uses three columns, matching the limit of three teachers per group.
                    initTeacherList (3, size);
                }

            }
        } else {
            DialogUtils.showResToast (activity, R.string.loading_data_error, 0);
        }

    }

    /**
     * 初始化banner
     */
    private void initBanner ( ) {
        // Old pages are removed before the carousel is rebuilt from the current bannerList.
        bannerPager.removeAllViews ( );

        int screenWidth = MyApplication.getScreenWidth ( );
        // The banner is half the screen width tall, for a 2:1 shape. For example, a width of 1080
        // px gives 540 px.
        int deviceWidth = screenWidth / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, deviceWidth);
        bannerContainer.setLayoutParams (layoutParams);

        final int count = bannerList.size ( );
        // The array must exist before initIndicators, which writes one dot into each slot.
        indicatorDots = new ImageView[count];

        initIndicators ( );

        // The adapter is set only when there is at least one banner, and the carousel starts on
        // the first page.
        if (count > 0) {
            RecommendPagerAdapter adapter = new RecommendPagerAdapter (activity, bannerList);
            bannerPager.setAdapter (adapter);
            bannerPager.setCurrentItem (0);
        }

        bannerPager.setOnPageChangeListener (new ViewPager.OnPageChangeListener ( ) {
            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected (int position) {
                // Syncing currentBannerPage with swipes means the next timer tick moves on from
                // the page the user left, not from a stale one.
                currentBannerPage = position;
                for (int i = 0; i < indicatorDots.length; i++) {
                    // The dot at position modulo count is marked current and every other dot is
                    // reset. For example, with 4 banners, position 5 lights dot 1.
                    indicatorDots[position % count].setImageResource (R.drawable.page_indicator_curr);
                    if ((position % count) != i) {
                        indicatorDots[i].setImageResource (R.drawable.page_indicator);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged (int state) {

            }
        });

        // 设置banner的触摸事件
        bannerPager.setOnTouchListener (new View.OnTouchListener ( ) {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                // Any touch down or move pauses auto-scrolling by clearing pageEnable and
                // cancelling the task. This stops the timer from pulling the page away mid-swipe.
                switch (event.getAction ( )) {
                    case MotionEvent.ACTION_DOWN:
                        pageEnable = false;
                        if (autoScrollTask != null) {
                            autoScrollTask.cancel ( );
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pageEnable = false;
                        if (autoScrollTask != null) {
                            autoScrollTask.cancel ( );
                        }
                        break;
                    // Lifting the finger, or a cancelled gesture, turns auto-scroll back on with a
                    // new task. The first advance comes 5000 ms later.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pageEnable = true;
                        autoScrollTask = new TimerTask ( ) {
                            @Override
                            public void run ( ) {
                                showNextBannerPage ( );
                            }
                        };
                        autoScrollTimer.scheduleAtFixedRate (autoScrollTask, 5000, 5000);
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still handles the
                // swipe itself.
                return false;
            }
        });
    }

    /**
     * Rebuilds the dot row with one ImageView per banner. The first dot starts as current,
     * matching setCurrentItem(0) in initBanner.
     */
    private void initIndicators ( ) {
        headerContainer.removeAllViews ( );
        for (int i = 0; i < bannerList.size ( ); i++) {
            ImageView imageView = new ImageView (activity);
            imageView.setImageResource (R.drawable.page_indicator);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10 is in raw pixels, so the gap between dots does not scale with screen density.
            layoutParams.setMargins (10, 0, 10, 0);
            imageView.setLayoutParams (layoutParams);
            indicatorDots[i] = imageView;
            if (i == 0) {
                indicatorDots[i].setImageResource (R.drawable.page_indicator_curr);
            } else {
                indicatorDots[i].setImageResource (R.drawable.page_indicator);
            }
            headerContainer.addView (indicatorDots[i]);
        }
    }

    /**
     * 重设banner和直播区域的高度
     */
    public void adjustHeaderHeights ( ) {
        // Each direct child of the header gets a height worked out from the screen width. The
        // first child uses a 750:86 ratio, and every later one uses 680:253 after taking off a
        // 26dp margin.
        int count = headerLayout.getChildCount ( );
        for (int i = 0; i < count; i++) {
            View childLayout = headerLayout.getChildAt (i);
            // measure(0, 0) passes UNSPECIFIED specs, which the view needs before its layout
            // params are changed.
            childLayout.measure (0, 0);
            ViewGroup.LayoutParams layoutParams = childLayout.getLayoutParams ( );

            childLayout.getMeasuredWidth ( );
            MyApplication.getScreenWidth ( );
            DensityUtil.dip2px (activity, 26.0F);
            //进行等比例缩放
            if (i == 0) {
                // For example, a width of 1080 px gives 1080 * 86 / 750 = 123 px, because integer
                // division drops the .84.
                layoutParams.height = MyApplication.getScreenWidth ( ) * 86 / 750;
            } else {
                // For example, with a width of 1080 px and 26dp converting to 78 px, the height is
                // (1080 - 78) * 253 / 680 = 372 px.
                layoutParams.height = (MyApplication.getScreenWidth ( ) - DensityUtil.dip2px (activity, 26.0F)) * 253 / 680;
            }
            childLayout.setLayoutParams (layoutParams);
        }
    }

    @Override
    public void onDestroy ( ) {
        super.onDestroy ( );
        // Stops every task left on the shared timer, so no advance runs once the fragment is gone.
        autoScrollTimer.cancel ( );
    }
}
