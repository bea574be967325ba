/*
 * Per-user local database layer built on xUtils DbUtils and held as a lazily created singleton.
 * getInstance reads the stored user id from the "config" preferences and builds the helper only
 * when that id is not the "no" default. The database file name starts with that id, so each user
 * gets a separate file, and releaseInstance must be called before another user's file can be
 * opened. The methods read and write notices, courses, course selections, chats, photos, SCORM
 * courseware and two download tables, through Selector/WhereBuilder queries or hand-built SQL.
 * Most catch DbException, print it and return false, 0, -1, null or an empty list, while plain
 * execSQL calls let their errors propagate. Download rows move between status codes through
 * startDownload, PauseDownload and onPause, and updateDownloadCourse links these tables to the
 * download manager and to files on disk.
 */
package com.callerix.cloudclassroom_hubeizzb.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.Channel;
import com.callerix.cloudclassroom_hubeizzb.bean.Chat;
import com.callerix.cloudclassroom_hubeizzb.bean.Class_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_resource;
import com.callerix.cloudclassroom_hubeizzb.bean.GroupList;
import com.callerix.cloudclassroom_hubeizzb.bean.MiniRead;
import com.callerix.cloudclassroom_hubeizzb.bean.MyMultimedia;
import com.callerix.cloudclassroom_hubeizzb.bean.Notice;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.callerix.cloudclassroom_hubeizzb.bean.Resource;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Class;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Course;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseManager;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseService;
import com.callerix.cloudclassroom_hubeizzb.tools.DateUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;

public class MyDbHelper {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built helper; it
	 * stays null while no user id is stored.
	 */
	private static volatile MyDbHelper instance = null;
	/**
	 * Base file name only; the constructor prefixes it with "<user_id>_".
	 */
	private static final String DBNAME = "CloudClassRoom.db";
	/**
	 * Stays null if the build in the constructor throws, because that exception is only printed.
	 */
	private DbUtils dbUtils;
	/**
	 * The first Context given to getInstance; used later to reach the download manager in
	 * updateDownloadCourse.
	 */
	private Context mContext;
	/**
	 * Static and reassigned by both getInstance and the constructor, which read the same "config"
	 * preferences file.
	 */
	private static SharedPreferences sp;

