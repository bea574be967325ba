/*
 * Wraps one per-user SQLite database, opened through xUtils DbUtils, behind a lazily created
 * singleton, and runs the app's queries on downloads, SCORM items, courses, user courses, photos,
 * resources, chats and notices. getInstance must succeed before any query: it builds the instance
 * only when the "config" SharedPreferences hold a user_id, and resetInstance drops it so the next
 * call opens the file of whichever user is then stored. DbUtils calls sit in catch blocks that
 * print or drop DbException and fall back to null, 0, -1, false or an empty list. The execSQL
 * calls on the raw SQLiteDatabase have no handler for their errors. Download_Course.status
 * integers link several methods: three finders each select a fixed set, resetDownloadStates and
 * resumeDownloads move rows between those sets, and the downloaded checks look for 5.
 * cleanupOrphanDownloads ties the groups together by cancelling CourseDownloader handlers,
 * stopping DownloadCourseService and removing rows and course directories.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.Channel;
import com.callerix.cloudclassroom_hubeizzb.bean.Chat;
import com.callerix.cloudclassroom_hubeizzb.bean.Class_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_resource;
import com.callerix.cloudclassroom_hubeizzb.bean.MiniRead;
import com.callerix.cloudclassroom_hubeizzb.bean.MyMultimedia;
import com.callerix.cloudclassroom_hubeizzb.bean.Notice;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.callerix.cloudclassroom_hubeizzb.bean.Resource;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Class;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Course;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.callerix.cloudclassroom_hubeizzb.db.XutilsDbUpdateHelper;

import app.util.DateUtils;
import app.util.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Single DAO for all learning-related SQLite queries.
 */
public class LearningDatabase {

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance from
     * any thread; null until a user id is stored, and again after resetInstance.
     */
    private static volatile LearningDatabase instance;
    /**
     * Stays null if XutilsDbUpdateHelper.build throws, because the constructor only prints the
     * exception and returns normally.
     */
    private DbUtils db;
    /**
     * Kept so that cleanupOrphanDownloads can pass it to DownloadCourseService.getInstance.
     */
    private Context context;
    /**
     * Static, and assigned by both getInstance and the constructor, each time to the same "config"
     * preferences file.
     */
    private static SharedPreferences prefs;

