/*
 * Holds the server addresses the app calls, all as string constants. Every other constant is HTTP
 * with a path appended, so the host and context path live in one place and changing HTTP moves
 * every endpoint at once. Most paths sit under /device/ and end in .do, and several share a base
 * name with a suffix after "!", such as course.do and course!list.do. UPDATE_URL instead names a
 * package file under /app/. CourseListAdapter also builds image addresses by appending a logo path
 * to HTTP directly.
 */
package com.callerix.cloudclassroom_hubeizzb;

public class HttpUrls {
    /**
     * Base with no trailing slash: each suffix below begins with "/", and anything else appended
     * to HTTP, such as a course logo path, must bring its own leading separator because none is
     * inserted.
     */
    public static final String HTTP = "http://www.cloudclass-portal.example/tm";
    /**
     * Unlike the endpoints, this prefix ends with a slash, so a caller appends a relative name
     * with no leading separator; appending "x" gives HTTP + "/course/x".
     */
    public static final String HTTPCOURSE = HTTP + "/course/";
    /**
     * Because HTTP and every suffix are literals, each value is a compile-time constant that Java
     * inlines into the classes reading it, so editing one means recompiling those classes too.
     */
    public static final String SUBJECT_URL = HTTP + "/device/subject.do";
    public static final String COURSE_LIST_URL = HTTP + "/device/course!list.do";
    public static final String COURSE_URL = HTTP + "/device/course.do";
    public static final String CHANNEL_URL = HTTP + "/device/channel.do";
    public static final String NOTICE_URL = HTTP + "/device/notice.do";
    public static final String TEACHER_URL = HTTP + "/device/teacher!course.do";
    public static final String GROUP_URL = HTTP + "/device/group!list.do";
    public static final String QUIT_URL = HTTP + "/device/group!quit.do";
    public static final String SEARCH_URL = HTTP + "/device/search.do";
    public static final String MICRO_URL = HTTP + "/device/subject!microcourse.do";
    public static final String RECOMMEND_URL = HTTP + "/device/recommend.do";
    public static final String CLAZZ_COURSE_URL = HTTP + "/device/clazz!course.do";
    public static final String COURSE_ELECTIVE_URL = HTTP + "/device/course!elective.do";
    public static final String COURSE_UNELECTIVE_URL = HTTP + "/device/course!unelective.do";
    public static final String CATEGORY_URL = HTTP + "/device/category.do";
    public static final String CATEGORY_CHILD_URL = HTTP + "/device/category!categoryChild.do";
    public static final String USER_RECORD_URL = HTTP + "/device/user_record.do";
    public static final String JOIN_URL = HTTP + "/device/group!join.do";
    public static final String TEACHER_MORE_URL = HTTP + "/device/teacher.do";
    public static final String CHANGE_PASSWORD_URL = HTTP + "/device/change_password.do";
    public static final String COURSE_TYPE_URL = HTTP + "/device/course!type.do";
    public static final String UPLOAD_AVATAR_URL = HTTP + "/device/upload_avatar.do";
    public static final String USER_COURSE_URL = HTTP + "/device/user_course.do";
    public static final String USER_CLASS = HTTP + "/device/user_class.do";
    public static final String CLASS_USER_URL = HTTP + "/device/clazz!user.do";
    public static final String USER_STATUS_URL = HTTP + "/device/user_status.do";
    /**
     * TEST_URL and EXAM_URL both point at exam_user with different suffixes, so the constant names
     * do not match the path names here.
     */
    public static final String TEST_URL = HTTP + "/device/exam_user!getExamList.do";
    public static final String GROUP_USER_URL = HTTP + "/device/group!user.do";
    public static final String COURSE_NOTE_URL = HTTP + "/device/course_note.do";
    public static final String COURSE_NOTE_SAVE_URL = HTTP + "/device/course_note!save.do";
    public static final String RESOURCE_URL = HTTP + "/device/resource.do";
    public static final String COURSE_EXAM_URL = HTTP + "/device/course_exam!start.do";
    public static final String PHOTO_URL = HTTP + "/device/photo.do";
    public static final String ZAN_URL = HTTP + "/device/photo!zan.do";
    public static final String PHOTO_ZANCOUNT_URL = HTTP + "/device/photo!zancount.do";
    public static final String PHOTO_UPLOAD_URL = HTTP + "/device/photo!upload.do";
    public static final String PHOTO_DELETE_URL = HTTP + "/device/photo!delete.do";
    public static final String MANAGER_CLASS = HTTP + "/device/teacher_class.do";
    public static final String TEACHING_COURSE_URL = HTTP + "/device/clazz!schedule.do";
    public static final String SYNC_DATA_URL = HTTP + "/device/course!syncData.do";
    public static final String STUDY_SYNC_URL = HTTP + "/device/study_sync.do";
    public static final String CHAT_URL = HTTP + "/device/chat.do";
    public static final String CHAT_SUBMIT_URL = HTTP + "/device/chat!submit.do";
    public static final String SEND_NOTICE_URL = HTTP + "/device/notice!send.do";
    public static final String NOTICE_REGISTER_URL = HTTP + "/device/notice!register.do";
    public static final String CATCH_EXCEPTION_URL = HTTP + "/device/exception!push.do";
    public static final String GET_EXCEPTION_URL = HTTP + "/device/exception!list.do";
    public static final String EXAM_URL = HTTP + "/device/exam_user!classExam.do";
    /**
     * The one entry that names a file rather than a .do endpoint, and the file name carries no
     * version, so every update is fetched from the same address.
     */
    public static final String UPDATE_URL= HTTP + "/app/CloudClassRoom.apk";
    public static final String VERSION_CHECK_URL= HTTP + "/device/version_check.do";
    public static final String COURSE_YEAR_URL= HTTP + "/device/course!year.do";
    public static final String STUDY_CLASS_APPLY= HTTP + "/device/clazz!sign.do";
    public static final String COURSE_CHANNEL_URL= HTTP + "/device/channel!course.do";
    public static final String EVALUATION_URL= HTTP + "/device/evaluation.do";
    public static final String COMMENT_LIST_URL= HTTP + "/device/comment!list.do";
    public static final String COMMENT_SEND_URL= HTTP + "/device/comment!send.do";
    public static final String RECOMMEND_SUBJECT_URL= HTTP + "/device/recommend!subject.do";
    public static final String DATETIME_URL= HTTP + "/device/datetime.do";
    /**
     * These two keep lowercase names unlike the rest; they share the channel base with CHANNEL_URL
     * and COURSE_CHANNEL_URL.
     */
    public static final String channel_newCourse_url= HTTP + "/device/channel!newCourse.do";
    public static final String channel_hot_url= HTTP + "/device/channel!hot.do";
}
