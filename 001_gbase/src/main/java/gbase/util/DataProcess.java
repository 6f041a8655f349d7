/*
 * Copies, exports, activates and removes the data of one site account, working on database tables,
 * the in-memory site info held by WebConfig, and folders under the manager web directory. New
 * sites go through sysProjectCreate, which inserts a web_info row and an admin user row and then
 * calls webInfoSave. webInfoSave loads the memory copy through webInfo, optionally clones a
 * template project through projectCopy plus extra row copies, and writes vhost files, or hands a
 * delete to webDelete. Each public method catches every exception and reports failure as false or
 * an empty string, and none of them rolls back the steps already done.
 */
package gbase.util;

import gbase.db.DBOperation;
import gbase.html.HtmlGenerater;
import gbase.init.WebConfig;
import gbase.init.WebInfo;

import java.sql.ResultSet;

import org.apache.log4j.MDC;

/**
 * 处理一些数据间的关联运算
 */
public class DataProcess {
	/**
	 * Clones one project of web_account into new_web_account by reading the source rows of three
	 * tables and inserting them again, then copying the account folder. It returns true only when
	 * every query, insert and file copy finishes without an exception. A non-numeric or null
	 * project id makes sqlId throw before any insert, so the method returns false with nothing
	 * written.
	 */
	public boolean projectCopy(String web_project_id, String web_account,
			String new_web_account) {
		boolean success = false;
		try {
			DBOperation dbo = new DBOperation();
			ResultSet rs = null;

			// Copied rows keep the source id, and web_account is replaced by the new account.
			// sys_account records which account the project came from.
			rs = dbo.getResultSet("select * from web_project where web_account='"
					+ sqlText(web_account) + "' and id=" + sqlId(web_project_id));
			while (rs.next()) {
				dbo
						.executeSql("insert into web_project(id,title,content,flag,web_account,project_desc,sys_account) values(?,?,?,?,?,?,?)",
								rs.getObject("id"), rs.getString("title"),
								rs.getString("content"), rs.getObject("flag"),
								new_web_account, rs.getString("project_desc"),
								web_account);
			}

			// CSS rows keep their web_project_id, so they still point at the same project id as
			// the copied web_project row.
			rs = dbo
					.getResultSet("select * from web_css where  web_account='"
							+ sqlText(web_account)
							+ "' and web_project_id="
							+ sqlId(web_project_id));
			while (rs.next()) {
				dbo
						.executeSql("insert into web_css(id,web_project_id,title,content,flag,web_account) values(?,?,?,?,?,?)",
								rs.getObject("id"), rs.getObject("web_project_id"),
								rs.getString("title"), rs.getString("content"),
								rs.getObject("flag"), new_web_account);
			}

			// Template rows keep web_template_type_id, which projectUse later joins with
			// web_template_type to find the output file name.
			rs = dbo
					.getResultSet("select * from web_template where  web_account='"
							+ sqlText(web_account)
							+ "' and web_project_id="
							+ sqlId(web_project_id));
			while (rs.next()) {
				dbo
						.executeSql("insert into web_template(id,web_project_id,web_template_type_id,title,title_desc,test_desc,content,flag,web_account) values(?,?,?,?,?,?,?,?,?)",
								rs.getObject("id"), rs.getObject("web_project_id"),
								rs.getObject("web_template_type_id"), rs.getString("title"),
								rs.getString("title_desc"), rs.getString("test_desc"),
								rs.getString("content"), rs.getObject("flag"),
								new_web_account);
			}

			// The folder copy runs only after all inserts. If it throws, the rows already inserted
			// stay and the method returns false.
			WebConfig webConfig = new WebConfig();
			String managerWebDir = webConfig.getManagerWebDir();
			// With manager dir /m, source account a and new account b, the whole of /m/a is copied
			// to /m/b.
			String webAccountDir = managerWebDir + "/" + web_account;
			String newAccountDir = managerWebDir + "/" + new_web_account;
			Copys copy = new Copys();
			copy.copys(webAccountDir, newAccountDir);

			// The copied folder holds a subfolder named after the old account, such as
			// /m/b/a/css/css.css. Its stylesheet is copied to /m/b/b/css/css.css, the same
			// account/account/css layout that projectUse writes to.
			String css1 = managerWebDir + "/" + new_web_account + "/"
					+ web_account + "/css/css.css";
			String css2 = managerWebDir + "/" + new_web_account + "/"
					+ new_web_account + "/css/css.css";
			copy.copy(css1, css2);
			success = true;
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * Builds a SQL script as text and executes none of it; the database is only read. The script
	 * has eleven delete statements for the account, followed by one insert per row currently
	 * stored in nine tables. web_timer_task and web_collection are deleted but get no inserts, so
	 * running the script leaves them empty for the account. An account with no rows yields a
	 * script of deletes only. Each statement ends with a semicolon and a newline.
	 */
	public String dataCopy(String web_account) {
		String text = "";
		try {
			String text1 = "delete from web_info where web_account='"
					+ sqlText(web_account) + "';\n";
			text = text + text1;
			text1 = "delete from web_user where web_account='" + sqlText(web_account)
					+ "';\n";
			text = text + text1;
			text1 = "delete from bar_menu where web_account='" + sqlText(web_account)
					+ "';\n";
			text = text + text1;
			text1 = "delete from web_project where web_account='" + sqlText(web_account)
					+ "';\n";
			text = text + text1;

			text1 = "delete from web_css where web_account='" + sqlText(web_account)
					+ "';\n";
			text = text + text1;

			text1 = "delete from web_template where web_account='" + sqlText(web_account)
					+ "';\n";
			text = text + text1;

			text1 = "delete from web_titleinfo where web_account='"
					+ sqlText(web_account) + "';\n";
			text = text + text1;

			text1 = "delete from web_imageinfo where web_account='"
					+ sqlText(web_account) + "';\n";
			text = text + text1;

			text1 = "delete from web_link where web_account='" + sqlText(web_account)
					+ "';\n";
			text = text + text1;

			text1 = "delete from web_timer_task where web_account='"
					+ sqlText(web_account) + "';\n";
			text = text + text1;

			text1 = "delete from web_collection where web_account='"
					+ sqlText(web_account) + "';\n";
			text = text + text1;
			// Deletes come first in the text so that, when the script is replayed, the re-inserted
			// rows do not collide with rows already there.
			DBOperation dbo = new DBOperation();
			ConvertSql csql = new ConvertSql();
			ResultSet rs = null;

			rs = dbo
					.getResultSet("select * from web_project where web_account='"
							+ sqlText(web_account) + "'");
			while (rs.next()) {
				// Numeric columns such as id and flag are added unquoted from getString. A null
				// value is concatenated by Java as the word null, which SQL reads as NULL. Text
				// columns pass through convertSqlValue and are wrapped in single quotes. For id 5
				// and flag 1 the statement reads values(5,' and later ',1,' before the web_account
				// value.
				text1 = "insert into web_project(id,title,content,flag,web_account,project_desc,sys_account) values("
						+ rs.getString("id")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("title"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("content"))
						+ "',"
						+ rs.getString("flag")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("web_account"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("project_desc"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("sys_account"))
						+ "');\n";
				text = text + text1;
			}

			rs = dbo
					.getResultSet("select * from web_css where  web_account='"
							+ sqlText(web_account) + "'");
			while (rs.next()) {
				text1 = "insert into web_css(id,web_project_id,title,content,flag,web_account) values("
						+ rs.getString("id")
						+ ","
						+ rs.getString("web_project_id")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("title"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("content"))
						+ "',"
						+ rs.getString("flag")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("web_account")) + "');\n";
				text = text + text1;
			}

			rs = dbo
					.getResultSet("select * from web_template where  web_account='"
							+ sqlText(web_account) + "'");
			while (rs.next()) {
				text1 = "insert into web_template(id,web_project_id,web_template_type_id,title,title_desc,test_desc,content,flag,web_account) values("
						+ rs.getString("id")
						+ ","
						+ rs.getString("web_project_id")
						+ ","
						+ rs.getString("web_template_type_id")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("title"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("title_desc"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("test_desc"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("content"))
						+ "',"
						+ rs.getString("flag")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("web_account")) + "');\n";
				text = text + text1;
			}

			rs = dbo
					.getResultSet("select * from bar_menu where web_account='"
							+ sqlText(web_account) + "'");
			while (rs.next()) {
				// In bar_menu, web_template_id and web_template_id2 are written as quoted text.
				// parent_id, menu_level, page_size, row_size and order_id are written unquoted.
				text1 = "insert into bar_menu(id,name,parent_id,menu_type,content_type,web_template_id,web_template_id2,menu_level,web_account,content,page_size,row_size,order_id) values("
						+ rs.getString("id")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("name"))
						+ "',"
						+ rs.getString("parent_id")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("menu_type"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("content_type"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_template_id"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_template_id2"))
						+ "',"
						+ rs.getString("menu_level")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("web_account"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("content"))
						+ "',"
						+ rs.getString("page_size")
						+ ","
						+ rs.getString("row_size")
						+ "," + rs.getString("order_id") + ");\n";
				text = text + text1;
			}

			rs = dbo
					.getResultSet("select * from web_titleinfo where web_account='"
							+ sqlText(web_account) + "'");
			while (rs.next()) {
				// create_date is written as the quoted string form that getString returns for the
				// stored date.
				text1 = "insert into web_titleinfo(id,title,title_desc,bar_id,special_id,content,create_date,web_account,user_account) values("
						+ rs.getString("id")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("title"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("title_desc"))
						+ "',"
						+ rs.getString("bar_id")
						+ ","
						+ rs.getString("special_id")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("content"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("create_date"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_account"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("user_account")) + "');\n";
				text = text + text1;
			}

			rs = dbo
					.getResultSet("select * from web_imageinfo where web_account='"
							+ sqlText(web_account) + "'");
			while (rs.next()) {
				text1 = "insert into web_imageinfo(id,title,image_url,title_desc,bar_id,special_id,content,create_date,web_account,user_account) values("
						+ rs.getString("id")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("title"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("image_url"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("title_desc"))
						+ "',"
						+ rs.getString("bar_id")
						+ ","
						+ rs.getString("special_id")
						+ ",'"
						+ csql.convertSqlValue(rs.getString("content"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("create_date"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_account"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("user_account")) + "');\n";
				text = text + text1;
			}

			rs = dbo
					.getResultSet("select * from web_info where web_account='"
							+ sqlText(web_account) + "'");
			while (rs.next()) {
				// web_info, web_user and web_link write every value as a quoted literal, ids
				// included.
				text1 = "insert into web_info(web_id,web_account,web_name,web_url,web_type,web_keywords,web_description,web_user_type,web_enterprise_name,web_enterprise_address,web_contacter_name,web_contacter_telno,web_contacter_email,web_contacter_qq,create_date,web_jive_flag,web_jive_desc,real_url,project_account,project_id) values('"
						+ csql.convertSqlValue(rs.getString("web_id"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_account"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_name"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_url"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_type"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_keywords"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_description"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_user_type"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_enterprise_name"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_enterprise_address"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_contacter_name"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_contacter_telno"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_contacter_email"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_contacter_qq"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("create_date"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_jive_flag"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_jive_desc"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("real_url"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("project_account"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("project_id")) + "');\n";
				text = text + text1;
			}
			rs = dbo
					.getResultSet("select * from web_user where web_account='"
							+ sqlText(web_account) + "'");
			while (rs.next()) {
				// The password column is exported exactly as stored.
				text1 = "insert into web_user(user_id,web_account,user_account,password,user_name,telno,address,duty,bir_add) values('"
						+ csql.convertSqlValue(rs.getString("user_id"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_account"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("user_account"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("password"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("user_name"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("telno"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("address"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("duty")) + "','"
						+ csql.convertSqlValue(rs.getString("bir_add")) + "');\n";
				text = text + text1;
			}
			rs = dbo
					.getResultSet("select * from web_link where web_account='"
							+ sqlText(web_account) + "'");
			while (rs.next()) {
				text1 = "insert into web_link(id,link_name,link_url,link_desc,start_date,end_date,link_order,open_method,dis_location,link_state,web_account,create_date) values('"
						+ csql.convertSqlValue(rs.getString("id"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("link_name"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("link_url"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("link_desc"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("start_date"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("end_date"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("link_order"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("open_method"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("dis_location"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("link_state"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_account"))
						+ "','"
						+ csql.convertSqlValue(rs.getString("create_date")) + "');\n";
				text = text + text1;
			}

		} catch (Exception e) {
			// 只有删除语句而缺少插入语句的脚本执行后会清空数据，失败时不返回不完整的脚本
			text = "";
		}
		// Returns either the full script or the empty string set in the catch block.
		return text;
	}

	/*
	 * 删除网站
	 */
	public boolean webDelete(String web_account) {
		// Removes the account from WebConfig's memory first, then from the database, then from
		// disk. A failure in a later step still leaves the memory entry removed. This also clears
		// web_special and web_label, which dataCopy does not touch.
		boolean webDelete = false;
		try {
			DBOperation dbo = new DBOperation();
			WebConfig wc = new WebConfig();

			//存储器里面删除
			wc.removeWebInfo(web_account);
			String sqls[] = new String[14];
			// The converted account value is computed once and shared by every statement.
			String accountValue = sqlText(web_account);
			sqls[0] = "delete from web_info where web_account='" + accountValue
					+ "'";
			sqls[1] = "delete from web_user where web_account='" + accountValue
					+ "'";
			sqls[2] = "delete from bar_menu where web_account='" + accountValue
					+ "'";
			sqls[3] = "delete from web_special where web_account='"
					+ accountValue + "'";
			sqls[4] = "delete from web_project where web_account='"
					+ accountValue + "'";
			sqls[5] = "delete from web_css where web_account='" + accountValue
					+ "'";
			sqls[6] = "delete from web_label where web_account='" + accountValue
					+ "'";
			sqls[7] = "delete from web_template where web_account='"
					+ accountValue + "'";
			sqls[8] = "delete from web_titleinfo where web_account='"
					+ accountValue + "'";
			sqls[9] = "delete from web_imageinfo where web_account='"
					+ accountValue + "'";
			sqls[10] = "delete from web_link where web_account='" + accountValue
					+ "'";
			sqls[11] = "delete from web_timer_task where web_account='"
					+ accountValue + "'";
			sqls[12] = "delete from web_collection where web_account='"
					+ accountValue + "'";
			sqls[13] = "delete from web_project where web_account='"
					+ accountValue + "'";
			// All deletes are passed together to executeSqls before the folder is touched.
			dbo.executeSqls(sqls);
			
			String managerWebDir = wc.getManagerWebDir();
			String webAccountDir = managerWebDir + "/" + web_account;
			// Deletes the account folder under the manager web directory, the same folder
			// projectCopy fills.
			Copys.delFolder(webAccountDir);
			webDelete = true;
		} catch (Exception e) {
			webDelete = false;
		}
		return webDelete;
	}

	/*
	 * 项目启用
	 */
	public boolean projectUse(String web_project_id, String account) {
		// Makes one project the active one for an account. All CSS and template rows are first set
		// to flag 1, then the chosen project's rows are set to flag 0, so flag 0 marks the project
		// in use. For example, with projects 3 and 4 and id 4 chosen, project 3's rows end at 1
		// and project 4's at 0. The method then writes the project's CSS and templates out as
		// files.
		boolean use = false;
		try {
			DBOperation dbo = new DBOperation();
			ResultSet rs = null;
			// The order matters: resetting every row comes before clearing the chosen project. Run
			// the other way round, every row would end at 1.
			String sql1 = "update web_css set flag=1 where web_account='"
					+ sqlText(account) + "'";
			dbo.executeSql(sql1);
			sql1 = "update web_css set flag=0  where web_account='" + sqlText(account) + "' and web_project_id="+sqlId(web_project_id);
			dbo.executeSql(sql1);
			rs = dbo.getResultSet("select * from web_css  where web_account='"
							+ sqlText(account) + "' and web_project_id="+sqlId(web_project_id));
			// Only the first matching CSS row is written out. A null content becomes an empty file
			// body. When the project has no CSS row, no file is written and no copy is made.
			if (rs.next()) {
				String content = "";
				if (rs.getString("content") != null) {
					content = rs.getString("content");
				}
				ContentToFile ctf = new ContentToFile();
				ctf.geneCssFile(account, content, "/css");
				
				WebConfig wc = WebConfig.getInstance();
				String managerWebDir = wc.getManagerWebDir();
				String css1 = managerWebDir + "/" + account + "/css/css.css";
				String css2 = managerWebDir + "/" + account + "/" + account + "/css/css.css";
				Copys copy = new Copys();
				copy.copy(css1,css2);
			}

			sql1 = "update web_template set flag=1 where  web_account='"
					+ sqlText(account) + "'";
			dbo.executeSql(sql1);
			sql1 = "update web_template set flag=0  where web_account='" + sqlText(account) + "' and  web_project_id="+sqlId(web_project_id);
			dbo.executeSql(sql1);

			// The inner join drops templates whose web_template_type_id has no matching type row,
			// so those templates get no file.
			rs = dbo
					.getResultSet("select a.*,b.file_name from web_template a,web_template_type b  where a.web_account='"
							+ sqlText(account) + "' and  a.web_template_type_id=b.id and a.web_project_id="+sqlId(web_project_id));
			while (rs.next()) {
				String content = "";
				if (rs.getString("content") != null) {
					content = rs.getString("content");
				}
				String fileName = "";
				// A null file_name becomes empty, which produces the file name .jsp. A type
				// file_name of index produces index.jsp under /template.
				if (rs.getString("file_name") != null) {
					fileName = rs.getString("file_name");
				}
				ContentToFile ctf = new ContentToFile();
				// The page_top and page_bottom templates go to the separate top/bottom generator;
				// every other template uses geneTemplateFile.
				if(fileName.equals("page_top")||fileName.equals("page_bottom")){
					ctf.geneTemplateTopBottomFile(account, content, "/template", fileName + ".jsp");
				}else{
					ctf.geneTemplateFile(account, content, "/template", fileName
							+ ".jsp");
				}
			}
			use = true;
		} catch (Exception e) {
			use = false;
		}
		return use;
	}

	/*
	 * 网站信息数据库到内存保存。
	 */
	public boolean webInfo(String web_account) {
		// Reads the account's web_info row into a new WebInfo and stores it in the WebConfig
		// singleton. Only the first row is used, web_account is taken from the argument rather
		// than the row, and create_date is not copied.
		boolean webInfoSave = false;
		try {
			WebConfig wc = WebConfig.getInstance();
			WebInfo wi = new WebInfo();
			DBOperation dbo = new DBOperation();
			ResultSet rs = null;
			rs = dbo
					.getResultSet("select * from web_info where web_account='"
							+ sqlText(web_account) + "'");
			if (rs.next()) {
				wi.setWeb_id(rs.getString("web_id"));
				wi.setWeb_account(web_account);
				wi.setWeb_name(rs.getString("web_name"));
				wi.setWeb_url(rs.getString("web_url"));
				wi.setWeb_type(rs.getString("web_type"));
				wi.setWeb_keywords(rs.getString("web_keywords"));
				wi.setWeb_description(rs.getString("web_description"));
				wi.setWeb_user_type(rs.getString("web_user_type"));
				wi.setWeb_enterprise_name(rs.getString("web_enterprise_name"));
				wi
						.setWeb_enterprise_address(rs
								.getString("web_enterprise_address"));
				wi.setWeb_contacter_name(rs.getString("web_contacter_name"));
				wi.setWeb_contacter_telno(rs.getString("web_contacter_telno"));
				wi.setWeb_contacter_email(rs.getString("web_contacter_email"));
				wi.setWeb_contacter_qq(rs.getString("web_contacter_qq"));
				wi.setWeb_jive_flag(rs.getString("web_jive_flag"));
				wi.setWeb_jive_desc(rs.getString("web_jive_desc"));
				wi.setReal_url(rs.getString("real_url"));
				wi.setProject_account(rs.getString("project_account"));
				wi.setProject_id(rs.getString("project_id"));
			}
			// This runs even when no row matched, so an empty WebInfo is stored and the method
			// still returns true.
			wc.setWebInfo(wi);
			webInfoSave = true;
		} catch (Exception e) {
			webInfoSave = false;
		}
		return webInfoSave;
	}

	/*
	 * 网站信息保存。
	 * 保存到内存和数据库文件
	 */
	public boolean webInfoSave(String web_project_id, String web_project_account, String web_account,
			String real_url, String save_method) {
		// The save_method value picks the path. delete goes to webDelete. update refreshes memory
		// and rewrites the vhost entry for real_url. Any other value reloads memory and, when
		// web_project_id is non-empty, clones the project account into web_account, then adds
		// vhost entries and generates all HTML. A null save_method or project id throws, which is
		// caught and returns false.
		boolean webInfoSave = false;
		try {
			if (!save_method.equals("delete")) {
				// Memory is loaded before any copying, so a missing web_info row for the account
				// still lets the method continue with an empty WebInfo.
				if (!webInfo(web_account)) {
					return false;
				}
				// For example, save_method add with id 7 clones project 7, while add with an empty
				// id skips straight to the vhost step.
				if (!save_method.equals("update")&&!save_method.equals("delete")&&!web_project_id.equals("")) {
					if (!projectCopy(web_project_id, web_project_account, web_account)) {
						return false;
					}
					ConvertSql csql = new ConvertSql();
					DBOperation dbo = new DBOperation();
					ResultSet rs = null;
					// All bar_menu rows of the project account are copied, not only those of the
					// chosen project, keeping their ids and taking web_account as the owner.
					rs = dbo.getResultSet("select * from bar_menu where web_account='"
											+ sqlText(web_project_account) + "'");
					while (rs.next()) {
						String sql1 = "insert into bar_menu(id,name,parent_id,menu_type,content_type,web_template_id,web_template_id2,menu_level,web_account,content,page_size,row_size,order_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
						dbo.executeSql(sql1, rs.getObject("id"), rs.getString("name"),
								rs.getObject("parent_id"), rs.getString("menu_type"),
								rs.getString("content_type"), rs.getString("web_template_id"),
								rs.getString("web_template_id2"), rs.getObject("menu_level"),
								web_account, rs.getString("content"),
								rs.getObject("page_size"), rs.getObject("row_size"),
								rs.getObject("order_id"));
					}

					rs = dbo
							.getResultSet("select * from web_titleinfo where web_account='"
									+ sqlText(web_project_account) + "'");

					// Title rows are inserted under the new account with user_account forced to
					// admin. create_date is quoted as returned by getString.
					while (rs.next()) {
						String sql1 = "insert into web_titleinfo(id,title,title_desc,bar_id,special_id,content,create_date,web_account,user_account) values("
								+ rs.getString("id")
								+ ",'"
								+ csql.convertSqlValue(rs.getString("title"))
								+ "','"
								+ csql.convertSqlValue(rs
										.getString("title_desc"))
								+ "',"
								+ rs.getString("bar_id")
								+ ","
								+ rs.getString("special_id")
								+ ",'"
								+ csql.convertSqlValue(rs.getString("content"))
								+ "','"
								+ rs.getString("create_date")
								+ "','"
								+ sqlText(web_account)
								+ "','admin')";
						dbo.executeSql(sql1);
					}
					// The web_id of both sites is looked up so image rows tied to the source site
					// can be re-pointed at the new one. A missing row leaves the id empty.
					String project_web_id = "";
					String new_web_id = "";
					rs = dbo.getResultSet("select * from web_info where web_account='"
											+ sqlText(web_project_account) + "'");
					if (rs.next()) {
						project_web_id = rs.getString("web_id");
					}
					rs = dbo
							.getResultSet("select * from web_info where web_account='"
									+ sqlText(web_account) + "'");
					if (rs.next()) {
						new_web_id = rs.getString("web_id");
					}
					rs = dbo
							.getResultSet("select * from web_imageinfo where web_account='"
									+ sqlText(web_project_account) + "'");
					while (rs.next()) {
						String sql1 = "";
						// An image whose bar_id equals the source site's web_id gets the new
						// web_id; any other bar_id is kept. With source web_id 10 and new web_id
						// 25, bar_id 10 becomes 25 and bar_id 3 stays 3. A null bar_id throws here
						// and the method returns false.
						if (rs.getString("bar_id").equals(project_web_id)) {
							sql1 = "insert into web_imageinfo(id,title,image_url,title_desc,bar_id,special_id,content,create_date,web_account,user_account) values("
									+ rs.getString("id")
									+ ",'"
									+ csql.convertSqlValue(rs
											.getString("title"))
									+ "','"
									+ csql.convertSqlValue(rs
											.getString("image_url"))
									+ "','"
									+ csql.convertSqlValue(rs
											.getString("title_desc"))
									+ "',"
									+ new_web_id
									+ ","
									+ rs.getString("special_id")
									+ ",'"
									+ csql.convertSqlValue(rs
											.getString("content")) + "','"
									+ rs.getString("create_date") + "','"
									+ sqlText(web_account) + "','admin')";
						} else {
							sql1 = "insert into web_imageinfo(id,title,image_url,title_desc,bar_id,special_id,content,create_date,web_account,user_account) values("
									+ rs.getString("id")
									+ ",'"
									+ csql.convertSqlValue(rs
											.getString("title"))
									+ "','"
									+ csql.convertSqlValue(rs
											.getString("image_url"))
									+ "','"
									+ csql.convertSqlValue(rs
											.getString("title_desc"))
									+ "',"
									+ rs.getString("bar_id")
									+ ","
									+ rs.getString("special_id")
									+ ",'"
									+ csql.convertSqlValue(rs
											.getString("content")) + "','"
									+ rs.getString("create_date") + "','"
									+ sqlText(web_account) + "','admin')";
						}
						dbo.executeSql(sql1);
					}
				}
				
				if(real_url.indexOf("http://")>=0){
					real_url = real_url.substring(7,real_url.length());
				}
				ContentToFile ctf = new ContentToFile();
				// update rewrites only the real_url entry. The add path registers two hosts: the
				// account name joined with the thread's log4j MDC value web_url (account shop with
				// MDC .host gives shop.host), and real_url. It then generates every HTML page for
				// the account.
				if(save_method.equals("update")&&!save_method.equals("delete")){
					ctf.geneVhostFile(web_account,real_url, "update");
				}else{
					ctf.geneVhostFile(web_account,web_account+MDC.get("web_url"), "add");
					ctf.geneVhostFile(web_account,real_url, "add");
					HtmlGenerater hg = new HtmlGenerater();
					hg.geneAllHtml(web_account);
				}
			} else {
				// save_method is always delete in this branch, so the result rests on webDelete
				// alone.
				if (save_method.equals("delete") && !webDelete(web_account)) {
					return false;
				}
			}
			webInfoSave = true;
		} catch (Exception e) {
			webInfoSave = false;
		}
		return webInfoSave;
	}

	/*
	 * 系统项目数据库创建。
	 */
	public boolean sysProjectCreate(String web_project_id, String web_project_account, 
					String web_account,String real_url, String save_method) {
		// Creates a new site from a template account. Two keys are drawn first from
		// SeqIdGenerater, one for web_info and one for web_user. The template's web_info row is
		// copied under the new key and account. An admin user is added if the template has one.
		// webInfoSave then does the project copy, vhost and HTML steps.
		boolean sysProjectCreate = false;
		try {
			DBOperation dbo = new DBOperation();
			ConvertSql csql = new ConvertSql();
			ResultSet rs = null;
			String sql1 = "";
			SeqIdGenerater sig = new SeqIdGenerater();
			// Each key is drawn once, so every row inserted by its loop gets that same id.
			int new_web_id = sig.generatorKey("web_info");
			int new_user_id = sig.generatorKey("web_user");
			rs = dbo
					.getResultSet("select * from web_info where web_account='"
							+ sqlText(web_project_account) + "'");
			while (rs.next()) {
				// The web_url, user type, enterprise name and address, contact phone, email, QQ
				// and project_account values are written empty. The template's own real_url is
				// stored, while the real_url argument only reaches the vhost step in webInfoSave.
				sql1 = "insert into web_info(web_id,web_account,web_url,web_name,web_type,web_keywords,web_description,web_user_type,web_enterprise_name,web_enterprise_address,web_contacter_telno,web_contacter_email,web_contacter_qq,create_date,web_jive_flag,web_jive_desc,real_url,project_account) values("
						+ new_web_id
						+ ",'"
						+ sqlText(web_account)
						+ "','"
						+ ""
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_name"))
						+ "','"
						+ rs.getString("web_type")
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_keywords"))
						+ "','"
						+ csql.convertSqlValue(rs
								.getString("web_description"))
						+ "','"
						+ ""
						+ "','"
						+ ""
						+ "','"
						+ ""
						+ "','"
						+ ""
						+ "','"
						+ ""
						+ "','"
						+ ""
						+ "','"
						+ rs.getString("create_date")
						+ "','"
						+ rs.getString("web_jive_flag")
						+ "','"
						+ csql.convertSqlValue(rs.getString("web_jive_desc"))
						+ "','"
						+ rs.getString("real_url")
						+ "','"
						+ ""
						+ "')";
				dbo.executeSql(sql1);
			}
			// The template's admin row only decides whether an insert happens. None of its values
			// are reused, and a template without an admin leaves the new site without one.
			rs = dbo
					.getResultSet("select * from web_user where web_account='"
							+ sqlText(web_project_account) + "' and user_account='admin'");
			while (rs.next()) {
				// 新站管理员的初始口令取自系统属性 cms.admin.password，未设置时为 12341234
				sql1 = "insert into web_user(user_id,web_account,user_account,password,user_name,telno,address,duty,bir_add)  values("
						+ new_user_id
						+ ",'"
						+ sqlText(web_account)
						+ "','"
						+ "admin"
						+ "','"
						+ csql.convertSqlValue(System.getProperty("cms.admin.password", "12341234"))
						+ "','"
						+ "超级管理员"
						+ "','"
						+ ""
						+ "','"
						+ ""
						+ "','"
						+ ""
						+ "','"
						+ "" + "')";
				dbo.executeSql(sql1);
			}
			// This must come after the inserts, because webInfo and the image remapping read the
			// new account's web_info row.
			if (!webInfoSave(web_project_id, web_project_account, web_account,real_url, save_method)) {
				return false;
			}
			sysProjectCreate = true;
		} catch (Exception e) {
			sysProjectCreate = false;
		}
		return sysProjectCreate;
	}

	/**
	 * Text values pass through ConvertSql before being placed between single quotes, using a fresh
	 * converter for each call.
	 */
	private static String sqlText(String value) {
		return new ConvertSql().convertSqlValue(value);
	}

	/**
	 * Only a plain integer reaches the SQL: " 42 " gives 42 and +7 gives 7. An empty, decimal,
	 * non-numeric or out-of-range value throws NumberFormatException, and null throws
	 * NullPointerException from trim.
	 */
	private static String sqlId(String value) {
		return Long.toString(Long.parseLong(value.trim()));
	}


}