    /**
     * Reads user_id itself rather than taking it as an argument, so the file name follows the
     * value stored at construction time; getInstance, the only caller, has already checked that it
     * is not "no".
     */
    private LearningDatabase(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "no");
        try {
            // The database file is per user, named after the stored user_id, at schema version 2.
            // When the version rises, every table listed in createTab is passed through
            // XutilsDbUpdateHelper.createTable.
            db = XutilsDbUpdateHelper.build(context, userId + "_CloudClassRoom.db", 2,
                    new XutilsDbUpdateHelper.XutilsCreateTabListener() {
                        @Override
                        public void createTab(DbUtils db) throws DbException {
                            XutilsDbUpdateHelper.createTable(db, Notice.class);
                            XutilsDbUpdateHelper.createTable(db, User_Course.class);
                            XutilsDbUpdateHelper.createTable(db, Course.class);
                            XutilsDbUpdateHelper.createTable(db, Channel.class);
                            XutilsDbUpdateHelper.createTable(db, Download_Course.class);
                            XutilsDbUpdateHelper.createTable(db, Resource.class);
                            XutilsDbUpdateHelper.createTable(db, Chat.class);
                            XutilsDbUpdateHelper.createTable(db, Class_Course.class);
                            XutilsDbUpdateHelper.createTable(db, MyMultimedia.class);
                            XutilsDbUpdateHelper.createTable(db, Photo.class);
                            XutilsDbUpdateHelper.createTable(db, Scorm.class);
                            XutilsDbUpdateHelper.createTable(db, MiniRead.class);
                            XutilsDbUpdateHelper.createTable(db, User_Class.class);
                            XutilsDbUpdateHelper.createTable(db, Download_resource.class);
                        }
                    });
        } catch (Exception e) {
            // A failure leaves db null, yet the constructor completes, so getInstance still
            // publishes the instance.
            e.printStackTrace();
        }
    }

    /**
     * The unsynchronised first check keeps later calls lock-free, and the second check inside the
     * lock stops two threads from each building an instance. While no user_id is stored this
     * returns null rather than an instance, so code that runs before one is saved must handle
     * null.
     */
    public static LearningDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (LearningDatabase.class) {
                if (instance == null) {
                    prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                    String userId = prefs.getString("user_id", "no");
                    // "no" is the default given to getString, so it stands for a missing user_id;
                    // in that case instance stays null.
                    if (!userId.equals("no")) {
                        instance = new LearningDatabase(context);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Exposes the shared DbUtils; settings a caller changes on it, such as configAllowTransaction,
     * apply to every method here as well.
     */
    public DbUtils getDb() {
        return db;
    }

    /** Doubles single quotes so a value can be placed inside a quoted SQL literal. */
    private static String escapeSql(String value) {
        // Example: it's becomes it''s, so the quote no longer ends the literal; a null value
        // passes through and string concatenation then writes the text null into the SQL.
        return value == null ? null : value.replace("'", "''");
    }

    // ========== Download_resource queries ==========

    public List<Download_resource> findPendingResources() {
        try {
            // Selects status 2 rows, oldest create_time first. Null comes back both when findAll
            // yields null and on error, so callers must check for null as well as for an empty
            // list.
            List<Download_resource> list = db.findAll(Selector.from(Download_resource.class)
                    .where("status", "=", "2").orderBy("create_time"));
            if (list != null) return list;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateResourceStatus(String resourceId, int status) {
        // The int status is concatenated as a number; only resourceId is quoted and escaped.
        String sql = "update download_resource set status = " + status
                + " where resource_id = '" + escapeSql(resourceId) + "'";
        try {
            db.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public int getResourceStatus(String resourceId) {
        try {
            Download_resource dr = db.findFirst(Selector.from(Download_resource.class)
                    .where("resource_id", "==", resourceId));
            // 0 stands both for a missing row and for a failed query, so a caller cannot tell
            // either apart from a stored status of 0.
            return dr != null ? dr.getStatus() : 0;
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int countDownloadingResources() {
        try {
            // Loads every status 1 row only to take its size; 0 on null or error.
            List<Download_resource> list = db.findAll(Selector.from(Download_resource.class)
                    .where("status", "=", "1"));
            return list != null ? list.size() : 0;
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void updateResourceProgress(String resourceId, int progress) {
        Object[] params = {progress, resourceId};
        // Uses bound ? parameters on the raw SQLiteDatabase, so no escaping is needed; an
        // SQLException from execSQL is unchecked and reaches the caller.
        db.getDatabase().execSQL("update download_resource set progress=? where resource_id=?", params);
    }

    public void saveDownloadResource(Download_resource dr) {
        try {
            // save issues an insert, whereas saveDownloadCourse uses saveOrUpdate, which updates a
            // row that already has the entity's id.
            db.save(dr);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadResource(String resourceId) {
        try {
            // Removes every row carrying that resource_id, not only the first.
            db.delete(Download_resource.class, WhereBuilder.b("resource_id", "=", resourceId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ========== Download_Course queries ==========

    public List<Download_Course> findActiveDownloads() {
        try {
            // Statuses 1, 2 and 3 in creation order. resetDownloadStates moves all three, and 7,
            // into 4 or 6, the set findPausedDownloads returns.
            List<Download_Course> list = db.findAll(Selector.from(Download_Course.class)
                    .where("status", "=", "2").or("status", "=", "3").or("status", "=", "1")
                    .orderBy("create_time"));
            if (list != null) return list;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Download_Course> findPausedDownloads() {
        try {
            // Statuses 4 and 6, oldest first; resetDownloadStates is where rows in the active set
            // are moved to these values.
            List<Download_Course> list = db.findAll(Selector.from(Download_Course.class)
                    .where("status", "=", "4").or("status", "=", "6")
                    .orderBy("create_time"));
            if (list != null) return list;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Download_Course> findDownloadsToResume() {
        try {
            // Statuses 1 and 7, the same pair hasResumableDownloads tests; resumeDownloads turns 2
            // and 3 into 1, so those rows show up here afterwards.
            List<Download_Course> list = db.findAll(Selector.from(Download_Course.class)
                    .where("status", "=", "1").or("status", "=", "7")
                    .orderBy("create_time"));
            if (list != null) return list;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Download_Course> findAllDownloads() {
        try {
            // Returns every download row, or null when findAll yields null or fails;
            // cleanupOrphanDownloads checks for that null.
            List<Download_Course> list = db.findAll(Selector.from(Download_Course.class));
            if (list != null) return list;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Download_Course queryDownloadCourse(String courseScoId) {
        try {
            // First row for the sco id, or null when none matches or the query fails.
            return db.findFirst(Selector.from(Download_Course.class)
                    .where("course_sco_id", "=", courseScoId));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Download_Course findDownloadCourse(String courseScoId) {
        try {
            // Same lookup and result as queryDownloadCourse: null both on a miss and on error.
            Download_Course dc = db.findFirst(Selector.from(Download_Course.class)
                    .where("course_sco_id", "=", courseScoId));
            if (dc != null) return dc;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateCourseStatus(String courseScoId, int status) {
        String sql = "update download_course set status = " + status
                + " where course_sco_id = '" + escapeSql(courseScoId) + "'";
        try {
            db.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public int getDownloadStatus(String courseScoId) {
        try {
            Download_Course dc = db.findFirst(Selector.from(Download_Course.class)
                    .where("course_sco_id", "=", courseScoId));
            // A missing row and a failed query both give 0.
            return dc != null ? dc.getStatus() : 0;
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getDownloadStatusOrDefault(String courseScoId) {
        try {
            Download_Course dc = db.findFirst(Selector.from(Download_Course.class)
                    .where("course_sco_id", "=", courseScoId));
            // A missing row or an error gives -1 instead of 0, so a caller can tell that no record
            // exists apart from a stored status of 0.
            return dc != null ? dc.getStatus() : -1;
        } catch (DbException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean isCourseDownloaded(String courseScoId) {
        try {
            Download_Course dc = db.findFirst(Selector.from(Download_Course.class)
                    .where("course_sco_id", "=", courseScoId)
                    .and("status", "=", 5));
            return dc != null;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean hasDownloadedCourse(int courseId) {
        // Joins download_course to scorm by course_sco_id, then scorm to course by course_id, so a
        // course counts as downloaded when any one of its sco items has a download row at status
        // 5.
        String sql = "select download_course.* from download_course"
                + " inner join scorm on scorm.[course_sco_id] = download_course.[course_sco_id]"
                + " inner join course on course.[id] = scorm.[course_id]"
                + " where download_course.[status]=5 and course.[id]='" + courseId + "'";
        try {
            List<Download_Course> list = db.findAll(Download_Course.class, sql);
            if (list != null && list.size() > 0) return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void saveDownloadCourse(Download_Course dc) {
        try {
            // saveOrUpdate updates the row with the same id instead of adding a second one, so
            // repeated saves of the same download are possible.
            db.saveOrUpdate(dc);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadCourse(String courseScoId) {
        try {
            // Deletes every row with that course_sco_id; removeDownloadCourse runs the same
            // delete.
            db.delete(Download_Course.class, WhereBuilder.b("course_sco_id", "=", courseScoId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void removeDownloadCourse(String courseScoId) {
        try {
            db.delete(Download_Course.class, WhereBuilder.b("course_sco_id", "=", courseScoId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateCourseProgress(String courseScoId, float progress) {
        Object[] params = {progress, courseScoId};
        // Bound parameters; the float is stored as passed, and errors from execSQL reach the
        // caller.
        db.getDatabase().execSQL("update download_course set progress=? where course_sco_id=?", params);
    }

    public void resetDownloadStates() {
        // 1 and 2 become 6, then 3 and 7 become 4. Neither target value is in the other
        // statement's source set, so no row is moved twice whatever the order. Example: a row at 2
        // ends at 6 and a row at 7 ends at 4, which together make up the set findPausedDownloads
        // returns.
        db.getDatabase().execSQL("update download_course set status= 6 where status=1 or status=2");
        db.getDatabase().execSQL("update download_course set status= 4 where status=3 or status=7");
    }

    public void resumeDownloads() {
        // 2 and 3 become 1, and rows already at 1 stay there; afterwards findDownloadsToResume and
        // hasResumableDownloads include them.
        db.getDatabase().execSQL("update download_course set status= 1 where status=2 or status = 3");
    }

    public void fixCoursewareType() {
        // Rewrites courseware_type 6 to 1 on every course row in one statement; type 7, which
        // deleteScormFiles tests, is left as it is.
        db.getDatabase().execSQL("update course set courseware_type= 1 where courseware_type=6");
    }

    public boolean hasUnfinishedDownloads() {
        try {
            // Any status other than 5 counts, including 0 and values that no other query here
            // selects.
            List<Download_Course> list = db.findAll(Selector.from(Download_Course.class)
                    .where("status", "!=", "5"));
            return list != null && list.size() > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int countUnfinishedCourses() {
        try {
            // Counts statuses 2 and 3 only, exactly the rows resumeDownloads would move to 1.
            List<Download_Course> list = db.findAll(Selector.from(Download_Course.class)
                    .where("status", "=", "2").or("status", "=", "3"));
            return list != null ? list.size() : 0;
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean hasResumableDownloads() {
        try {
            // Same 1-or-7 set as findDownloadsToResume, reduced to whether any row exists.
            List<Download_Course> list = db.findAll(Selector.from(Download_Course.class)
                    .where("status", "=", "1").or("status", "=", "7"));
            return list != null && list.size() > 0;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteDownloadedCourse(int courseId, String courseCode) {
        // The backslash is declared as LIKE's escape character, so the underscore matches only
        // itself instead of any single character. Example: courseId 42 gives the pattern 42\_% and
        // matches 42_3 or 42_17 but not 421_3 or 42x3, the same id-prefix rule
        // cleanupOrphanDownloads uses.
        String sql = "delete from download_course where download_course.[course_sco_id] like '"
                + courseId + "\\_%' escape '\\'";
        db.getDatabase().execSQL(sql);
        // Runs only if the delete did not throw; the directory comes from courseCode, not
        // courseId, so both arguments must name the same course.
        FileUtils.deleteRecursive(new File(MyApplication.getCourseDir(courseCode)));
    }

    // ========== Scorm queries ==========

    public List<Scorm> findScormsByGroup(String groupId) {
        // Exceptions are dropped without printing: on error the empty list is returned, otherwise
        // whatever findAll returned replaces it.
        List<Scorm> list = new ArrayList<>();
        try {
            list = db.findAll(Scorm.class, WhereBuilder.b("group_id", "=", groupId));
        } catch (DbException e) { }
        return list;
    }

    public List<Scorm> findScormsByCourse(int courseId) {
        List<Scorm> list = new ArrayList<>();
        try {
            list = db.findAll(Selector.from(Scorm.class).where("course_id", "=", courseId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Scorm> findScormsWithSession() {
        List<Scorm> list = new ArrayList<>();
        try {
            // One row per course_id among items with session_time above 0; which sco item stands
            // for each course is left to SQLite's grouping.
            list = db.findAll(Scorm.class,
                    "select * from scorm where scorm.session_time >0 group by course_id");
            list.size();
        } catch (DbException e) { }
        return list;
    }

    public List<Scorm> loadScormsByCourse(int courseId) {
        List<Scorm> list = new ArrayList<>();
        try {
            // Same filter as findScormsByCourse but built with WhereBuilder, and errors are
            // dropped without printing.
            list = db.findAll(Scorm.class, WhereBuilder.b("course_id", "=", courseId));
        } catch (DbException e) { }
        return list;
    }

    public Scorm findScormByCourseSco(String courseScoId) {
        // The inner join returns an item only while a download_course row with the same
        // course_sco_id exists; findScormByScoId drops that requirement.
        String sql = "select scorm.* from scorm"
                + " inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id"
                + " where download_course.[course_sco_id] ='" + escapeSql(courseScoId) + "'";
        try {
            List<Scorm> list = db.findAll(Scorm.class, sql);
            if (list.size() > 0) return list.get(0);
        } catch (DbException e) { }
        return null;
    }

    public Scorm findScormByScoId(String courseScoId) {
        // No join, so the item is found whether or not it has a download record.
        String sql = "select scorm.* from scorm where scorm.[course_sco_id] ='" + escapeSql(courseScoId) + "'";
        try {
            List<Scorm> list = db.findAll(Scorm.class, sql);
            if (list.size() > 0) return list.get(0);
        } catch (DbException e) { }
        return null;
    }

    public List<Scorm> findScormsByStatus(int status, int courseId) {
        // Needs matching download_course, course and user_course rows. Status 5 selects items
        // whose download row is at 5, and any other argument selects those whose row is not, both
        // ordered by sco_id. Example: passing 3 returns the same list as passing 0.
        String sql = "select scorm.* from scorm"
                + " inner join download_course on download_course.[course_sco_id]=scorm.course_sco_id"
                + " inner join course on course.id=scorm.course_id"
                + " inner join user_course on user_course.course_id=course.id"
                + " where course.id=" + courseId;
        if (status == 5) {
            sql += " and download_course.[status]=5 order by scorm.sco_id";
        } else {
            sql += " and download_course.[status]<>5 order by scorm.sco_id";
        }
        List<Scorm> list = new ArrayList<>();
        try {
            list = db.findAll(Scorm.class, sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Scorm> findStudiedScorms(int courseId) {
        try {
            // Items of one course with session_time above 0; a DbException yields a new empty
            // list.
            return db.findAll(Selector.from(Scorm.class)
                    .where("session_time", ">", 0).and("course_id", "=", courseId));
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void updateSessionTime(int sessionTime, String scoId) {
        Object[] params = {sessionTime, scoId};
        // Keyed by sco_id; updateSessionTimeBySco below matches course_sco_id instead, so each
        // needs its own kind of identifier.
        db.getDatabase().execSQL("update scorm set session_time=? where sco_id=?", params);
    }

    public void updateSessionTimeBySco(String courseScoId, int sessionTime) {
        Object[] params = {sessionTime, courseScoId};
        db.getDatabase().execSQL("update scorm set session_time= ? where course_sco_id = ?", params);
    }

    public void updateLessonLocation(int location, String lastLearnTime, String scoId) {
        Object[] params = {location, lastLearnTime, scoId};
        // Stores the location and the last learn time together in one statement, matched on
        // sco_id.
        db.getDatabase().execSQL(
                "update scorm set lesson_location=? , last_learn_time = ? where sco_id=?", params);
    }

    public int getLessonLocation(String scoId) {
        try {
            // The argument is compared with course_sco_id, although updateLessonLocation writes by
            // sco_id; 0 when no row matches or the query fails.
            Scorm s = db.findFirst(Selector.from(Scorm.class).where("course_sco_id", "==", scoId));
            return s != null ? s.getLesson_location() : 0;
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void incrementLearnTimes(Scorm scorm) {
        // The new count is one more than the count held by the passed object, not by the stored
        // row, and the object is left unchanged. Example: an object holding 3 writes 4 even if the
        // row already holds 5, and passing the same object again writes 4 again.
        Object[] params = {scorm.getLearn_times() + 1, scorm.getSco_id()};
        db.getDatabase().execSQL("update scorm set learn_times=? where sco_id=?", params);
    }

    public void incrementLearnTimesBySco(String scoId) {
        Scorm s;
        try {
            // Reads the stored row first, so the increment is based on the current database value;
            // a missing row or a failed read leaves the table untouched.
            s = db.findFirst(Selector.from(Scorm.class).where("sco_id", "==", scoId));
        } catch (DbException e) {
            e.printStackTrace();
            s = null;
        }
        if (s == null) return;
        Object[] params = {s.getLearn_times() + 1, scoId};
        db.getDatabase().execSQL("update scorm set learn_times=? where sco_id=?", params);
    }

    public void setLearnTimes(String courseScoId, int learnTimes) {
        Object[] params = {learnTimes, courseScoId};
        // Sets an absolute count matched on course_sco_id rather than incrementing.
        db.getDatabase().execSQL("update scorm set learn_times= ? where course_sco_id = ?", params);
    }

    public void resetScormProgress(int courseId) {
        Object[] params = {courseId};
        // Zeros both counters for every item of the course in one statement;
        // calculateCourseProgress then sees no session time for it.
        db.getDatabase().execSQL("update scorm set learn_times=0, session_time=0 where course_id=?", params);
    }

    public void deleteScormFiles(Scorm scorm) {
        // findCourseByDownload finds the course only while its user_course and download_course
        // rows exist, so this must run before those rows are removed.
        Course course = findCourseByDownload(scorm.getCourse_sco_id());
        // Type 7 items are removed through the path stored on their download record; other types
        // through a folder derived from the sco URL.
        if (course.getCourseware_type() == 7) {
            Download_Course dc = findDownloadCourse(scorm.getCourse_sco_id());
            if (dc != null) {
                FileUtils.deleteRecursive(new File(dc.getPath()));
            }
        } else {
            // The first URL segment names the item's folder under the course directory. Example:
            // sco_url unit1/index.html gives unit1, and getCourseDir(course_no, "unit1") is
            // deleted.
            String[] parts = scorm.getSco_url().split("/");
            String dirPath = MyApplication.getCourseDir(course.getCourse_no(), parts[0]);
            FileUtils.deleteRecursive(new File(dirPath));
        }
        // Only this item's download row is deleted; the course's other items keep theirs, unlike
        // deleteDownloadedCourse.
        String sql = "delete from download_course where download_course.[course_sco_id]='"
                + escapeSql(scorm.getCourse_sco_id()) + "'";
        db.getDatabase().execSQL(sql);
    }

    // ========== Course queries ==========

    public List<Course> findCoursesByStatus(int status) {
        String sql;
        // The two queries differ only in = 5 versus <> 5. distinct folds a course with several
        // matching items into one row, and the order puts the newest download first.
        if (status == 5) {
            sql = "select distinct course.* from course"
                    + " inner join user_course on user_course.course_id= course.id"
                    + " inner join scorm on scorm.[course_id] = course.id"
                    + " inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id"
                    + " where download_course.[status]=5 order by download_course.[create_time] desc";
        } else {
            sql = "select distinct course.* from course"
                    + " inner join user_course on user_course.course_id= course.id"
                    + " inner join scorm on scorm.[course_id] = course.id"
                    + " inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id"
                    + " where download_course.[status]<>5 order by download_course.[create_time] desc";
        }
        List<Course> list = new ArrayList<>();
        try {
            list = db.findAll(Course.class, sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Course findCourseByDownload(String courseScoId) {
        // Requires user_course, scorm and download_course rows; when several courses match, the
        // lowest course_no is returned.
        String sql = "select course.* from course"
                + " inner join user_course on user_course.course_id= course.id"
                + " inner join scorm on scorm.[course_id] = course.id"
                + " inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id"
                + " where download_course.[course_sco_id] ='" + escapeSql(courseScoId) + "' order by course.course_no";
        try {
            List<Course> list = db.findAll(Course.class, sql);
            if (list.size() > 0) return list.get(0);
        } catch (DbException e) { }
        return null;
    }

    public Course findCourseByScorm(String courseScoId) {
        // Needs only a scorm row linking the sco id to a course, so the course is still found
        // after its user_course or download rows are gone; cleanupOrphanDownloads relies on this.
        String sql = "select course.* from course"
                + " inner join scorm on scorm.[course_id] = course.id"
                + " where scorm.[course_sco_id] ='" + escapeSql(courseScoId) + "' order by course.course_no";
        try {
            List<Course> list = db.findAll(Course.class, sql);
            if (list.size() > 0) return list.get(0);
        } catch (DbException e) { }
        return null;
    }

    public int getElectiveCount(int courseId) {
        try {
            // 0 when the course is missing or the query fails.
            Course course = db.findFirst(Selector.from(Course.class).where("id", "=", courseId));
            return course != null ? course.getElective_count() : 0;
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void updateElectiveCount(int courseId, int electiveCount) {
        Object[] params = {electiveCount, courseId};
        db.getDatabase().execSQL("update course set elective_count=? where id=?", params);
    }

    public Course getActiveCourse(int courseId) {
        try {
            // Only a course whose deleted column is 0 is returned; null otherwise.
            List<Course> list = db.findAll(Selector.from(Course.class)
                    .where("id", "=", courseId)
                    .and(WhereBuilder.b("deleted", "=", 0)));
            if (list != null && list.size() > 0) return list.get(0);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void replaceCoursesByCategory(int categoryId, List<Course> courses) {
        // category holds comma-separated ids, and the four patterns match the id in the middle, at
        // the start, at the end or as the whole value. Example: categoryId 12 matches 3,12,7, then
        // 12,5, then 5,12 and 12, but not 112,5 or 3,120. The last operand is an unquoted number,
        // which LIKE compares as text.
        String sql = "delete from course where category like '%," + categoryId
                + ",%' or category like '" + categoryId
                + ",%' or category like '%," + categoryId
                + "' or category like " + categoryId;
        // Enables transactions on the shared DbUtils; the setting stays on for every later call
        // through it.
        db.configAllowTransaction(true);
        try {
            db.execNonQuery(sql);
            // Runs only if the delete succeeded; when the delete throws, saveAll is skipped and
            // the old rows remain.
            db.saveAll(courses);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean deleteCourse(int courseId) {
        try {
            db.configAllowTransaction(true);
            db.delete(Course.class, WhereBuilder.b("id", "=", courseId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Every path reaches this line, so the result is false whether or not a row was deleted.
        return false;
    }

    /**
     * A download is kept only if its course_sco_id begins with some user course id followed by "_".
     * Every other download has its HTTP handler cancelled, the download service stopped, and its
     * rows, files and user_course row removed.
     */
    public void cleanupOrphanDownloads(List<User_Course> userCourses) {
        List<Download_Course> downloads = findAllDownloads();
        // Null means no list could be read, and nothing is cleaned.
        if (downloads == null) return;
        for (Download_Course dc : downloads) {
            boolean inUserCourses = false;
            for (User_Course uc : userCourses) {
                // The underscore stops one id from matching as a prefix of another. Example: user
                // course id 42 keeps 42_3 but not 421_3.
                if (dc.getCourse_sco_id().startsWith(uc.getCourse_id() + "_")) {
                    inUserCourses = true;
                    break;
                }
            }
            if (!inUserCourses) {
                HttpHandler<File> handler = CourseDownloader.handlers.get(dc.getCourse_sco_id());
                // Cancels the transfer registered for this sco id before its files are removed; no
                // handler means none is registered.
                if (handler != null) handler.cancel();
                Course course = findCourseByScorm(dc.getCourse_sco_id());
                if (course == null) {
                    // Without a linked course there is no course code for a directory, so only the
                    // download row is removed.
                    deleteDownloadCourse(dc.getCourse_sco_id());
                    continue;
                }
                DownloadCourseService downloadService = DownloadCourseService.getInstance(context);
                // Called on the service as a whole, not for this one sco id.
                downloadService.stopDownloads();
                // Removes the course's download rows by id prefix and its directory;
                // removeUserCourse then repeats that and drops the user_course row. The loop works
                // on a snapshot, so later items of the same course still go through these steps
                // and find their rows already gone.
                deleteDownloadedCourse(course.getId(), course.getCourse_no());
                removeUserCourse(course.getId(), course.getCourse_no());
            }
        }
    }

    // ========== User_Course queries ==========

    public boolean isUserCourse(int courseId) {
        try {
            User_Course uc = db.findFirst(Selector.from(User_Course.class).where("course_id", "=", courseId));
            // True as soon as one user_course row has this course id.
            if (uc != null) return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isAssignedCourse(int courseId) {
        try {
            User_Course uc = db.findFirst(Selector.from(User_Course.class)
                    .where("course_id", "=", courseId).and("assign_id", "<>", "-1"));
            if (uc != null) return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void clearUserCourses() {
        db.configAllowTransaction(true);
        try {
            // Deletes all user_course rows; the transaction flag set above also stays on for the
            // shared DbUtils.
            db.execNonQuery("DELETE FROM user_course");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateUserCourseProgress(int courseId, double progress) {
        Object[] params = {progress, courseId};
        // Stores the value as passed; calculateCourseProgress adds it to the time-based share.
        db.getDatabase().execSQL("update user_course set progress=? where course_id=?", params);
    }

    public void removeUserCourse(int courseId, String courseCode) {
        try {
            // The user_course row goes first, then deleteDownloadedCourse removes download rows
            // and the directory; an SQLException from that second step is not a DbException and is
            // not caught here.
            db.delete(User_Course.class, WhereBuilder.b("course_id", "=", courseId));
            deleteDownloadedCourse(courseId, courseCode);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ========== Class/Channel queries ==========

    public List<DownCourse> queryDownCourses(String sql) {
        List<DownCourse> downCourses = new ArrayList<>();
        List<Course> courses = new ArrayList<>();
        try {
            // A DbException is dropped without printing and leaves the empty list to be returned.
            courses = db.findAll(Course.class, sql);
            for (int i = 0; i < courses.size(); i++) {
                DownCourse dc = new DownCourse();
                dc.setId(courses.get(i).getId());
                dc.setCategory(courses.get(i).getCategory());
                dc.setComment_count(courses.get(i).getComment_count());
                dc.setComment_score(courses.get(i).getComment_score());
                dc.setCourse_introduction(courses.get(i).getCourse_introduction());
                dc.setCourse_name(courses.get(i).getCourse_name());
                dc.setCourse_no(courses.get(i).getCourse_no());
                dc.setCourse_type(courses.get(i).getCourse_type());
                dc.setCourseware_type(courses.get(i).getCourseware_type());
                dc.setCreate_time(courses.get(i).getCreate_time());
                dc.setCredit(courses.get(i).getCredit());
                dc.setDeleted(courses.get(i).getDeleted());
                dc.setElective_count(courses.get(i).getElective_count());
                // Every copy starts with flag false; the other fields come straight from the
                // Course row.
                dc.setFlag(false);
                dc.setIs_test(courses.get(i).getIs_test());
                dc.setLecturer(courses.get(i).getLecturer());
                dc.setLecturer_avatar(courses.get(i).getLecturer_avatar());
                dc.setLecturer_introduction(courses.get(i).getLecturer_introduction());
                dc.setLogo1(courses.get(i).getLogo1());
                dc.setLogo2(courses.get(i).getLogo2());
                dc.setPeriod(courses.get(i).getPeriod());
                dc.setSn(courses.get(i).getSn());
                downCourses.add(dc);
            }
        } catch (DbException e) { }
        return downCourses;
    }

    public List<DownCourse> queryCoursesByType(int courseType, int resourceId, String lecturerName) {
        String sql = null;
        // A courseType outside 1 to 11 leaves sql null, and it is passed to queryDownCourses as
        // is.
        switch (courseType) {
            case 1:
                // Cases 1 and 2 differ only in course_type 0 or 1; both take user courses with
                // status 0, most recently elected first.
                sql = "select distinct course.* from course"
                        + " inner join user_course on user_course.course_id= course.id"
                        + " where course.course_type = 0 and user_course.status = 0 order by user_course.elective_time desc";
                break;
            case 2:
                sql = "select distinct course.* from course"
                        + " inner join user_course on user_course.course_id= course.id"
                        + " where course.course_type = 1 and user_course.status = 0 order by user_course.elective_time desc";
                break;
            case 3:
                // Prefix match on complete_year among user courses with status 1. Example:
                // resourceId 7 matches values starting with 7.
                sql = "select distinct course.* from course"
                        + " inner join user_course on user_course.course_id= course.id"
                        + " where user_course.status = 1 and user_course.complete_year like '" + resourceId + "%'"
                        + " order by course.course_no";
                break;
            case 4:
                // Every user course with at least one download record, whatever that record's
                // status.
                sql = "select distinct course.* from course"
                        + " inner join user_course on user_course.course_id= course.id"
                        + " inner join scorm on scorm.[course_id] = course.id"
                        + " inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id"
                        + " order by download_course.[create_time] desc";
                break;
            case 5:
                // Channel 1 courses whose create_time, passed through datetime(), compares after
                // the string DateUtils gives for 30 days back.
                sql = "select distinct course.* from course"
                        + " inner join channel on channel.course_id= course.id"
                        + " where channel.channel_id = 1"
                        + " and datetime(create_time) > '" + DateUtils.getDateAfterDays(-30) + "'"
                        + "ORDER BY channel.sn";
                break;
            case 6:
                sql = "select distinct course.* from course"
                        + " inner join channel on channel.course_id= course.id"
                        + " where channel.channel_id = 2 ORDER BY channel.sn";
                break;
            case 7:
                sql = "select distinct course.* from course"
                        + " inner join channel on channel.course_id= course.id"
                        + " where channel.channel_id = 3 ORDER BY channel.sn";
                break;
            case 8:
                sql = "select distinct course.* from course"
                        + " where category like '%," + resourceId + ",%'"
                        + " or category like '" + resourceId + ",%'"
                        + " or category like '%," + resourceId + "'"
                        + " or category like " + resourceId + " order by course.course_no";
                break;
            case 9:
                // Courses linked to the class id through class_course, by course_no.
                sql = "select distinct course.* from course"
                        + " inner join class_course on class_course.course_id = course.id"
                        + " where class_course.class_id = " + resourceId + " order by course.course_no";
                break;
            case 10:
                // Same four category patterns as case 8 and replaceCoursesByCategory.
                sql = "select distinct course.* from course"
                        + " where category like '%," + resourceId + ",%'"
                        + " or category like '" + resourceId + ",%'"
                        + " or category like '%," + resourceId + "'"
                        + " or category like " + resourceId + " order by course.course_no";
                break;
            case 11:
                sql = "select distinct course.* from course"
                        + " where lecturer = '" + escapeSql(lecturerName) + "' order by course.course_no";
                break;
        }
        return queryDownCourses(sql);
    }

    public List<DownCourse> findCompletedCourses(String year) {
        // Prefix match on complete_year among user courses with status 1, most recently elected
        // first.
        String sql = "select distinct course.* from course"
                + " inner join user_course on user_course.course_id= course.id"
                + " where user_course.complete_year like '" + escapeSql(year) + "%'"
                + " and user_course.status = 1 order by user_course.elective_time desc";
        return queryDownCourses(sql);
    }

    // ========== Photo queries ==========

    public List<Photo> findRecentPhotos(int count, String relationId) {
        try {
            List<Photo> list = db.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relationId).orderBy("id", true).limit(count));
            if (list != null) return list;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Photo findPhoto(int photoId, String relationId) {
        try {
            List<Photo> list = db.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relationId).and("id", "==", photoId));
            if (list != null && list.size() > 0) return list.get(0);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getLatestPhotoId(String relationId) {
        int maxId = 0;
        try {
            List<Photo> list = db.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relationId).orderBy("id", true));
            if (list != null && list.size() > 0) maxId = list.get(0).getId();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return maxId;
    }

    public int getZanCount(int photoId) {
        int zanCount = 0;
        try {
            List<Photo> list = db.findAll(Selector.from(Photo.class).where("id", "==", photoId));
            // 0 for a missing photo or an error, the same as a stored count of zero.
            if (list != null && list.size() > 0) zanCount = list.get(0).getZan_count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return zanCount;
    }

    public void updatePhotoZan(int photoId, int zan, int zanCount) {
        Object[] params = {zan, zanCount, photoId};
        // Writes the flag and the count together, taking both as passed rather than deriving them
        // from stored values.
        db.getDatabase().execSQL("update photo set zan=?,zan_count=? where id=?", params);
    }

    public int countPhotos(String relationId) {
        try {
            List<Photo> list = db.findAll(Selector.from(Photo.class)
                    .where("relation_id", "=", relationId));
            // Counts by loading every row of the relation; 0 on null or error.
            if (list != null) return list.size();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void deletePhoto(int photoId) {
        try {
            db.delete(Photo.class, WhereBuilder.b("id", "==", photoId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ========== Resource queries ==========

    public List<Resource> findResources(String relationId, boolean all) {
        List<Resource> list = new ArrayList<>();
        try {
            // all true selects every resource of the relation; otherwise only those whose
            // download_resource row is at status 3, newest first. getResourceList inverts its
            // flag, so downloadedOnly true runs the joined query.
            if (all) {
                list = db.findAll(Selector.from(Resource.class).where("relation_id", "=", relationId));
            } else {
                String sql = "select resource.* from resource"
                        + " inner join download_resource on download_resource.resource_id=resource.id"
                        + " where download_resource.status = 3 and resource.relation_id = '"
                        + escapeSql(relationId) + "' order by resource.create_time desc";
                list = db.findAll(Resource.class, sql);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Resource findResource(String resourceId) {
        try {
            Resource resource = db.findFirst(Selector.from(Resource.class).where("id", "=", resourceId));
            return resource;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ========== MiniRead queries ==========

    public List<MiniRead> findMiniReadsByCourse(int courseId) {
        List<MiniRead> list = new ArrayList<>();
        try {
            list = db.findAll(MiniRead.class, WhereBuilder.b("course_id", "=", courseId));
        } catch (DbException e) { }
        return list;
    }

    public List<MiniRead> findMiniReadsByGroup(String groupId) {
        List<MiniRead> list = new ArrayList<>();
        try {
            list = db.findAll(MiniRead.class, WhereBuilder.b("group_id", "=", groupId));
        } catch (DbException e) { }
        return list;
    }

    // ========== Chat queries ==========

    public int getLatestChatId(String relationId) {
        int chatId = 0;
        try {
            List<Chat> list = db.findAll(Selector.from(Chat.class)
                    .where("relation_id", "=", relationId).orderBy("id", true));
            // 0 when the relation has no chats or the query fails.
            if (list.size() > 0) chatId = list.get(0).getId();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return chatId;
    }

    public List<Chat> findChats(int count, String relationId) {
        try {
            List<Chat> list = db.findAll(Selector.from(Chat.class)
                    .where("relation_id", "=", relationId).orderBy("id", true).limit(count));
            if (list != null) return list;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getChatAvatar(int userId) {
        // The inner query keeps one row per user and avatar pair, so a user seen with two avatars
        // yields two rows and the first one returned supplies the result; an empty string covers
        // no rows and errors.
        String sql = "select * from (select * from chat group by user_id,avatar order by create_time desc) where user_id="
                + userId;
        try {
            List<Chat> list = db.findAll(Chat.class, sql);
            if (list == null || list.isEmpty()) return "";
            Chat chat = list.get(0);
            return chat.getAvatar();
        } catch (DbException e) {
            return "";
        }
    }

    public void deleteChat(int chatId) {
        try {
            db.delete(Chat.class, WhereBuilder.b("id", "==", chatId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // ========== Notice queries ==========

    public int countUnreadNotices(String userId) {
        List<Notice> list = null;
        try {
            list = db.findAll(Selector.from(Notice.class).where("is_read", "=", "0").and("uuid", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The count of unread rows for that uuid; null or empty both give 0.
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    public void markNoticeRead(int noticeId) {
        // Sets is_read to 1, the value getNoticeReadStatus then returns.
        String sql = "update notice set is_read = 1 where id = '" + noticeId + "'";
        try {
            db.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public int getNoticeReadStatus(int noticeId) {
        try {
            Notice notice = db.findFirst(Selector.from(Notice.class).where("id", "=", noticeId));
            // 0 when the notice is missing or the query fails, the same as a stored unread value.
            return notice != null ? notice.getIs_read() : 0;
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public List<Notice> findNoticesByUuid(String uuid) {
        List<Notice> list = new ArrayList<>();
        try {
            // Highest id first; an empty list on error.
            list = db.findAll(Selector.from(Notice.class).where("uuid", "=", uuid).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean hasNotice(int noticeId) {
        try {
            Notice notice = db.findFirst(Selector.from(Notice.class).where("id", "=", noticeId));
            if (notice != null) return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasPendingDownloads() {
        try {
            // Same test as hasUnfinishedDownloads: any row not at status 5.
            List<Download_Course> list = db.findAll(Selector.from(Download_Course.class)
                    .where("status", "!=", "5"));
            if (list != null && list.size() > 0) return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    // ========== Course progress ==========

    public double calculateCourseProgress(int courseId, DownCourse downCourse) {
        double progress = 0.0;
        try {
            User_Course uc = db.findFirst(Selector.from(User_Course.class)
                    .where("course_id", "=", courseId));
            // Without a user_course row the result is 0 before any scorm rows are read.
            if (uc == null) return 0.0;

            List<Scorm> scorms = db.findAll(Selector.from(Scorm.class)
                    .where("course_id", "=", courseId));

            int totalSession = 0;
            for (int i = 0; i < scorms.size(); i++) {
                totalSession += scorms.get(i).getSession_time();
            }

            // Session times are summed, divided by the course period and by 60, added to the
            // stored user_course progress, then scaled by 100. Example: sessions summing to 60
            // with period 100 give 0.01; plus a stored 0.25 that is 0.26, which becomes 26.0. With
            // no session time the period is never used.
            progress = (totalSession == 0 ? 0.0 : ((double) totalSession) / downCourse.getPeriod() / 60.0) + uc.getProgress();
            progress *= 100.0;

            // Status 1 forces 100 whatever the time, and any value at or above 100 is capped. A
            // period of 0 with nonzero session time gives Infinity, which the cap also turns into
            // 100.
            if (uc.getStatus() == 1 || progress >= 100.0) {
                progress = 100.0;
            }

            // Rounds half-up to one decimal place; for example 33.333 becomes 33.3.
            return new BigDecimal(progress).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reached only after a DbException, while progress is still 0.0, so 0.0 is returned.
        return new BigDecimal(progress).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // ========== Names the screens use for the queries above ==========

    public List<Resource> getResourceList(String relationId, boolean downloadedOnly) { return findResources(relationId, !downloadedOnly); }

    /**
     * True when at least one download_course row exists.
     */
    public boolean hasDownloadCourses() { return findAllDownloads().size() > 0; }

    /** Deletes every download record (log out, the download manager's "clear"). */
    public void clearDownloadCourses() {
        // Only download_course rows are deleted; files and download_resource rows stay.
        db.getDatabase().execSQL("delete from download_course");
    }

    // ========== Static reset ==========

    public static void resetInstance() {
        // The next getInstance reads user_id again and opens that user's file; references callers
        // already hold still point at the old instance.
        instance = null;
    }
}
