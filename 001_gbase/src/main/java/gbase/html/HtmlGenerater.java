/*
 * Turns pages rendered by the CMS's JSP templates into static HTML files under each site's
 * directory. Each gene* method builds a template URL from the configured CMS base URL, the site
 * account and column data from the bar_menu, web_titleinfo and web_imageinfo tables. It then calls
 * geneHtmlFile, which fetches the page through getHtmlCode, makes sure the target directory exists
 * with creatDirs and rewrites the file. The paged column methods write one file per list page and
 * per article, finish with XmlGenerater writing bar<id>.xml, and combine the results with && so
 * one failure makes the whole call false. geneAllHtml drives the full run for one account.
 */
package gbase.html;

import gbase.db.DBOperation;
import gbase.init.WebConfig;
import gbase.init.WebInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**	生成静态HTML页面
 * 	HTML生成器
 */
public class HtmlGenerater {
	
	/**
	 * Instance logger for generation errors; getHtmlCode is static and cannot use it, so it prints
	 * stack traces instead.
	 */
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Site root of the account most recently handled; getWebDir overwrites it, and geneHtmlFile
	 * sets it again at the start of each call, so its value only matters within a single call.
	 */
	private String webDir=null;
	
	/**
	 * Joins the manager web directory and the account with "/", for example "/data/web" and "test"
	 * give "/data/web/test", and also stores the result in webDir.
	 */
	protected String getWebDir(String web_account){
		// 每次按传入的账号取目录，同一实例可用于不同的网站
		WebConfig webConfig = WebConfig.getInstance();
		webDir =  webConfig.getManagerWebDir()+"/"+web_account;
		return webDir;
	}
	
	/**
	 * 生成一个静态HTML文件
	 * @param web_account 网站账号
	 * @param url	生成HTML的源地址
	 * @param subDir 位置目录(开头要有/,如/news)
	 * @param htmlName 文件名(例如index.html)
	 * @return 成功返回true
	 */
	public boolean geneHtmlFile(String web_account,String url, String subDir, String htmlName) {
		// 没有取到内容时不写文件，返回false
		boolean bln = false;
		
		// 如果有子目录且/不在子目录头上则自动补上
		if (!subDir.equals("") && !subDir.substring(0, 1).equals("/")) {
			// Normalizes "news" to "/news"; an empty subDir is left as is, so the file goes
			// straight into the site root. The equals check runs first so substring is never
			// applied to an empty string.
			subDir = "/" + subDir;
		}
		// Resolves the site root for this account before the fetch, so the directory and file
		// paths below use the right site.
		this.webDir = getWebDir(web_account);

		//获得HTML内容
		String htmlstr = getHtmlCode(url);		
		// getHtmlCode returns the empty literal when the fetch fails, so that case skips writing
		// entirely, leaves any existing file in place and returns false.
		if (htmlstr != "" && htmlstr != null)
		{
			//写为文件
			PrintWriter p = null;
			// Any IOException from here on, for example a parent directory that creatDirs could
			// not create, makes createNewFile throw, and the catch turns the result into false.
			try{
				// 创建目录(已有会忽略)
				creatDirs(webDir,subDir);
				// 目标文件
				File file = new File(webDir+"/"+subDir+"/"+htmlName);
				// 如果目标文件存在则先删除再新建
				if(file.exists() == false){
					file.createNewFile();
				}else{
					// Deleting and recreating leaves an empty file, which is why opening it in
					// append mode below still ends up holding only the new content.
					file.delete();
					file.createNewFile();
				}
				// 写入新文件
				// true表示以追加方式写入文件
				p = new PrintWriter(new FileOutputStream(file, true));
				// println adds a platform line separator after the content, which already ends
				// with the footer's "\r\n".
				p.println(htmlstr);
				p.close();
				// Only set after the write and close succeed. The close in finally is harmless
				// after this close because PrintWriter.close can be called again.
				bln=true;
			} catch  (Exception ioe) {
					ioe.printStackTrace();
					log.error("Error while generate Static Html File "+htmlName,ioe);
					// Any exception, including a failed delete or create, is logged and reported
					// as false. A file created just before the failure may be left empty.
					bln=false;
			}finally{
				if(p!=null){
					p.close();
				}
			}
			
		}
		return bln;
	}

	/**
	 * 获得指定地址内容
	 *
	 * @param url 地址
	 * @return 地址内容
	 */
	public static String getHtmlCode(String url) {
		//把空格转换为%20格式，中文等非ASCII字符转换为%xx格式
		url=url.replaceAll(" ","%20");
		// Accumulates the page text and stays "" if nothing was read.
		String HTML = "";
		
	    HttpURLConnection httpConnection = null;
		try {
			// Percent-encodes the URL one character at a time. ASCII characters pass through
			// unchanged, so "?", "&", "=" and "/" keep their meaning. Each non-ASCII character
			// becomes one %xx triplet per UTF-8 byte, which is three triplets for a typical CJK
			// character. Spaces were replaced first because a literal space is also ASCII and
			// would otherwise pass through.
			StringBuffer encodedUrl = new StringBuffer();
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				encodedUrl.append(c < 128 ? String.valueOf(c) : URLEncoder.encode(String.valueOf(c), "UTF-8"));
			}
			url = encodedUrl.toString();
	       	URL linkURL = new URL(url);
	       	// 打开URL，做必要的设置
	       	httpConnection = (HttpURLConnection) linkURL.openConnection();
	       	// Both the connect timeout and the read timeout are 120000 ms, that is two minutes
	       	// each, so a hanging template can block the caller for up to four minutes per page.
	       	httpConnection.setConnectTimeout(120000);
	       	httpConnection.setReadTimeout(120000);
	       	httpConnection.connect();
	       	// 获取打开URL的输入流
	       	InputStream inputStream = httpConnection.getInputStream();
		    // 使用GBK读取信息
		    BufferedReader inputStream_r = new BufferedReader(new InputStreamReader(inputStream,"GBK"));
		    String temp;
		    // 写待显示文件
		    while((temp = inputStream_r.readLine())!= null)
		    {
		    	// readLine strips the line endings, so each line is rejoined with "\r\n". All line
		    	// endings in the saved file become CRLF, and a final line without a newline gets
		    	// one.
		    	HTML = HTML + temp + "\r\n";
		    }
		    
		    //关闭输入流
		    if(inputStream !=null){
		    	inputStream.close();
		    }
		    
		} catch (Exception ex) {
			// Reached for a malformed URL, a timeout, a connection failure or an HTTP error
			// status, because HttpURLConnection.getInputStream throws for status 400 and above.
			// The empty result is what geneHtmlFile checks for to skip writing.
			ex.printStackTrace();
			// 取不到页面时不加"尾巴"，返回空内容
			HTML = "";
			return HTML;
		}finally{
			// Runs on both paths, including after the early return in the catch, so the connection
			// is released even when the fetch fails.
			if(httpConnection!=null){
				httpConnection.disconnect();
			}
		}

