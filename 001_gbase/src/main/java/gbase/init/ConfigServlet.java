/*
 * Loads site configuration when the servlet starts. Init parameters and the web application's real
 * path go into the WebConfig singleton, then each row of web_info becomes a WebInfo registered in
 * WebConfig's caches.
 */
package gbase.init;

import gbase.db.DBOperation;

import java.sql.ResultSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * 完成WebConfig的初始化
 */
public class ConfigServlet extends HttpServlet {

	/**
	 * 初始化WebConfig，设置cmsUrl和ip
	 */
	public void init(ServletConfig confs) throws ServletException {
		String cms_url = confs.getInitParameter("cms_url");
		String ip = confs.getInitParameter("ip");
		String realPath = confs.getServletContext().getRealPath("");
		WebConfig wc = WebConfig.getInstance();
		// setCms_url must run before the loop because setWebInfo builds each account's subdomain
		// address from the domain it derives; cms_url must be present, since toWebUrl reads it
		// without a null check.
		wc.setCms_url(cms_url);
		wc.setIp(ip);
		wc.setManagerWebDir(realPath);
		
		DBOperation db = new DBOperation();
		ResultSet rs = db.getResultSet("select * from web_info");
		try {
			while (rs.next()){
				WebInfo wi = new WebInfo();
				wi.setWeb_id(rs.getString("web_id"));
				wi.setWeb_account(rs.getString("web_account"));
				wi.setWeb_name(rs.getString("web_name"));
				wi.setWeb_url(rs.getString("web_url"));
				wi.setWeb_type(rs.getString("web_type"));
				wi.setWeb_keywords(rs.getString("web_keywords"));
				wi.setWeb_description(rs.getString("web_description"));
				wi.setWeb_user_type(rs.getString("web_user_type"));
				
				wi.setWeb_enterprise_name(rs.getString("web_enterprise_name"));
				wi.setWeb_enterprise_address(rs.getString("web_enterprise_address"));
				wi.setWeb_contacter_name(rs.getString("web_contacter_name"));
				wi.setWeb_contacter_telno(rs.getString("web_contacter_telno"));

				wi.setWeb_contacter_email(rs.getString("web_contacter_email"));
				wi.setWeb_contacter_qq(rs.getString("web_contacter_qq"));
				wi.setWeb_jive_flag(rs.getString("web_jive_flag"));
				wi.setWeb_jive_desc(rs.getString("web_jive_desc"));
				wi.setReal_url(rs.getString("real_url"));

				// Registration is keyed by web_account, so a later row with the same account
				// replaces an earlier one; project_account and project_id are not read here and
				// stay "".
				wc.setWebInfo(wi);
			}
		} catch (Exception e){
			throw new ServletException("载入站点信息(web_info)失败", e);
		}
			
	}

    public void destroy() {

    }

}
