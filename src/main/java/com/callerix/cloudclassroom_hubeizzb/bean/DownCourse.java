package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A course as shown in course lists: the fields of Course plus the local selection flag.
 */
public class DownCourse {
	private boolean flag;// 是否选中
	private int id;// 课程ID
	private String course_no;// 课程编号
	private String category;
	private String course_name;
	private String course_introduction;
	private String logo1;
	private String logo2;
	private int course_type;
	private int courseware_type;// 课件类型
	private String lecturer;
	private String lecturer_avatar;
	private String lecturer_introduction;
	private int elective_count;// 选课人数
	private double comment_score;
	private int comment_count;
	private int period;// 学时
	private int credit;
	private int is_test;
	private String create_time;
	private int deleted;
	private int sn;
	private int definition;// 清晰度

	public String getCourse_name() {
		return course_name;
	}

	public String getCourse_no() {
		return course_no;
	}

	public int getCourse_type() {
		return course_type;
	}

	public int getCourseware_type() {
		return courseware_type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getCredit() {
		return credit;
	}

	public boolean getFlag() {
		return flag;
	}

	public int getId() {
		return id;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getLecturer_introduction() {
		return lecturer_introduction;
	}

	public String getLogo2() {
		return logo2;
	}

	public int getPeriod() {
		return period;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public void setComment_score(double comment_score) {
		this.comment_score = comment_score;
	}

	public void setCourse_introduction(String course_introduction) {
		this.course_introduction = course_introduction;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public void setCourse_no(String course_no) {
		this.course_no = course_no;
	}

	public void setCourse_type(int course_type) {
		this.course_type = course_type;
	}

	public void setCourseware_type(int courseware_type) {
		this.courseware_type = courseware_type;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public void setDefinition(int definition) {
		this.definition = definition;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setElective_count(int elective_count) {
		this.elective_count = elective_count;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIs_test(int is_test) {
		this.is_test = is_test;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public void setLecturer_avatar(String lecturer_avatar) {
		this.lecturer_avatar = lecturer_avatar;
	}

	public void setLecturer_introduction(String lecturer_introduction) {
		this.lecturer_introduction = lecturer_introduction;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

}