		//以下部分是HTML"尾巴"，其它需要加入"尾巴"的操作都可以参照此操作
		HTML = HTML + "<table cellspacing=\"0\" align=\"center\" cellpadding=\"0\" width=\"98%\" summary=\"\" border=\"0\">\r\n";
		HTML = HTML + "<tbody><tr>\r\n";
		HTML = HTML + "<td valign=\"middle\" align=\"center\">\r\n";
		HTML = HTML + "<font face=\"Arial\">精彩出品 <a href=\"http://www.cms-vendor.example\">JavaCMS自助建站</a> (C)2006-2008&nbsp;<a href=\"http://www.cms-vendor.example\">www.cms-vendor.example</a> limited.all rights reserved.</font>\r\n";
		HTML = HTML + "</td></tr><tr>\r\n";
		HTML = HTML + "<td valign=\"middle\" align=\"center\">\r\n";
		HTML = HTML + "Powered by <a href=\"http://www.cms-project.example\">JavaCMS</a> V2.6.0\r\n";
		HTML = HTML + "</td></tr></tbody></table>\r\n";

		// Returns the fetched lines plus the footer, or "" on failure as above.
		return HTML;
	}
	
	/**
	 * 创建目录
	 *
	 * @param domainDir 域名目录
	 * @param subDir 生成的子目录（开头要有/,如/news）
	 * @return 成功返回true
	 */
	public static boolean creatDirs(String domainDir,String subDir) { 
		// True only when the target directory exists afterwards.
		boolean bln = false;
		// Applies the same leading-slash rule as geneHtmlFile, so "news" and "/news" create the
		// same directory.
		if (!subDir.equals("") && !subDir.substring(0, 1).equals("/")) {
			subDir = "/" + subDir;
		}
		// 如果子目录已经存在则直接返回true,不做处理
		if (new File(domainDir).exists()){ // 判断目录是否存在
			File myPath = new File(domainDir+subDir);
			if(!myPath.exists()){
				// mkdirs also creates any missing intermediate directories. With an empty subDir,
				// myPath is the site root itself, which already exists, so the result is true.
				if(myPath.mkdirs()){
					bln = true;
				}
			} else {
				bln = true;
			}
		}
	    return bln;
	}
	
	/**
	 * 生成首页html
	 * @param web_account 网站账号
	 * @return 成功返回true
	 */
	public boolean geneFirstHtml(String web_account){
		// Uses the shared WebConfig instance; getWebInfo must find the account, otherwise reading
		// the enterprise name fails.
		WebConfig webConfig = WebConfig.getInstance();
		String web_enterprise_name = webConfig.getWebInfo(web_account).getWeb_enterprise_name();

		String url = "";
		String subDir = "";//目录
		String htmlName = "";//文件名
		
		String cms_url=webConfig.getCms_url();
		// cms_url is concatenated directly with the account, so it must end with "/". For account
		// "test" this gives cms_url +
		// "test/template/index.jsp?web_account=test&web_title=<enterprise name>". The title is not
		// encoded here; getHtmlCode handles its non-ASCII characters.
		url = cms_url+web_account+"/template/index.jsp?web_account="+web_account+"&web_title="+web_enterprise_name;
		subDir = "";
		// The empty subDir puts the file at <site root>/index.html.
		htmlName="index.html";
		
		//生成首页静态HTML
		HtmlGenerater htmlGen = new HtmlGenerater();
		boolean bln =false;
		bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
		return bln;
	}
	
	/**
	 * 生成rss地图html
	 * @param web_account 网站账号
	 * @return 成功返回true
	 */
	public boolean geneRssHtml(String web_account){
		WebConfig webConfig = WebConfig.getInstance();
		WebInfo webInfo=webConfig.getWebInfo(web_account);

		String url = "";
		String subDir = "";//目录
		String htmlName = "";//文件名
		
		String cms_url=webConfig.getCms_url();
		String web_title = webInfo.getWeb_name()+"rss电子地图";
		url = cms_url+web_account+"/template/rssmap.jsp?web_account="+web_account+"&web_title="+web_title;
		// geneHtmlFile adds the missing leading slash, so the output is <site
		// root>/rssmap/index.html.
		subDir = "rssmap";
		htmlName="index.html";
		
		//生成rss地图静态HTML
		HtmlGenerater htmlGen = new HtmlGenerater();
		boolean bln =false;
		bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
		return bln;
	}

	/**
	 * 友情链接页html生成的方法
	 * @param web_account
	 * @return
	 */
	public boolean geneLinkHtml(String web_account){
		WebConfig webConfig = WebConfig.getInstance();
		WebInfo webInfo=webConfig.getWebInfo(web_account);
		String url = "";
		String subDir = "";
		String htmlName = "";
		String cms_url=webConfig.getCms_url();
		String web_title = webInfo.getWeb_name()+"友情链接页";
		url = cms_url+web_account+"/template/friend_link.jsp?web_account="+web_account+"&web_title="+web_title;
		// Output is <site root>/friend_link/index.html.
		subDir = "friend_link";
		htmlName="index.html";
		//生成友情链接页静态HTML
		HtmlGenerater htmlGen = new HtmlGenerater();
		boolean bln =false;
		bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
		return bln;
	}

	/**
	 * 生成登录页html
	 * @return
	 */
	public boolean geneLoginHtml(String web_account){
		WebConfig webConfig = WebConfig.getInstance();
		WebInfo webInfo=webConfig.getWebInfo(web_account);
		String url = "";
		String subDir = "";
		String htmlName = "";
		String cms_url=webConfig.getCms_url();
		String web_title = webInfo.getWeb_name()+":登录页";
		url = cms_url+web_account+"/template/bar_login.jsp?web_account="+web_account+"&web_title="+web_title;
		// The login and register pages share the pub directory and differ only by file name.
		subDir = "pub";
		htmlName="login.html";
		//生成登录页静态HTML
		HtmlGenerater htmlGen = new HtmlGenerater();
		boolean bln =false;
		bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
		return bln;
	}

	/**
	 * 生成注册页html
	 * @return
	 */
	public boolean geneMemberRegisterHtml(String web_account){
		WebConfig webConfig = WebConfig.getInstance();
		WebInfo webInfo=webConfig.getWebInfo(web_account);
		String url = "";
		String subDir = "";
		String htmlName = "";
		String cms_url=webConfig.getCms_url();
		String web_title = webInfo.getWeb_name()+":注册页";
		url = cms_url+web_account+"/template/member_register.jsp?web_account="+web_account+"&web_title="+web_title;
		subDir = "pub";
		// Output is <site root>/pub/member_register.html, next to pub/login.html.
		htmlName="member_register.html";
		//生成注册页静态HTML
		HtmlGenerater htmlGen = new HtmlGenerater();
		boolean bln =false;
		bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
		return bln;
	}
	
	/**
	 * 栏目生成HTML
	 * @param web_account 网站账号
	 * @param page_size 栏目每页条数
	 * @param row_size 栏目每行条数
	 * @param bar_id 栏目ID
	 * @param bar_name 栏目名称
	 * @param menu_type 栏目类型
	 * @param content_type 内容类型
	 * @param web_template_id 栏目类型模板
	 * @param web_template_id2 文章类型模板
	 * @return 成功返回true
	 */
	public boolean geneBarHtml(String web_account,int page_size,int row_size,String bar_id,String bar_name,String menu_type,String content_type,String web_template_id,String web_template_id2){
		/**
		 * 参数
		 *  web_account 网站账号
		 *  bar_id	栏目ID
		 *  bar_name	栏目名称
		 *  page_size 栏目每页条数
		 *  row_size	栏目每行条数
		 *  menu_type 栏目类型(3首页)
		 * 
		 *  content_type 内容类型(2标题,3图片)
		 * 	web_template_id 栏目类型模板
		 *   web_template_id2 文章类型模板
		 */
		boolean bln = false;
		
		try{


			DBOperation db=new DBOperation();
			// Creates its own WebConfig rather than calling getInstance as the single-page methods
			// do. Every column method below does the same.
			WebConfig webConfig = new WebConfig();
			WebInfo webInfo=webConfig.getWebInfo(web_account);
			String cms_url = webConfig.getCms_url();

			String url = "";
			String subDir = "";//目录
			String htmlName = "";//文件名
			//非标题、图片栏目，不分页
			if (!content_type.equals("2") && !content_type.equals("3")) {
				String web_title = webInfo.getWeb_name()+":" + bar_name;
				url = cms_url+web_account+"/template/" + web_template_id + ".jsp?"
						+ "bar_id=" + bar_id + "&web_account="
						+ web_account + "&bar_name=" + bar_name + "&web_title="
						+ web_title;
				subDir = "";
				htmlName = "";
				// A menu_type "3" column writes <site root>/index.html. This is the same file
				// geneFirstHtml writes, so whichever runs later wins. Other columns go to
				// bar<id>/index.html.
				if(menu_type.equals("3")){
					subDir = "";
					htmlName = "index.html";
				}else{
					subDir = "/bar" + bar_id;
					htmlName = "index.html";
				}
				//生成栏目静态HTML
				HtmlGenerater htmlGen = new HtmlGenerater();
				bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
			} else {
				String web_title="";
				
				String sql="";
				ResultSet rs2 = null;
				// The else branch is only reached when content_type is "2" or "3", so exactly one
				// of these queries runs and rs2 is always assigned.
				if(content_type.equals("2")){
					sql = "select * from web_titleinfo where web_account=? and bar_id=?";
					rs2=db.getResultSet(sql, web_account, bar_id);
				}else if(content_type.equals("3")){
					sql = "select * from web_imageinfo where  web_account=? and bar_id=?";
					rs2=db.getResultSet(sql, web_account, bar_id);
				}
				
				// Moving to the last row and reading its number gives the row count. This needs a
				// scrollable result set from DBOperation. With no rows, getRow returns 0.
				rs2.last();
				int sum_rows = rs2.getRow();
				int need_page = 1;
				int sum_page=0;
				// 分页、文章页和xml都生成成功才返回true
				boolean pagesOk = true;
				// 没有记录时也生成一页
				if(content_type.equals("3")){
					// An image page holds page_size*row_size items. For example, 45 rows with
					// page_size 10 and row_size 2 give 44/20+1 = 3 pages. With 0 rows, -1/20
					// truncates to 0, giving 1 page. A page_size of 0 throws ArithmeticException,
					// which the catch turns into false.
					sum_page=(sum_rows-1)/(page_size*row_size)+1;
				}else{
					// A title page holds page_size rows. For example, 45 rows with page_size 20
					// give 44/20+1 = 3 pages.
					sum_page=(sum_rows-1)/page_size+1;
				}
				for(int i=0;i<sum_page;i++){
					web_title = webInfo.getWeb_name()+":" + bar_name;
					//与栏目有关的参数   bar_id  web_account   bar_name  web_title
					url = cms_url+web_account+"/template/" + web_template_id + ".jsp?"
							+ "bar_id=" + bar_id + "&web_account="
							+ web_account + "&bar_name=" + bar_name + "&web_title="
							+ web_title+"&need_page="+need_page+"&sum_page="+sum_page+"&page_size="+page_size+"&row_size="+row_size;
					// List pages go to bar<id>_1, bar<id>_2 and so on, which are separate from the
					// unpaged bar<id> directory. need_page and sum_page are passed to the template
					// so it can render the matching slice and navigation.
					subDir = "/bar" + bar_id+"_"+need_page;
					htmlName = "index.html";
					//生成栏目分页静态HTML
					HtmlGenerater htmlGen = new HtmlGenerater();
					// geneHtmlFile is evaluated before && so every page is still attempted after
					// an earlier failure; pagesOk only records that one failed.
					pagesOk = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName) && pagesOk;
					need_page+=1;
				}				
				//生成每一篇文章的静态页面
				rs2.beforeFirst();
				while(rs2.next()){
					web_title = rs2.getString("title")+"("+ webInfo.getWeb_name()+":" + bar_name +")";
					url = cms_url+web_account+"/template/" + web_template_id2 + ".jsp?"
								+ "bar_id=" + bar_id + "&content_id="+rs2.getString("id")+"&web_account="
								+ web_account + "&bar_name=" + bar_name + "&web_title="
								+ web_title;
					// Articles go to <site root>/<bar_id>/content<id>.html, for example bar 3 and
					// article 291 give 3/content291.html.
					subDir = "/"+bar_id;//栏目目录名称，并在栏目中建立对应目录
					htmlName = "content"+rs2.getString("id")+".html";//由content和文章id组成，方便区分
					//生成文章静态HTML
					HtmlGenerater htmlGen = new HtmlGenerater();
					pagesOk = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName) && pagesOk;
				}
				url="";
				subDir="";
				String 	xmlfilename = "bar"+bar_id+".xml";
				//生成栏目静态xml
				XmlGenerater xmlGen = new XmlGenerater();
				// The result is true only if the XML file and every list and article page
				// succeeded; the XML is written even when pagesOk is already false.
				bln = xmlGen.geneXmlFile(web_account,bar_id, url, xmlfilename) && pagesOk;
			}
		}catch (Exception e) {
			// SQL errors, a missing WebInfo or a zero page size end the run here with false. Files
			// already written stay on disk.
			log.error("Error while generate Static Html File", e);
			bln = false;
		}

		return bln;
	}
	

	/**
	 * 栏目生成HTML
	 * @param web_account 网站账号
	 * @param bar_id 栏目ID
	 * @return 成功返回true
	 */
	public boolean geneBarHtml(String web_account, String bar_id){
		boolean bln = false;
		try{


			DBOperation db=new DBOperation();
			
			ResultSet rs = null;
			// Reads this column's settings by id. If no row matches, every field stays "" and the
			// code below takes the single-page branch with an empty template name.
			rs = db.getResultSet("select * from bar_menu where id=?", bar_id);
			int page_size=1;//每页条数
			int row_size=1;//每页里面的几栏
			String bar_name = "";
			String menu_type = "";
			String content_type = "";
			String web_template_id = "";
			String web_template_id2 = "";
			
			// Fallback sizes of 20 per page and 1 per row are used only when no column row is
			// found; otherwise the row's values replace them.
			page_size=20;
			row_size=1;
			if(rs.next()){
				bar_name = rs.getString("name");
				menu_type = rs.getString("menu_type");
				content_type = rs.getString("content_type");
				web_template_id = rs.getString("web_template_id");
				web_template_id2 = rs.getString("web_template_id2");
				//栏目分页数 和分栏文章的栏目数
				page_size = rs.getInt("page_size");
				row_size = rs.getInt("row_size");
			}
			
			WebConfig webConfig = new WebConfig();
			WebInfo webInfo=webConfig.getWebInfo(web_account);
			String cms_url = webConfig.getCms_url();

			String url = "";
			String subDir = "";//目录
			String htmlName = "";//文件名
			//非标题、图片栏目，不分页
			if (!content_type.equals("2") && !content_type.equals("3")) {
				String web_title = webInfo.getWeb_name()+":" + bar_name;
				url = cms_url+web_account+"/template/" + web_template_id + ".jsp?"
						+ "bar_id=" + bar_id + "&web_account="
						+ web_account + "&bar_name=" + bar_name + "&web_title="
						+ web_title;
				subDir = "";
				htmlName = "";
				if(menu_type.equals("3")){
					subDir = "";
					htmlName = "index.html";
				}else{
					subDir = "/bar" + bar_id;
					htmlName = "index.html";
				}
				//生成栏目静态HTML
				HtmlGenerater htmlGen = new HtmlGenerater();
				bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
			} else {                                                           
				String web_title="";
				
				String sql="";
				ResultSet rs2 = null;
				if(content_type.equals("2")){
					sql = "select * from web_titleinfo where web_account=? and bar_id=?";
					rs2=db.getResultSet(sql, web_account, bar_id);
				}else if(content_type.equals("3")){
					sql = "select * from web_imageinfo where  web_account=? and bar_id=?";
					rs2=db.getResultSet(sql, web_account, bar_id);
				}
				
				rs2.last();
				int sum_rows = rs2.getRow();
				int need_page = 1;
				int sum_page=0;
				// 分页、文章页和xml都生成成功才返回true
				boolean pagesOk = true;
				// 没有记录时也生成一页
				if(content_type.equals("3")){
					// Same page arithmetic as above: image pages hold page_size*row_size items,
					// title pages hold page_size, and 0 rows still give one page.
					sum_page=(sum_rows-1)/(page_size*row_size)+1;
				}else{
					sum_page=(sum_rows-1)/page_size+1;
				}

				for(int i=0;i<sum_page;i++){
					web_title = webInfo.getWeb_name()+":" + bar_name;

					url = cms_url+web_account+"/template/" + web_template_id + ".jsp?"
							+ "bar_id=" + bar_id + "&web_account="+ web_account + "&bar_name=" + bar_name + "&web_title="
							+ web_title+"&need_page="+need_page+"&sum_page="+sum_page+"&page_size="+page_size+"&row_size="+row_size;
					subDir = "/bar" + bar_id+"_"+need_page;
					htmlName = "index.html";
					HtmlGenerater htmlGen = new HtmlGenerater();
					// Evaluates the write first, so later pages are still generated after a failed
					// one.
					pagesOk = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName) && pagesOk;
					need_page+=1;
				}				

				//生成每一篇文章的静态页面
				rs2.beforeFirst();
				while(rs2.next()){
					web_title = rs2.getString("title")+"("+ webInfo.getWeb_name()+":" + bar_name +")";
					url = cms_url+web_account+"/template/" + web_template_id2 + ".jsp?"
								+ "bar_id=" + bar_id + "&content_id="+rs2.getString("id")+"&web_account="
								+ web_account + "&bar_name=" + bar_name + "&web_title="
								+ web_title;
					subDir = "/"+bar_id;//栏目目录名称，并在栏目中建立对应目录
					htmlName = "content"+rs2.getString("id")+".html";//由content和文章id组成，方便区分
					HtmlGenerater htmlGen = new HtmlGenerater();
					pagesOk = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName) && pagesOk;
				}

				//生成栏目静态xml
				XmlGenerater xmlGen = new XmlGenerater();
				// Needs every page, every article and the XML to succeed.
				bln = xmlGen.geneXmlFile(web_account,bar_id, "", "bar"+bar_id+".xml") && pagesOk;
			}
		}catch (Exception e) {
			log.error("Error while generate Static Html File", e);
			bln = false;
		}
		
		return bln;
	}
	
	/**
	 * 生成当前栏目相关的内容页
	 * @param web_account
	 * @param bar_id
	 * @return
	 */
	public boolean geneOnlyListContentHtml(String web_account, String bar_id){
		/**
		 * 参数
		 *  web_account 网站账号
		 *  bar_id	栏目ID
		 *  bar_name	栏目名称
		 * 
		 *  content_type 内容类型(2标题,3图片)
		 *   web_template_id2 文章类型模板
		 */
		boolean bln = false;
		
		try{


			DBOperation db=new DBOperation();
			
			ResultSet rs = null;
			rs = db.getResultSet("select * from bar_menu where id=?", bar_id);
			int page_size=1;//每页条数
			int row_size=1;//每页里面的几栏
			String bar_name = "";
			String content_type = "";
			String web_template_id = "";
			String web_template_id2 = "";
			
			// Only the name, content type and article template are used below; the other fields
			// are read but not needed for article pages.
			if(rs.next()){
				bar_name = rs.getString("name");
				content_type = rs.getString("content_type");
				web_template_id = rs.getString("web_template_id");
				web_template_id2 = rs.getString("web_template_id2");
				//栏目分页数 和分栏文章的栏目数
				page_size = rs.getInt("page_size");
				row_size = rs.getInt("row_size");
			}
			
			WebConfig webConfig = new WebConfig();
			WebInfo webInfo=webConfig.getWebInfo(web_account);
			String cms_url = webConfig.getCms_url();

			String url = "";
			String subDir = "";//目录
			String htmlName = "";//文件名
			
			String web_title="";
			
			String sql="";
			ResultSet rs2 = null;
			if(content_type.equals("2")){
				sql = "select * from web_titleinfo where web_account=? and bar_id=?";
			}else if(content_type.equals("3")){
				sql = "select * from web_imageinfo where  web_account=? and bar_id=?";
			}
			// Writes only article pages; no list pages and no XML are produced.
			rs2=db.getResultSet(sql, web_account, bar_id);
			

			while(rs2.next()){
				web_title = rs2.getString("title")+"("+ webInfo.getWeb_name()+":" + bar_name +")";
				url = cms_url+web_account+"/template/" + web_template_id2 + ".jsp?"
							+ "bar_id=" + bar_id + "&content_id="+rs2.getString("id")+"&web_account="
							+ web_account + "&bar_name=" + bar_name + "&web_title="
							+ web_title;
				subDir = "/"+bar_id;//栏目目录名称，并在栏目中建立对应目录
				htmlName = "content"+rs2.getString("id")+".html";//由content和文章id组成，方便区分
				//生成文章静态HTML
				HtmlGenerater htmlGen = new HtmlGenerater();
				// bln is overwritten on each pass, so the result reflects only the last article
				// written, and a column with no articles returns false.
				bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
			}
		}catch (Exception e) {
			log.error("Error while generate Static Html File", e);
			bln = false;
		}

		return bln;
	}
	/**
	 * 一种栏目类型的静态化(只生成栏目页，不生成文章内容页)
	 * @param web_account
	 * @param bar_id
	 * @return
	 */
	public boolean geneOnlyBarHtml(String web_account, String bar_id){
		/**
		 * 参数
		 *  web_account 网站账号
		 *  bar_id	栏目ID
		 *  bar_name	栏目名称
		 *  page_size 栏目每页条数
		 *  row_size	栏目每行条数
		 * 
		 *  content_type 内容类型(2标题,3图片)
		 * 	web_template_id 栏目类型模板
		 */
		boolean bln = false;
		
		try{


			// Produces the column list pages and XML, but, unlike geneBarHtml, no article pages.
			DBOperation db=new DBOperation();
			
			ResultSet rs = null;
			rs = db.getResultSet("select * from bar_menu where id=?", bar_id);
			int page_size=1;//每页条数
			int row_size=1;//每页里面的几栏
			String bar_name = "";
			String menu_type = "";
			String content_type = "";
			String web_template_id = "";
			String web_template_id2 = "";
			
			if(rs.next()){
				bar_name = rs.getString("name");
				menu_type = rs.getString("menu_type");
				content_type = rs.getString("content_type");
				web_template_id = rs.getString("web_template_id");
				web_template_id2 = rs.getString("web_template_id2");
				//栏目分页数 和分栏文章的栏目数
				page_size = rs.getInt("page_size");
				row_size = rs.getInt("row_size");
			}
			
			WebConfig webConfig = new WebConfig();
			WebInfo webInfo=webConfig.getWebInfo(web_account);
			String cms_url = webConfig.getCms_url();

			String url = "";
			String subDir = "";//目录
			String htmlName = "";//文件名
			//非标题、图片栏目，不分页
			if (!content_type.equals("2") && !content_type.equals("3")) {
				String web_title = webInfo.getWeb_name()+":" + bar_name;
				url = cms_url+web_account+"/template/" + web_template_id + ".jsp?"
						+ "bar_id=" + bar_id + "&web_account="
						+ web_account + "&bar_name=" + bar_name + "&web_title="
						+ web_title;
				subDir = "";
				htmlName = "";
				if(menu_type.equals("3")){
					subDir = "";
					htmlName = "index.html";
				}else{
					subDir = "/bar" + bar_id;
					htmlName = "index.html";
				}
				//生成栏目静态HTML
				HtmlGenerater htmlGen = new HtmlGenerater();
				bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
			} else {
				String web_title="";
				
				String sql="";
				ResultSet rs2 = null;
				if(content_type.equals("2")){
					sql = "select * from web_titleinfo where web_account=? and bar_id=?";
					rs2=db.getResultSet(sql, web_account, bar_id);
				}else if(content_type.equals("3")){
					sql = "select * from web_imageinfo where  web_account=? and bar_id=?";
					rs2=db.getResultSet(sql, web_account, bar_id);
				}
				
				rs2.last();
				int sum_rows = rs2.getRow();
				int need_page = 1;
				int sum_page=0;
				// 分页、文章页和xml都生成成功才返回true
				boolean pagesOk = true;
				// 没有记录时也生成一页
				if(content_type.equals("3")){
					sum_page=(sum_rows-1)/(page_size*row_size)+1;
				}else{
					sum_page=(sum_rows-1)/page_size+1;
				}
				for(int i=0;i<sum_page;i++){
					web_title = webInfo.getWeb_name()+":" + bar_name;
					//与栏目有关的参数   bar_id  web_account   bar_name  web_title
					url = cms_url+web_account+"/template/" + web_template_id + ".jsp?"
							+ "bar_id=" + bar_id + "&web_account="
							+ web_account + "&bar_name=" + bar_name + "&web_title="
							+ web_title+"&need_page="+need_page+"&sum_page="+sum_page+"&page_size="+page_size+"&row_size="+row_size;
					subDir = "/bar" + bar_id+"_"+need_page;
					htmlName = "index.html";
					//生成栏目分页静态HTML
					HtmlGenerater htmlGen = new HtmlGenerater();

					// Each page is attempted even after an earlier failure.
					pagesOk = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName) && pagesOk;
					need_page+=1;
				}
				url="";
				subDir="";
				String 	xmlfilename = "bar"+bar_id+".xml";
				//生成栏目静态xml
				XmlGenerater xmlGen = new XmlGenerater();
				// True only when every list page and the XML file succeed.
				bln = xmlGen.geneXmlFile(web_account,bar_id, url, xmlfilename) && pagesOk;
			}
		}catch (Exception e) {
			log.error("Error while generate Static Html File", e);
			bln = false;
		}

		return bln;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * 栏目页html生成的方法
	 * @param web_account
	 * @param bar_id
	 * @param contentId
	 * @return
	 */
	public boolean geneBarByContentIdHtml(String web_account, String bar_id, String contentId, String contentTitle){
		boolean bln = false;
		try{
			DBOperation db=new DBOperation();
			ResultSet rs = null;
			rs = db.getResultSet("select * from bar_menu where id=?", bar_id);
			int page_size=1;//每页条数
			int row_size=1;//每页里面的几栏
			String bar_name = "";
			String menu_type = "";
			String content_type = "";
			String web_template_id = "";
			String web_template_id2 = "";
			// As in the two-argument geneBarHtml, these fallbacks apply only when bar_menu has no
			// row for bar_id.
			page_size=20;
			row_size=1;
			if(rs.next()){
				bar_name = rs.getString("name");
				menu_type = rs.getString("menu_type");
				content_type = rs.getString("content_type");
				web_template_id = rs.getString("web_template_id");
				web_template_id2 = rs.getString("web_template_id2");
				//栏目分页数 和分栏文章的栏目数
				page_size = rs.getInt("page_size");
				row_size = rs.getInt("row_size");
			}
			
			WebConfig webConfig = new WebConfig();
			WebInfo webInfo=webConfig.getWebInfo(web_account);
			String cms_url = webConfig.getCms_url();
			String url = "";
			String subDir = "";//目录
			String htmlName = "";//文件名
			//非标题、图片栏目，不分页
			if (!content_type.equals("2") && !content_type.equals("3")) {
				String web_title = webInfo.getWeb_name()+":" + bar_name;
				url = cms_url+web_account+"/template/" + web_template_id + ".jsp?"
						+ "bar_id=" + bar_id + "&web_account="
						+ web_account + "&bar_name=" + bar_name + "&web_title="
						+ web_title;
				subDir = "";
				htmlName = "";
				if(menu_type.equals("3")){
					subDir = "";
					htmlName = "index.html";
				}else{
					subDir = "/bar" + bar_id;
					htmlName = "index.html";
				}
				//生成栏目静态HTML
				HtmlGenerater htmlGen = new HtmlGenerater();
				bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
			} else {
				String web_title="";
				String sql="";
				ResultSet rs2 = null;
				if(content_type.equals("2")){
					sql = "select * from web_titleinfo where web_account=? and bar_id=?";
					rs2=db.getResultSet(sql, web_account, bar_id);
				}else if(content_type.equals("3")){
					sql = "select * from web_imageinfo where  web_account=? and bar_id=?";
					rs2=db.getResultSet(sql, web_account, bar_id);
				}
				
				rs2.last();
				int sum_rows = rs2.getRow();
				int need_page = 1;
				int sum_page=0;
				// 分页、文章页和xml都生成成功才返回true
				boolean pagesOk = true;
				// 没有记录时也生成一页
				if(content_type.equals("3")){
					sum_page=(sum_rows-1)/(page_size*row_size)+1;
				}else{
					sum_page=(sum_rows-1)/page_size+1;
				}
				// Rebuilds every list page so that page numbering and contents reflect the current
				// rows before the single article is written.
				for(int i=0;i<sum_page;i++){
					web_title = webInfo.getWeb_name()+":" + bar_name;
					//与栏目有关的参数   bar_id  web_account   bar_name  web_title
					url = cms_url+web_account+"/template/" + web_template_id + ".jsp?"
							+ "bar_id=" + bar_id + "&web_account="
							+ web_account + "&bar_name=" + bar_name + "&web_title="
							+ web_title+"&need_page="+need_page+"&sum_page="+sum_page+"&page_size="+page_size+"&row_size="+row_size;
					subDir = "/bar" + bar_id+"_"+need_page;
					htmlName = "index.html";
					//生成栏目分页静态HTML
					HtmlGenerater htmlGen = new HtmlGenerater();
					pagesOk = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName) && pagesOk;
					need_page+=1;
				}	
				//生成当前的文章的静态页面
				if(!contentId.equals("")){
					// The title comes from the caller's contentTitle rather than from the database
					// row.
					web_title = contentTitle+"("+ webInfo.getWeb_name()+":" + bar_name +")";
					url = cms_url+web_account+"/template/" + web_template_id2 + ".jsp?"
								+ "bar_id=" + bar_id + "&content_id="+contentId+"&web_account="
								+ web_account + "&bar_name=" + bar_name + "&web_title="
								+ web_title;
					subDir = "/"+bar_id;//栏目目录名称，并在栏目中建立对应目录
					htmlName = "content"+contentId+".html";//由content和文章id组成，方便区分
					//生成文章静态HTML
					HtmlGenerater htmlGen = new HtmlGenerater();
					pagesOk = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName) && pagesOk;
				}
				url="";
				subDir="";
				String 	xmlfilename = "bar"+bar_id+".xml";
				//生成栏目静态xml
				XmlGenerater xmlGen = new XmlGenerater();
				bln = xmlGen.geneXmlFile(web_account,bar_id, url, xmlfilename) && pagesOk;
			}
		}catch (Exception e) {
			log.error("Error while generate Static Html File", e);
			bln = false;
		}
		return bln;
	}
	
	
	
	/**
	 * 统一内容文件：生成内容html
	 * @param web_account
	 * @param bar_id
	 * @param contentId
	 * @param contentTitle
	 * @return
	 */
	public boolean geneContentHtml(String web_account, String bar_id, String bar_name, String templateName, String contentId, String contentTitle){
		// Uses no database access: the caller supplies the column name, template and article data.
		boolean bln = false;
		try{
			WebConfig webConfig = new WebConfig();		
			WebInfo webInfo=webConfig.getWebInfo(web_account);
			String cms_url = webConfig.getCms_url();

			String url = "";
			String subDir = "";//目录
			String htmlName = "";//文件名
			//生成当前的文章的静态页面
			String web_title = contentTitle+"("+ webInfo.getWeb_name()+":" + bar_name +")";
			// The template name is used verbatim as the JSP file name, for example
			// "bar_title_content" becomes bar_title_content.jsp.
			url = cms_url+web_account+"/template/" + templateName + ".jsp?"
						+ "bar_id=" + bar_id + "&content_id="+contentId+"&web_account="
						+ web_account + "&bar_name=" + bar_name + "&web_title="
						+ web_title;
			subDir = "/"+bar_id;//栏目目录名称，并在栏目中建立对应目录
			// Uses the same path scheme as the column methods, so this call overwrites the file
			// they write for the same article.
			htmlName = "content"+contentId+".html";//由content和文章id组成，方便区分
			//生成文章静态HTML
			HtmlGenerater htmlGen = new HtmlGenerater();
			bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);
		}catch (Exception e) {
			log.error("Error while generate Static Html File", e);
			bln = false;
		}
		return bln;
	}
	
	/**
	 * 标题内容页html生成的方法
	 * @param web_account
	 * @param bar_id
	 * @param contentId
	 * @return
	 */
	public boolean geneTitleContentHtml(String web_account, String bar_id, String bar_name, String contentId, String contentTitle){
		boolean bln = false;
		try{
			// Fixes the template to bar_title_content for title articles.
			bln = this.geneContentHtml(web_account, bar_id, bar_name, "bar_title_content", contentId, contentTitle);
		}catch (Exception e) {
			log.error("Error while generate Static Html File", e);
			bln = false;
		}
		return bln;
	}
	
	
	
	/**
	 * 图片内容页html生成的方法
	 * @param web_account
	 * @param bar_id
	 * @param contentId
	 * @return
	 */
	public boolean geneImageContentHtml(String web_account, String bar_id, String bar_name, String contentId, String contentTitle){
		boolean bln = false;
		try{
			// Fixes the template to bar_image_content for image articles.
			bln = this.geneContentHtml(web_account, bar_id, bar_name, "bar_image_content", contentId, contentTitle);

		}catch (Exception e) {
			log.error("Error while generate Static Html File", e);
			bln = false;
		}
		return bln;
	}
	

	/**
	 * 生成栏目静态文件
	 * @param web_account
	 * @param bar_id 栏目id
	 * @return
	 */
	public boolean geneBarContentHtml(String web_account, String bar_id, String bar_name){
		boolean bln = false;

		
		try{

			WebConfig webConfig = new WebConfig();
			WebInfo webInfo=webConfig.getWebInfo(web_account);
			String cms_url = webConfig.getCms_url();

			// Always uses the bar_content template rather than the column's own web_template_id.
			String templateName = "bar_content";
			/**
			 * 与栏目有关的参数   
			 * bar_id  web_account  bar_name  web_title
			 */
			String web_title = webInfo.getWeb_name()+":" + bar_name;
			String url = cms_url+web_account+"/template/" + templateName + ".jsp?"
					+"bar_id="+bar_id+"&web_account="
					+web_account+"&bar_name="+bar_name+"&web_title="
					+web_title;
			String subDir = "";//目录
			String htmlName = "";//文件名
			// Targets the same bar<id>/index.html that the unpaged branch of geneBarHtml writes.
			subDir = "/bar" + bar_id;
			htmlName = "index.html";
			//生成栏目静态HTML
			HtmlGenerater htmlGen = new HtmlGenerater();
			bln = htmlGen.geneHtmlFile(web_account,url, subDir, htmlName);

		}catch (Exception e) {
			log.error("Error while generate Static Html File", e);
			bln = false;
		}
		
		return bln;
		
	}
	
	
	/**
	 * 静态化所有的栏目页以及其所对应的内容页（因为是用jsp动态读取的内容，需要用jsp读取后保存成html的方式实现生成静态）
	 * @param web_account
	 * @return
	 */
	public boolean geneAllBarHtml(String web_account){
		boolean bln = false;
		try{
			DBOperation db=new DBOperation();
			String sql = "select * from bar_menu where web_account=?";
			ResultSet rs = null;
			int page_size=1;//每页条数
			int row_size=1;//每页里面的几栏
			String bar_name = "";
			String menu_type = "";
			String content_type = "";
			String web_template_id = "";
			String web_template_id2 = "";
			String bar_id="";
			// Visits every column of the account in result order and passes each row's settings
			// straight into the nine-argument geneBarHtml, so no second bar_menu lookup is needed.
			rs = db.getResultSet(sql, web_account);
			while(rs.next()){
				page_size = rs.getInt("page_size");
				row_size = rs.getInt("row_size");
				bar_id = rs.getString("id");
				bar_name = rs.getString("name");
				
				//获取类型
				menu_type=rs.getString("menu_type");
				
				//获得栏目内容类型,用于确定栏目生成的静态页面文件名
				content_type=rs.getString("content_type");
				
				//获得栏目类型模板code
				web_template_id=rs.getString("web_template_id");
				
				//获得内容类型模板code
				web_template_id2=rs.getString("web_template_id2");
				
				bln = geneBarHtml(web_account,page_size,row_size,bar_id,bar_name,menu_type,content_type,web_template_id,web_template_id2);
				// Stops at the first column that fails, so later columns are not regenerated. An
				// account with no columns returns false because bln keeps its initial value.
				if(!bln) break;//如果有一个栏目生成静态页面失败就返回
			}
		}catch (Exception e) {
			log.error("Error while generate Static Html File", e);
			bln = false;
		}
		
		return bln;
	}
	
	/**
	 * 进行一个类型的全部静态化(包括首页、栏目和对应的内容) 
	 * @param web_account
	 * @return
	 */
	public boolean geneAllHtml(String web_account){
		// Each step is on the left of && so all six run even after an earlier failure, and the
		// result is true only if every step succeeded.
		boolean bln = false;
		//首页静态化
		bln = this.geneFirstHtml(web_account);
		//rss地图
		bln = this.geneRssHtml(web_account) && bln;
		//友情链接页
		bln = this.geneLinkHtml(web_account) && bln;
		//登录页
		bln = this.geneLoginHtml(web_account) && bln;
		//注册页
		bln = this.geneMemberRegisterHtml(web_account) && bln;
		
		//栏目静态化(包括栏目下面的所有内容页面)
		bln = this.geneAllBarHtml(web_account) && bln;

		return bln;
	}

	
	/**
	 * Fetches one fixed template URL and prints the result, footer included, for manual checking;
	 * nothing is written to disk.
	 */
	public static void main(String agrs[]){
		HtmlGenerater hg = new HtmlGenerater();
		// The non-ASCII query text in this URL is percent-encoded inside getHtmlCode before the
		// request is sent.
		String html = hg.getHtmlCode("http://localhost:8080/test/template/86.jsp?bar_id=3&content_id=291&web_account=test&bar_name=标题栏目&web_title=动易短信通再推优惠，充值50元即可赠送独立短信通号码(测试企业:标题栏目)");
		System.out.println(html);
		
	}
}