	/**
	 * Opens or creates the current user's database as version 2. For user id "42" the file is
	 * "42_CloudClassRoom.db". The listener passed to the update helper creates a table for each of
	 * fourteen entity classes.
	 */
	private MyDbHelper(Context context) {
		this.mContext = context;
		sp = context.getSharedPreferences("config",
				context.MODE_PRIVATE);
		// getInstance has already checked that this value is not "no" before calling the
		// constructor.
		String user_id = sp.getString("user_id", "no");
		try {
			dbUtils = XutilsDbUpdateHelper.build(context, user_id + "_"
					+ DBNAME, 2, new XutilsDbUpdateHelper.XutilsCreateTabListener() {
						@Override
						public void createTab(DbUtils db) throws Exception {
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
			// A failure here still lets getInstance store and return this object, with dbUtils
			// left null.
			e.printStackTrace();
		}
	}

	/**
	 * Returns null whenever no user id is stored yet, so callers must check the result. Only the
	 * Context passed on the first successful call is kept; later calls ignore their argument until
	 * releaseInstance clears the field.
	 */
	public static MyDbHelper getInstance(Context context) {

		if (instance == null) {
			synchronized (MyDbHelper.class) {
				if (instance == null) {
					sp = context.getSharedPreferences("config",
							context.MODE_PRIVATE);
					String user_id = sp.getString("user_id", "no");
					// "no" is the default that getString returns when the key is missing.
					if (!user_id.equals("no") ) {
						instance = new MyDbHelper(context);
					}
				}
			}
		}

		return instance;
	}

	/**
	 * Clears only the reference, so the next getInstance reads user_id again and opens that user's
	 * file.
	 */
	public static void releaseInstance() {
		instance = null;
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal; for example
	 * O'Brien becomes O''Brien. String.valueOf turns null into the four letters null.
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	public DbUtils getDbUtils() {
		return dbUtils;
	}
	
	/**
	 * True only when a notice row with this id exists; a DbException also yields false.
	 */
	public boolean isNoticeWith(int id){
		try {
			Notice mNotice = dbUtils.findFirst(Selector.from(Notice.class).where("id", "=", id));
			if (mNotice != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Rewrites content and create_time of an existing row matched by id, using bound arguments; no
	 * row is inserted when the id is missing.
	 */
	public void updateIsContent(Notice mNotice){
		String updateSql = "update notice set content=?,create_time=? where id=?";
		Object[] bindArgs = new Object[]{mNotice.getContent(),mNotice.getCreate_time(),mNotice.getId()};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
	}
	
	
	/**
	 * Descending by id, so the newest notices come first; the empty list is returned only when
	 * findAll throws.
	 */
	public List<Notice> getNoticeList(String uuid){
		List<Notice> mList = new ArrayList<Notice>();
		try {
			mList = dbUtils.findAll(Selector.from(Notice.class).where("uuid","=",uuid).orderBy("id",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * The inner query groups chat rows by user_id and avatar, and the outer one keeps this user's
	 * groups; the avatar of the first returned row is used, or "" when none match or the query
	 * fails.
	 */
	public String getAvatar(int user_id){
		String sql = "select * from (select * from chat group by user_id,avatar order by create_time desc) where user_id="+ user_id;
		String mStrings = "";
		try {
			List<Chat> chats = dbUtils.findAll(Chat.class, sql);
			if(chats != null && chats.size() > 0) mStrings = chats.get(0).getAvatar();
		} catch (DbException e) {
		}
		return mStrings;
	}
	
	/**
	 * Counts the unread notices (is_read "0") for the uuid; null, an empty result and a failure
	 * all give 0.
	 */
	public int getIntNewNotice(String uuid){
		List<Notice> mList = null;
		try {
			mList = dbUtils.findAll(Selector.from(Notice.class).where("is_read", "=", "0").and("uuid", "=", uuid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList == null || mList.size() <= 0 ? 0 : mList.size() ;
	}
	
	/**
	 * Returns the stored is_read flag, or 0 when the notice is absent, which reads the same as
	 * unread.
	 */
	public int getIsRead(int id){
		int Is_Read = 0;
		try {
			Notice mNotice = dbUtils.findFirst(Selector.from(Notice.class).where("id", "=", id));
			if(mNotice != null){
				Is_Read = mNotice.getIs_read();
			}
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		return Is_Read;
	}
	
	/**
	 * Sets the flag to 1, which drops the notice out of the "0" filter in getIntNewNotice.
	 */
	public void updateIsRead(int id){
		String sql = "update notice set is_read = 1 where id = '"+id+"'";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Existence check only; unlike findCourseById it ignores the deleted column.
	 */
	public boolean isCourseHave(int id){
		try {
			Course mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id", "=", id));
			if(mCourse != null){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Turns on transactions for the shared DbUtils before deleting; returns true unless
	 * DbException is thrown, even when no row matched.
	 */
	public boolean deleteCourseById(int id){
		try {
			dbUtils.configAllowTransaction(true);
			dbUtils.delete(Course.class, WhereBuilder.b("id", "=", id));
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Number of photos attached to relation_id, 0 on failure.
	 */
	public int getPhotoSize(String relation_id){
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).where("relation_id","=",relation_id));
			if(list != null) return  list.size();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Skips rows whose deleted column is not 0, so a course marked deleted gives null here while
	 * getCourseHave still finds it.
	 */
	public Course findCourseById(int courseId){
		try {
			List<Course> list = dbUtils.findAll(Selector.from(Course.class).where("id","=",courseId).and(WhereBuilder.b("deleted","=",0)));
			if(list != null && list.size() > 0){
				return list.get(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	//获得photo最大id
	public int getMacPhotoId(String relation_id){
		int maxid = 0;
		try{
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).where("relation_id","=",relation_id).orderBy("id",true));
			if(list != null && list.size() > 0){
				maxid =  list.get(0).getId();
			}
		}catch (DbException e){
			e.printStackTrace();
		}
		return maxid;
	}

	/**
	 * Always returns a non-null list that holds all GroupList rows, or stays empty on failure.
	 */
	public ArrayList<GroupList> getGroupList(){
		ArrayList<GroupList> strings=new ArrayList<>();
		try {
			List<GroupList> list = dbUtils.findAll(Selector.from(GroupList.class));
			if(list != null) strings.addAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return strings;
	}


	/**
	 * Online mode returns every resource for the relation. Offline mode joins download_resource
	 * and keeps only resources whose download row has status 3, newest create_time first;
	 * relation_id is escaped because it is put inside a quoted literal.
	 */
	public List<Resource> getResource(String relation_id,boolean isonLine){
		List<Resource> strings=new ArrayList<Resource>();
		try {
			if(isonLine){
				strings=dbUtils.findAll(Selector.from(Resource.class).where("relation_id", "=", relation_id));
			}else{
				String sql = "select resource.* from resource inner join download_resource on download_resource.resource_id=resource.id where download_resource.status = 3 and resource.relation_id = '"+escapeSql(relation_id)+"' order by resource.create_time desc";
				strings=dbUtils.findAll(Resource.class, sql);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return strings;
	}

	//获取course的列表
	public List<Course> getCourseList(){
		List<Course> strings=new ArrayList<>();
		try {
			strings=dbUtils.findAll(Selector.from(Course.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return strings;
	}
	//获取resource的列表
	public List<Resource> getResources(String uu_id){
		List<Resource> strings=null;
		try {
			strings=dbUtils.findAll(Selector.from(Resource.class).where("category","=",uu_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return strings;
	}



	//获取单条photo
	public Photo getPhoto(int id,String relation_id){
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).where("relation_id","=",relation_id).and("id","==",id));
			if(list != null && list.size() > 0) return list.get(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	//获取根据id降序排列的photo_list
	public List<Photo> getPhotos(int firstid,String relation_id){
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).where("relation_id","=",relation_id).orderBy("id",true).limit(firstid));
			if(list != null) return list;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True when any selection row exists for the course, whatever its other columns.
	 */
	public boolean isUserCourseHave(int courseId){
		try {
			User_Course mUser_Course = dbUtils.findFirst(Selector.from(User_Course.class).where("course_id", "=", courseId));
			if(mUser_Course != null){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Like isUserCourseHave but ignores rows whose assign_id is "-1".
	 */
	public boolean isUserCourseHaveBixiu(int courseId){
		try {
			User_Course mUser_Course = dbUtils.findFirst(Selector.from(User_Course.class)
					.where("course_id", "=", courseId).and("assign_id", "<>", "-1"));
			if(mUser_Course != null){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns a boolean despite its name: true when at least one chat belongs to the relation.
	 */
	public boolean getChatSize(String relation_id){
		try {
			List<Chat> list = dbUtils.findAll(Selector.from(Chat.class).where("relation_id","=",relation_id));
			if(list != null && list.size() > 0) return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same paging as getPhotos: chats sorted by id descending, with firstid as the limit.
	 */
	public List<Chat> getChats(int firstid,String relation_id){
		try {
			List<Chat> list = dbUtils.findAll(Selector.from(Chat.class).where("relation_id","=",relation_id).orderBy("id",true).limit(firstid));
			if(list != null) return list;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes the chat row with this id; a DbException is only printed.
	 */
	public void deleteChat(int id){
		try {
			dbUtils.delete(Chat.class,WhereBuilder.b("id","==",id));

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Largest chat id for the relation via the descending sort, 0 when there are no chats.
	 */
	public int getMacChatId(String relation_id){
		int macid = 0;
		try {
			List<Chat> list = dbUtils.findAll(Selector.from(Chat.class).where("relation_id","=",relation_id).orderBy("id",true));
			if(list.size() > 0 && list != null){
				macid = list.get(0).getId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return macid;
	}



	/**
	 * True when a chat with this id exists within the relation.
	 */
	public boolean getdelchat(int id,String relation_id){
		try {
			List<Chat> list = dbUtils.findAll(Selector.from(Chat.class).where("id","==",id).and("relation_id","=",relation_id));
			if(list != null && list.size() > 0) return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return  false;
	}

	/**
	 * First selection row for the course, or null.
	 */
	public User_Course findUserCourseById(int courseId){
		try {
			List<User_Course> list = dbUtils.findAll(Selector.from(User_Course.class).where("course_id","=",courseId));
			if(list != null && list.size() > 0) return list.get(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Like count stored on the photo, 0 when the photo is absent.
	 */
	public int getZanCount(int id){
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).where("id","==",id));
			if(list != null && list.size() > 0){
				return list.get(0).getZan_count();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Writes both columns exactly as given; zan_count is not derived from zan, so the caller
	 * supplies the new count.
	 */
	public void setzan(int id,int zan,int zan_count){
		String sql = "update photo set zan=?,zan_count=? where id=?";
		Object[] bindArgs = new Object[]{zan,zan_count,id};
		dbUtils.getDatabase().execSQL(sql, bindArgs);
	}



	/**
	 * Selection rows sorted by id descending.
	 */
	public List<User_Course> getUserCourseList(){
		List<User_Course> list = new ArrayList<User_Course>();
		try {
			list= dbUtils.findAll(Selector.from(User_Course.class).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The int id is concatenated into the statement; returns true even when no row matched, and
	 * false only when execSQL throws.
	 */
	public boolean deleteUserCourseById(int courseId){
		try {
			String sql = "delete from user_course where course_id=" + courseId;
			dbUtils.getDatabase().execSQL(sql);
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Existence check on class_course by course id.
	 */
	public boolean isClassCourseHave(int courseId){
		try {
			Class_Course mClass_Course = dbUtils.findFirst(Selector.from(Class_Course.class).where("course_id", "=", courseId));
			if(mClass_Course != null){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * First class_course row for the course, or null.
	 */
	public Class_Course findClassCourseById(int courseId){
		try {
			List<Class_Course> list = dbUtils.findAll(Selector.from(Class_Course.class).where("course_id","=",courseId));
			if(list != null && list.size() > 0) return list.get(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * All class_course rows sorted by id descending.
	 */
	public List<Class_Course> getClassCourse(){
		List<Class_Course> list = new ArrayList<Class_Course>();
		try {
			list= dbUtils.findAll(Selector.from(Class_Course.class).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Same pattern as deleteUserCourseById, against class_course.
	 */
	public boolean deleteClassCourseById(int courseId){
		try {
			String sql = "delete from class_course where course_id=" + courseId;
			dbUtils.getDatabase().execSQL(sql);
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	//查询课程列表
	public List<DownCourse>getCourseList(int courseType, int id, String name){
		String sqlStr = null;
		switch (courseType) {
		case 1:
			// Selected courses with course_type 0 and selection status 0, most recently elected
			// first; type 2 below is the same with course_type 1.
			sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id where course.course_type = 0 and user_course.status = 0 order by user_course.elective_time desc";
			break;
			
		case 2:
			sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id where course.course_type = 1 and user_course.status = 0 order by user_course.elective_time desc";
			break;
			
		case 3:
			// Completed selections (status 1) whose complete_year begins with the digits of id,
			// ordered by course number.
			sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id where user_course.status = 1 and user_course.complete_year like '"+id+"%' order by course.course_no";//非掌学通和专业技术时间内的已完成
			break;
			
		case 4://我的下载
			// Same query as getDownCourseList: selected courses that have any download row for one
			// of their courseware items.
			sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id order by download_course.[create_time] desc";
			break;
		case 5://最新课程
			// Courses in channel 1 whose create_time is later than the value
			// DateUtil.getBetweenTime(-30) returns; the text comparison needs that value in the
			// format that datetime() produces.
			sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = 1 and datetime(create_time) > '"+DateUtil.getBetweenTime(-30)+"'ORDER BY channel.sn";
			break;
		case 6://推荐课程
			// Channel 2 courses in channel sn order; type 7 below does the same for channel 3.
			sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = 2 ORDER BY channel.sn";
			break;
		case 7://活动课程
			sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = 3 ORDER BY channel.sn";
			break;
		case 8://掌学通
			// category holds comma-separated ids, and the four patterns match id in the middle, at
			// the start, at the end, or as the whole value. For id 5, "3,5,9", "5,9", "3,5" and
			// "5" all match, while "15,2" and "3,15" do not, because commas mark the id's edges.
			sqlStr = "select distinct course.* from course where category like '%,"+id+",%' or category like '"+id+",%' or category like '%,"+id+"' or category like "+id+" order by course.course_no";
			break;
		case 9:
			// Courses linked to class id through class_course.
			sqlStr = "select distinct course.* from course inner join class_course on class_course.course_id = course.id where class_course.class_id = "+id+" order by course.course_no";
			break;		
		case 10://岗位课程
			// Same category-list match as type 8.
			sqlStr = "select distinct course.* from course where category like '%,"+id+",%' or category like '"+id+",%' or category like '%,"+id+"' or category like "+id+" order by course.course_no";
			break;
		case 11:
			// 单引号转义，避免讲师名破坏sql
			sqlStr = "select distinct course.* from course where lecturer = '"+String.valueOf(name).replace("'", "''")+"' order by course.course_no";
			break;
		default:
			break;
		}
		
		// Converts the rows to DownCourse objects; see getList_CourseList.
		List<DownCourse> course = this.getList_CourseList(sqlStr);
		return course;
	}
	//我的下载
	public List<DownCourse> getDownCourseList(){
		List<DownCourse> course = new ArrayList<DownCourse>();
		List<Course> courseList = new ArrayList<Course>();
		try {
			String sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id order by download_course.[create_time] desc";
			courseList = dbUtils.findAll(Course.class, sqlStr);
			for(int i = 0;i<courseList.size();i++){
				DownCourse mCourse = new DownCourse();
				mCourse.setId(courseList.get(i).getId());
				mCourse.setCategory(courseList.get(i).getCategory());
				mCourse.setComment_count(courseList.get(i).getComment_count());
				mCourse.setComment_score(courseList.get(i).getComment_score());
				mCourse.setCourse_introduction(courseList.get(i).getCourse_introduction());
				mCourse.setCourse_name(courseList.get(i).getCourse_name());
				mCourse.setCourse_no(courseList.get(i).getCourse_no());
				mCourse.setCourse_type(courseList.get(i).getCourse_type());
				mCourse.setCourseware_type(courseList.get(i).getCourseware_type());
				mCourse.setCreate_time(courseList.get(i).getCreate_time());
				mCourse.setCredit(courseList.get(i).getCredit());
				mCourse.setDeleted(courseList.get(i).getDeleted());
				mCourse.setElective_count(courseList.get(i).getElective_count());
				mCourse.setFlag(false);
				mCourse.setIs_test(courseList.get(i).getIs_test());
				mCourse.setLecturer(courseList.get(i).getLecturer());
				mCourse.setLecturer_avatar(courseList.get(i).getLecturer_avatar());
				mCourse.setLecturer_introduction(courseList.get(i).getLecturer_introduction());
				mCourse.setLogo1(courseList.get(i).getLogo1());
				mCourse.setLogo2(courseList.get(i).getLogo2());
				mCourse.setPeriod(courseList.get(i).getPeriod());
				mCourse.setSn(courseList.get(i).getSn());
				course.add(mCourse);
				}
			} catch (DbException e) {
			}
		return course;
	}
	//根据sql语句查询课程列表
	public List<DownCourse> getList_CourseList(String sql){
		List<DownCourse> course = new ArrayList<DownCourse>();
		List<Course> courseList = new ArrayList<Course>();
		try {
			courseList = dbUtils.findAll(Course.class, sql);
			for(int i = 0;i<courseList.size();i++){
				DownCourse mCourse = new DownCourse();
				mCourse.setId(courseList.get(i).getId());
				mCourse.setCategory(courseList.get(i).getCategory());
				mCourse.setComment_count(courseList.get(i).getComment_count());
				mCourse.setComment_score(courseList.get(i).getComment_score());
				mCourse.setCourse_introduction(courseList.get(i).getCourse_introduction());
				mCourse.setCourse_name(courseList.get(i).getCourse_name());
				mCourse.setCourse_no(courseList.get(i).getCourse_no());
				mCourse.setCourse_type(courseList.get(i).getCourse_type());
				mCourse.setCourseware_type(courseList.get(i).getCourseware_type());
				mCourse.setCreate_time(courseList.get(i).getCreate_time());
				mCourse.setCredit(courseList.get(i).getCredit());
				mCourse.setDeleted(courseList.get(i).getDeleted());
				mCourse.setElective_count(courseList.get(i).getElective_count());
				mCourse.setFlag(false);
				mCourse.setIs_test(courseList.get(i).getIs_test());
				mCourse.setLecturer(courseList.get(i).getLecturer());
				mCourse.setLecturer_avatar(courseList.get(i).getLecturer_avatar());
				mCourse.setLecturer_introduction(courseList.get(i).getLecturer_introduction());
				mCourse.setLogo1(courseList.get(i).getLogo1());
				mCourse.setLogo2(courseList.get(i).getLogo2());
				mCourse.setPeriod(courseList.get(i).getPeriod());
				mCourse.setSn(courseList.get(i).getSn());
				course.add(mCourse);
				}
			} catch (DbException e) {
			}
		return course;
	}
	//根据年份查询已完成的课程
	public List<DownCourse> getCourseListYWC(String year){
		String sqlStr = "select distinct course.* from course inner join user_course on user_course.course_id= course.id where user_course.complete_year like '"+escapeSql(year)+"%' and user_course.status = 1 order by user_course.elective_time desc";
		List<DownCourse> course = this.getList_CourseList(sqlStr);
		return course;
	}

	/**
	 * create_time starts with year and category must equal subject_id exactly, unlike the
	 * comma-list match used by course types 8 and 10.
	 */
	public List<DownCourse> getCourseListGCJT(String year,int subject_id){
		String sqlStr = "select distinct course.* from course where course.create_time like '"+escapeSql(year)+"%' and category="+subject_id+" order by course.course_no";
		List<DownCourse> course = this.getList_CourseList(sqlStr);
		return course;
	}
	//删除全部选课记录
	public void deleteUserCourse(){
		dbUtils.configAllowTransaction(true);
		try {
			dbUtils.execNonQuery("DELETE FROM user_course");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//判断该id的photo是否存在
	public boolean getdelPhoto(int id){
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).where("id","==",id));
			if(list != null && list.size() > 0) return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Removes the photo row with this id; a DbException is only printed.
	 */
	public void deletePhoto(int id){
		try {
			dbUtils.delete(Photo.class,WhereBuilder.b("id","==",id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the courses whose category list contains subject_id, using the same four patterns as
	 * type 8, and then saves the given list in their place. Both steps share one try block, so
	 * when the delete throws, the save is skipped.
	 */
	public void deleteSubjectCourse(int subject_id,List<Course> course){
		String sqlStr = "delete from course where category like '%,"+subject_id+",%' or category like '"+subject_id+",%' or category like '%,"+subject_id+"' or category like "+subject_id;
		dbUtils.configAllowTransaction(true);
		try {
			dbUtils.execNonQuery(sqlStr);
			dbUtils.saveAll(course);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the row regardless of its deleted column, unlike findCourseById.
	 */
	public Course getCourseHave(int courseId){
		try {
			Course course = dbUtils.findFirst(Selector.from(Course.class).where("id", "=", courseId));
			if(course != null){
				return course;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//查询微阅读
	public List<MiniRead> getMiniRead(int id){
		List<MiniRead> list = new ArrayList<MiniRead>();
		try {
			list = dbUtils.findAll(MiniRead.class, WhereBuilder.b("course_id", "=", id));
		} catch (DbException e) {
		}
		return list;
	}
	//查询课件
	public List<Scorm> getScrom(int id){
		List<Scorm> list = new ArrayList<Scorm>();
		try {
			list = dbUtils.findAll(Scorm.class, WhereBuilder.b("course_id", "=", id));
		} catch (DbException e) {
		}
		return list;
	}
	
	//删课程
	public void deleteCourse(int course_id,String courseNo){
		String sql = "delete from download_course where download_course.[course_sco_id] like '"+course_id+"\\_%' escape '\\'";
		dbUtils.getDatabase().execSQL(sql);
		File file = new File(MyApplication.getCourseDir(courseNo));
	    FileUtils.deleteRecursive(file); 
	}
	//取消选课
	public void unelectiveCourse(int course_id,String course_no){
		try {
			dbUtils.delete(User_Course.class,WhereBuilder.b("course_id","=",course_id));
			deleteCourse(course_id, course_no);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same query as course type 5, but the caller supplies the time text that goes inside the
	 * quotes.
	 */
	public List<DownCourse> loadCourseList(String time) {
		String sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = 1 and datetime(create_time) > '"+time+"'ORDER BY channel.sn";
		List<DownCourse> course = this.getList_CourseList(sqlStr);
		return course;
	}

	/**
	 * time is inserted without quotes, so the caller must pass a complete SQL literal, including
	 * the quotes and any % wildcards.
	 */
	public List<DownCourse> loadNYCourseList(String time) {
		String sqlStr = "select distinct course.* from course inner join channel on channel.course_id= course.id where channel.channel_id = 1 and course.create_time like "+time+" ORDER BY channel.sn";
		List<DownCourse> course = this.getList_CourseList(sqlStr);
		return course;
	}
	/**
	 * Overwrites learn_times for the courseware matched by course_sco_id; updateLearnTimes matches
	 * by sco_id instead.
	 */
	public void updateScorm(String course_sco_id,int current_Study_Times) {
		String updateSql = "update scorm set learn_times= ? where course_sco_id = ?";
		Object[] bindArgs = new Object[]{current_Study_Times,course_sco_id};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
		
	}

	/**
	 * Matches by course_sco_id, while updateScoSessionTime writes the same column matched by
	 * sco_id.
	 */
	public void updateCurrentStudyDuration(String course_sco_id, int study_duration) {
		String updateSql = "update scorm set session_time= ? where course_sco_id = ?";
		Object[] bindArgs = new Object[]{study_duration,course_sco_id};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
	}
	
	/**
	 * Child courseware whose group_id equals the given sco id; empty list on failure.
	 */
	public List<Scorm> getChildScrom(String sco_id) {
		List<Scorm> list = new ArrayList<Scorm>();
		try {
			list = dbUtils.findAll(Scorm.class, WhereBuilder.b("group_id", "=", sco_id));
		} catch (DbException e) {
		}
		return list;
	}
	
	/**
	 * Child mini-read rows keyed by group_id in the same way.
	 */
	public List<MiniRead> getChildMnRead(String sco_id) {
		List<MiniRead> list = new ArrayList<MiniRead>();
		try {
			list = dbUtils.findAll(MiniRead.class, WhereBuilder.b("group_id", "=", sco_id));
		} catch (DbException e) {
		}
		return list;
	}

	/** 获取资源文件的下载状态*/
	public int getDownloadStatus(String id) {
		int status = 0;
		Download_resource mDownload;
		try {
			mDownload = dbUtils.findFirst(Selector.from(Download_resource.class).where("resource_id", "==", id));
			if(mDownload != null){
				status = mDownload.getStatus();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Removes the resource's download row only; the file is not touched.
	 */
	public void deleteResource(String id) {
		try {
			dbUtils.delete(Download_resource.class,WhereBuilder.b("resource_id","=",id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the courseware download row; deleteCourseItem does the same.
	 */
	public void deleteCourseSco(String id) {
		try {
			dbUtils.delete(Download_Course.class,WhereBuilder.b("course_sco_id","=",id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Uses save, while saveDownloadCourse uses saveOrUpdate on the courseware table.
	 */
	public void saveDownloadResource(Download_resource download) {
		try {
			dbUtils.save(download);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	/** 获取等待下载的文件*/
	public List<Download_resource> getWaitDownload() {
		List<Download_resource> list;
		try {
			list = dbUtils.findAll(Selector.from(Download_resource.class).where("status", "=", "2").orderBy("create_time"));
			if(list != null){
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** 获取等待下载的课程*/
	public List<Download_Course> getWaitDownloadCourse() {
		List<Download_Course> list;
		try {
			list = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "1").or("status","=","7").orderBy("create_time"));
			if(list != null){
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	/** 获取暂停下载的课程*/
	public List<Download_Course> getPauseDownloadCourse(){
		List<Download_Course> list;
		try {
			list = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "4").or("status","=","6").orderBy("create_time"));
			if(list != null){
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** 获取已经在下载的课程*/
	public List<Download_Course> getINTODownloadCourse(){
		List<Download_Course> list;
		try {
			list = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "2").or("status","=","3").or("status", "=", "1").orderBy("create_time"));
			if(list != null){
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 获取正在下载的文件个数*/
	public int getDownloadingCount() {
		List<Download_resource> list;
		try {
			list = dbUtils.findAll(Selector.from(Download_resource.class).where("status", "=", "1"));
			if(list != null){
				return list.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Counts the courseware rows in status 2 or 3, the same set onPause moves back to 1.
	 */
	public int getDownloadingCourseCount(){
		List<Download_Course> list;
		try {
			list = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "2").or("status","=","3"));
			if(list != null){
				return list.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Resource by id, or null.
	 */
	public Resource getmResource(String resourceId) {
		Resource mResource = null;
		try {
			mResource = dbUtils.findFirst(Selector.from(Resource.class).where("id", "=", resourceId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mResource;
	}

	/**
	 * The int status is concatenated into the SQL and the id is escaped.
	 */
	public void updateDownloadStatus(String id,int i) {
		String updateStatus = "update download_resource set status = "+i+" where resource_id = '"+escapeSql(id)+"'";
		try {
			dbUtils.execNonQuery(updateStatus);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound-argument update of one resource's progress.
	 */
	public void updateDownloadProgress(String downloadId, int progress) {
		String updateProgress = "update download_resource set progress=? where resource_id=?";
		Object[] bindArgs = new Object[]{progress,downloadId};
		dbUtils.getDatabase().execSQL(updateProgress, bindArgs);
		
	}
	
	//获取课件的下载状态，不存在时返回-1
	public int check_Download_Status(String id){
		Download_Course downloadCourse;
		int status = -1;
		try {
			downloadCourse = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", id));
			if(downloadCourse != null){
				status = downloadCourse.getStatus();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * The courseware's download row, or null.
	 */
	public Download_Course get_Download_Course(String id) {
		Download_Course downloadCourse = null;
		try {
			downloadCourse = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return downloadCourse;
	}
	
	/**
	 * saveOrUpdate inserts a new row or replaces the one with the same id.
	 */
	public void saveDownloadCourse(Download_Course download_Course){
		try {
			dbUtils.saveOrUpdate(download_Course);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the course only when a selection, a courseware row and a download row all exist for
	 * the sco id; otherwise null.
	 */
	public Course getCourseD(String scoID) {
		Course mCourse = null;
		String sql = "select course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where download_course.[course_sco_id] ='"+escapeSql(scoID)+"' order by course.course_no";
		try {
			List<Course> course = dbUtils.findAll(Course.class, sql);
			mCourse = course.size() > 0 ? course.get(0) : null;
		} catch (DbException e) {
		}
		return mCourse;
	}
	
	/**
	 * Courseware row for the sco id, found only when a matching download row exists.
	 */
	public Scorm getScormD(String scoID) {
		Scorm mScorm = null;
		String sql = "select scorm.* from scorm inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id where download_course.[course_sco_id] ='"+escapeSql(scoID)+"'";
		try {
			List<Scorm> scrom = dbUtils.findAll(Scorm.class, sql);
			mScorm = scrom.size() > 0 ? scrom.get(0) : null;
		} catch (DbException e) {
		}
		return mScorm;
	}

	/**
	 * Writes the elective count supplied by the caller.
	 */
	public void updateCourseElectiveCount(int course_id, int elective_count) {
		String updateSql = "update course set elective_count=? where id=?";
		Object[] bindArgs = new Object[]{elective_count,course_id};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
	}

	/**
	 * Stored elective count, 0 when the course is absent.
	 */
	public int getElectiveCount(int id) {
		int i = 0;
		try {
			Course mCourse = dbUtils.findFirst(Selector.from(Course.class).where("id", "=", id));
			if(mCourse != null){
				i = mCourse.getElective_count();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Percent shown for a selected course, with one decimal; 0 when the user has no selection row.
	 * It sums the session_time of all the course's courseware, divides by period times 60, adds
	 * the stored progress and scales by 100. Period 2 with sessions 30 and 42 gives 72/120 = 0.6;
	 * stored progress 0.1 then gives (0.1 + 0.6) * 100 = 70.0.
	 */
	public double getprogressBar(int id, DownCourse downCourse){
		Log.e("id", id+"");
		double percent = 0;
		int time = 0;
		List<Scorm> mScorm ;
		try {
			User_Course mCourse = dbUtils.findFirst(Selector.from(User_Course.class).where("course_id", "=", id));
			if (mCourse != null) {
				mScorm = dbUtils.findAll(Selector.from(Scorm.class).where("course_id", "=", id));
				for(int i = 0;i<mScorm.size();i++){
					Scorm scorm = mScorm.get(i);
					int session_time = scorm.getSession_time();
					time = time + session_time;
				}
				// 课件累计学习时长占课程学时的比例
				double d =time/((double)downCourse.getPeriod() * 60);
				// Stored progress is added before the scaling, so it is treated as a fraction of
				// 1, like d.
				percent = ((mCourse.getProgress() + d))*100;

				// A completed selection (status 1) always shows 100, and any other status is
				// capped at 100.
				if(mCourse.getStatus() == 1){
					percent = 100;
				}else{
					if(percent >= 100){
						percent = 100;
					}
				}
				// BigDecimal keeps the exact binary value of the double, then HALF_UP gives one
				// decimal, so 66.66 becomes 66.7.
				BigDecimal   b   =   new   BigDecimal(percent);
				percent = b.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
		}
	} catch (DbException e1) {
		e1.printStackTrace();
			// percent still holds the value it had when the exception came; it is rounded the same
			// way.
			BigDecimal   b   =   new   BigDecimal(percent);
			percent = b.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
		return percent;
	}

	/**
	 * Returns lesson_location, the resume position written by updateScormJL, or 0 when the
	 * courseware is absent.
	 */
	public int getScormTime(String course_sco_id){
		try {
			Scorm mScorm = dbUtils.findFirst(Selector.from(Scorm.class).where("course_sco_id", "==", course_sco_id));
			if(mScorm != null){
				return mScorm.getLesson_location();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Increments from the count held in the passed object rather than the stored one, so the
	 * object must be current or newer counts are overwritten.
	 */
	public void updateLearnTimes(Scorm mScorm) {
		String updateSql = "update scorm set learn_times=? where sco_id=?";
		Object[] bindArgs = new Object[]{mScorm.getLearn_times() + 1,mScorm.getSco_id()};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
	}

	/**
	 * Overwrites session_time for the courseware matched by sco_id.
	 */
	public void updateScoSessionTime(int session_time, String sco_id) {
		String updateSql = "update scorm set session_time=? where sco_id=?";
		Object[] bindArgs = new Object[]{session_time,sco_id};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
	}

	/**
	 * Stores the resume position and the last-learned time text together for one sco_id.
	 */
	public void updateScormJL(int current_time,String newDate, String indexScoID) {
		String updateSql = "update scorm set lesson_location=? , last_learn_time = ? where sco_id=?";
		Object[] bindArgs = new Object[]{current_time,newDate,indexScoID};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
	}

	/**
	 * Reads the stored row, then writes its learn_times plus one. When the row is missing or the
	 * read fails, nothing is written.
	 */
	public void updateSingleLearnTimes(String indexScoID) {
		Scorm mScorm = null;
		try {
			mScorm = dbUtils.findFirst(Selector.from(Scorm.class).where("sco_id", "==", indexScoID));
		} catch (DbException e) {
			e.printStackTrace();
		}
		String updateSql = "update scorm set learn_times=? where sco_id=?";
		if(mScorm == null) return;
		Object[] bindArgs = new Object[]{mScorm.getLearn_times() + 1,indexScoID};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
		
	}

	/**
	 * Courseware of the course that has any recorded session time; an empty list on failure.
	 */
	public List<Scorm> getUserStudyInfo(int course_id) {
		List<Scorm> mScorm = null;
		try {
			mScorm = dbUtils.findAll(Selector.from(Scorm.class)
				.where("session_time",">",0).and("course_id", "=", course_id));
		} catch (DbException e) {
			e.printStackTrace();
			mScorm = new ArrayList<Scorm>();
		}
		return mScorm;
	}

	/**
	 * One row per course_id among the courseware with session_time above 0. SQLite fills the other
	 * columns from one of the rows in each group, so only course_id is meaningful.
	 */
	public List<Scorm> getCourseID() {
		String sql = "select * from scorm where scorm.session_time >0 group by course_id";
		List<Scorm> mScrom = new ArrayList<Scorm>();
		try {
			mScrom = dbUtils.findAll(Scorm.class, sql);
			mScrom.size();
		} catch (DbException e) {
		}
		return mScrom;
	}

	/**
	 * Applies to every selection row of the course; getprogressBar reads the value back as a
	 * fraction.
	 */
	public void setCourseProgress(int course_id, double progress) {
		String updateSql = "update user_course set progress=? where course_id=?";
		Object[] bindArgs = new Object[]{progress,course_id};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
	}
	
	/**
	 * Resets both study counters for every courseware item of the course.
	 */
	public void setScoTime(int course_id) {
		String updateSql = "update scorm set learn_times=0, session_time=0 where course_id=?";
		Object[] bindArgs = new Object[]{course_id};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
	}

	//判断课件是否下载完成
	public boolean isDownloadHave(String course_sco_id){
		try {
			Download_Course mDownload_Course = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id).and("status","=",5));
			if(mDownload_Course != null){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//课件的下载状态
	public int DownloadStatus(String course_sco_id){
		try {
			Download_Course mDownload_Course = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
			if(mDownload_Course != null){
				return mDownload_Course.getStatus();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	//更新单条课件的下载状态
	public void updateDownloadCourseStatus(String string, int i) {
		String updateStatus = "update download_course set status = "+i+" where course_sco_id = '"+escapeSql(string)+"'";
		try {
			dbUtils.execNonQuery(updateStatus);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//更新课件的进度条
	public void updateDownloadCourseProgress(String course_sco_id, float progress) {
		String updateSql = "update download_course set progress=? where course_sco_id=?";
		Object[] bindArgs = new Object[]{progress,course_sco_id};
		dbUtils.getDatabase().execSQL(updateSql, bindArgs);
	}
	
	/**
	 * Same delete as deleteCourseSco.
	 */
	public void deleteCourseItem(String course_sco_id) {
		try {
			dbUtils.delete(Download_Course.class,WhereBuilder.b("course_sco_id","=",course_sco_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//条件：是否存在下载好的相同课程
	public boolean getDownLoad(int course_id){
		String sql = "select download_course.* from download_course inner join scorm on scorm.[course_sco_id] = download_course.[course_sco_id] inner join course on course.[id] = scorm.[course_id] where download_course.[status]=5 and course.[id]='"+course_id+"'";
		try {
			List<Download_Course> download_Courses = dbUtils.findAll(Download_Course.class, sql);
			if(download_Courses != null && download_Courses.size() > 0){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//是否存在等待的下载状态的课件
	public boolean isWaitDownload(){
		try {
			List<Download_Course> download = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "1").or("status", "=", "7"));
			if(download != null && download.size() > 0){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//是否存在未下载完成的课件
	public boolean isDownLoading(){
		try {
			List<Download_Course> download = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "!=", "5"));
			if(download != null && download.size() > 0){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	//获取本地课程的scorm课件
	public List<Scorm> getScormList(int course_id){
		List<Scorm> scormList = new ArrayList<Scorm>();
		try {
			scormList = dbUtils.findAll(Selector.from(Scorm.class).where("course_id", "=", course_id));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return scormList;
	}
	//获取课程
	public DownCourse getCourse(int course_id){
		DownCourse course = null;
		try {
			List<DownCourse> list = dbUtils.findAll(Selector.from(DownCourse.class).where("id", "=", course_id));
			if(list != null && list.size() > 0) course = list.get(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return course;
	}
	//获取全部下载课件
	public List<Download_Course> getAllDownloadCourse() {
		List<Download_Course> list;
		try {
			list = dbUtils.findAll(Selector.from(Download_Course.class));
			if(list != null){
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	//下载页面开关状态
	public boolean isDownLoadingCourse() {
		try {
			List<Download_Course> download = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "=", "3").or("status", "=", "2").or("status", "=", "1").or("status", "=", "7"));
			if(download != null && download.size() > 0){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//更新下载状态
	public void onPause() {
		String sql = "update download_course set status= 1 where status=2 or status = 3";
		dbUtils.getDatabase().execSQL(sql);
	}

	public void updateDownloadCoursePath(String string, String path) {
		// 单引号转义，避免路径破坏sql
		String updatePath = "update download_course set path = '"+String.valueOf(path).replace("'", "''")+"' where course_sco_id = '"+escapeSql(string)+"'";
		try {
			dbUtils.execNonQuery(updatePath);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns the whole download row, from which callers read the path.
	 */
	public Download_Course GetDownloadPath(String course_sco_id) {
		try {
			Download_Course course = dbUtils.findFirst(Selector.from(Download_Course.class).where("course_sco_id", "=", course_sco_id));
			if(course != null){
				return course;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	//是否存在未下载完成的课件
	public boolean isDownLoadingAndInit() {
		try {
			List<Download_Course> download = dbUtils.findAll(Selector.from(Download_Course.class).where("status", "!=", "5"));
			if(download != null && download.size() > 0){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//用scoID取到课程
	public Course getCourse(String scoID){
		Course mCourse = null;
		String sql = "select course.* from course inner join scorm on scorm.[course_id] = course.id where scorm.[course_sco_id] ='"+escapeSql(scoID)+"' order by course.course_no";
		try {
			List<Course> course = dbUtils.findAll(Course.class, sql);
			mCourse = course.size() > 0 ? course.get(0) : null;
		} catch (DbException e) {
		}
		return mCourse;
	}
	
	//用scoID取到scorm
	public Scorm getCourseScorm(String scoID){
		Scorm mScorm = null;
		String sql = "select scorm.* from scorm where scorm.[course_sco_id] ='"+escapeSql(scoID)+"'";
		try {
			List<Scorm> scrom = dbUtils.findAll(Scorm.class, sql);
			mScorm = scrom.size() > 0 ? scrom.get(0) : null;
		} catch (DbException e) {
		}
		return mScorm;
	}
	//获取已下载或未下载完成的课程
	public List<Course> getDownloadCourse(int downloadStatus){
		String sql = "select distinct course.* from course inner join user_course on user_course.course_id= course.id inner join scorm on scorm.[course_id] = course.id inner join download_course on download_course.[course_sco_id] = scorm.course_sco_id ";
		if(downloadStatus == 5){
			sql = sql+"where download_course.[status]=5 order by download_course.[create_time] desc";
		}else{
			sql = sql+"where download_course.[status]<>5 order by download_course.[create_time] desc";
		}
		List<Course> courseList = new ArrayList<Course>();
		try {
			courseList = dbUtils.findAll(Course.class, sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return courseList;
	}
	//获取下载课程的课件
	public List<Scorm> getDownloadCourseToScrom(int downloadStatus,int course_id){
		String sql = "select scorm.* from scorm inner join download_course on download_course.[course_sco_id]=scorm.course_sco_id inner join course on course.id=scorm.course_id inner join user_course on user_course.course_id=course.id where course.id="+course_id;
		if(downloadStatus == 5){
			sql = sql+" and download_course.[status]=5 order by scorm.sco_id";
		}else{
			sql = sql+" and download_course.[status]<>5 order by scorm.sco_id";
		}
		List<Scorm> courseList = new ArrayList<Scorm>();
		try {
			courseList = dbUtils.findAll(Scorm.class, sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return courseList;
	}
	
	/**
	 * Moves rows in status 4 or 6 to 1.
	 */
	public void startDownload(){
		String sql = "update download_course set status= 1 where status=4 or status=6";
		dbUtils.getDatabase().execSQL(sql);
	}
	
	/**
	 * Rows in 1 or 2 become 6 and rows in 3 or 7 become 4; startDownload then sends both of these
	 * back to 1.
	 */
	public void PauseDownload(){
		String sql = "update download_course set status= 6 where status=1 or status=2";
		dbUtils.getDatabase().execSQL(sql);
		sql = "update download_course set status= 4 where status=3 or status=7";
		dbUtils.getDatabase().execSQL(sql);
	}

	/**
	 * Deletes the courseware's files and then its download row, and relies on getCourseD to find
	 * the course.
	 */
	public void deleteScorm(Scorm scorm) {
		Course mCourse = getCourseD(scorm.getCourse_sco_id());
		String filePath;
		// Courseware type 7 is removed through the path stored on its download row.
		if(mCourse.getCourseware_type() == 7){
			Download_Course mDownload_Course = GetDownloadPath(scorm.getCourse_sco_id());
			if(mDownload_Course != null){
				File file = new File(mDownload_Course.getPath());
				FileUtils.deleteRecursive(file);
			}
		}else{
			// Other types use the first segment of sco_url as a subfolder of the course folder, so
			// "unit1/index.html" gives "unit1".
			String sco_url = scorm.getSco_url().split("/")[0];
			filePath = MyApplication.getCourseDir(mCourse.getCourse_no(), sco_url);
			File file = new File(filePath);
			FileUtils.deleteRecursive(file);
		}
		String sql = "delete from download_course where download_course.[course_sco_id]="+"'" + escapeSql(scorm.getCourse_sco_id()) + "'";
		dbUtils.getDatabase().execSQL(sql);
	}
	/**
	 * For each download row, looks for a course in the given list whose id prefixes the row's
	 * course_sco_id. When no course matches, it cancels that item's running HTTP handler, notifies
	 * the download manager, and deletes the course's download rows, files and selection.
	 */
	public void updateDownloadCourse(List<User_Course> userCourse) {
		List<Download_Course> downd_course = getAllDownloadCourse();
		for(Download_Course download_Course : downd_course){
			User_Course ucourse = null;
			for(User_Course user_course : userCourse){
				// The trailing underscore keeps course 1 from matching "12_3".
				if(download_Course.getCourse_sco_id().startsWith(user_course.getCourse_id()+"_")){
					ucourse = user_course;
					break;
				}
			}
			if(ucourse == null){
				HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(download_Course.getCourse_sco_id());
				if(httpHandler != null){
					httpHandler.cancel();
				}
				Course course = getCourse(download_Course.getCourse_sco_id());
				DownloadCourseService.getDownloadManager(mContext).onNewDownLoad();
				if(course != null){
					// unelectiveCourse calls deleteCourse again, and that second pass finds the
					// rows already gone.
					deleteCourse(course.getId(), course.getCourse_no());
					unelectiveCourse(course.getId(),course.getCourse_no());
				}
			}
		}
		
	}

	/**
	 * Rewrites courseware_type 6 as 1 on every course row.
	 */
	public void updateCourseware_type() {
		String sql = "update course set courseware_type= 1 where courseware_type=6";
		dbUtils.getDatabase().execSQL(sql);
	}
}
