/*
 * Plain value object for one site's settings, with one field per web_info column plus two project
 * fields; ConfigServlet fills it and WebConfig caches it by web_account. Every field starts as the
 * empty string, so a field never set reads "" rather than null, but the setters store whatever
 * they receive, and ResultSet.getString gives null for an SQL NULL. The fields have package
 * access, so other classes in gbase.init can read them without the getters.
 */
package gbase.init;

/**
 * 企业配置信息表
 */
public class WebInfo {

	/**
	 * The no-argument constructor leaves every field empty; values arrive only through the
	 * setters.
	 */
	public WebInfo(){}

	/**
	 * 网站id
	 */
	String web_id = "";

	/**
	 * 网站ACCOUNT
	 */
	String web_account = "";

	/**
	 * 网站名称
	 */
	String web_name = "";

	/**
	 * 网站地址
	 */
	String web_url = "";

	/**
	 * 网站分类
	 */
	String web_type = "";
	/**
	 * 关键字
	 */
	String web_keywords = "";

	/**
	 * 网站描述
	 */
	String web_description = "";
	/**
	 * 用户类型
	 */
	String web_user_type = "";

	/**
	 * 企业名称
	 */
	String web_enterprise_name = "";

	/**
	 * 企业地址
	 */
	String web_enterprise_address = "";

	/**
	 * 企业联系人
	 */
	String web_contacter_name = "";

	/**
	 * 企业联系电话
	 */
	String web_contacter_telno = "";

	/**
	 * 企业联系人EMAIL
	 */
	String web_contacter_email = "";

	/**
	 * 企业联系人QQ
	 */
	String web_contacter_qq = "";
	/**
	 * 荐标标志
	 */
	String web_jive_flag = "";
	/**
	 * 荐标描述
	 */
	String web_jive_desc = "";
	/**
	 * 企业网址
	 */
	String real_url = "";
	
	/**
	 * 隶属于某项目的项目编号
	 */
	String project_account = "";
	
	/**
	 * 隶属于某项目的项目ID
	 */
	String project_id = "";
	
	
	/**
	 * The id is carried along, but WebConfig keys nothing by it.
	 */
	public String getWeb_id() {
		return web_id;
	}
	public void setWeb_id(String web_id) {
		this.web_id = web_id;
	}
	public String getWeb_account() {
		return web_account;
	}
	/**
	 * The account is the key under which WebConfig stores this object and the value its URL map
	 * returns, so it should be set before the object is passed to WebConfig.setWebInfo.
	 */
	public void setWeb_account(String web_account) {
		this.web_account = web_account;
	}
	public String getWeb_name() {
		return web_name;
	}
	public void setWeb_name(String web_name) {
		this.web_name = web_name;
	}
	public String getWeb_url() {
		return web_url;
	}
	/**
	 * WebConfig.setWebInfo registers this address, exactly as stored, as a lookup key for the
	 * account; a null address becomes a null key in its map.
	 */
	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}
	public String getWeb_type() {
		return web_type;
	}
	public void setWeb_type(String web_type) {
		this.web_type = web_type;
	}
	public String getWeb_keywords() {
		return web_keywords;
	}
	public void setWeb_keywords(String web_keywords) {
		this.web_keywords = web_keywords;
	}
	public String getWeb_description() {
		return web_description;
	}
	public void setWeb_description(String web_description) {
		this.web_description = web_description;
	}
	public String getWeb_user_type() {
		return web_user_type;
	}
	public void setWeb_user_type(String web_user_type) {
		this.web_user_type = web_user_type;
	}
	public String getWeb_enterprise_name() {
		return web_enterprise_name;
	}
	public void setWeb_enterprise_name(String web_enterprise_name) {
		this.web_enterprise_name = web_enterprise_name;
	}
	public String getWeb_enterprise_address() {
		return web_enterprise_address;
	}
	public void setWeb_enterprise_address(String web_enterprise_address) {
		this.web_enterprise_address = web_enterprise_address;
	}
	public String getWeb_contacter_name() {
		return web_contacter_name;
	}
	public void setWeb_contacter_name(String web_contacter_name) {
		this.web_contacter_name = web_contacter_name;
	}
	public String getWeb_contacter_telno() {
		return web_contacter_telno;
	}
	public void setWeb_contacter_telno(String web_contacter_telno) {
		this.web_contacter_telno = web_contacter_telno;
	}
	public String getWeb_contacter_email() {
		return web_contacter_email;
	}
	public void setWeb_contacter_email(String web_contacter_email) {
		this.web_contacter_email = web_contacter_email;
	}
	public String getWeb_contacter_qq() {
		return web_contacter_qq;
	}
	public void setWeb_contacter_qq(String web_contacter_qq) {
		this.web_contacter_qq = web_contacter_qq;
	}
	public String getWeb_jive_flag() {
		return web_jive_flag;
	}
	public void setWeb_jive_flag(String web_jive_flag) {
		this.web_jive_flag = web_jive_flag;
	}
	public String getWeb_jive_desc() {
		return web_jive_desc;
	}
	public void setWeb_jive_desc(String web_jive_desc) {
		this.web_jive_desc = web_jive_desc;
	}
	public String getReal_url() {
		return real_url;
	}
	public void setReal_url(String real_url) {
		this.real_url = real_url;
	}
	/**
	 * ConfigServlet does not set the two project fields, so the objects it creates return "" from
	 * these getters.
	 */
	public String getProject_account() {
		return project_account;
	}
	public void setProject_account(String project_account) {
		this.project_account = project_account;
	}
	public String getProject_id() {
		return project_id;
	}
	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}
}
