/*
 * Hourly collection job: each run selects the web_timer_task rows due at the current hour, weekday
 * or day of month, and for each one loads its web_collection scraping rules. The rules drive
 * CollectionManager to fetch list pages, extract content URLs and then each article's title and
 * body. ContentSave stores each article in web_titleinfo and renders it to a static page unless a
 * stored title already contains it. After each collection the section's paged list pages and XML
 * file are regenerated. One static Timer, shared by runDoTask and cancelDoTask, holds the
 * schedule.
 */
package gbase.timer;

import gbase.db.DBOperation;
import gbase.html.HtmlGenerater;
import gbase.html.XmlGenerater;
import gbase.init.WebConfig;
import gbase.util.CollectionManager;
import gbase.util.ConvertSql;
import gbase.util.SeqIdGenerater;

import java.net.URLEncoder;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerCollectionDoTask extends TimerTask {
	
	/**
	 * Created when the class loads; cancelDoTask sets it to null and runDoTask then makes a new
	 * one, since a cancelled Timer accepts no more tasks.
	 */
	private static Timer timer =new Timer();
	
	/**
	 * Called on the Timer's thread once an hour; builds the due-task query from the current local
	 * time and passes it to TimerProcess.
	 */
	@Override
	public void run() {
		System.out.println("TimerCollectionDoTask run");
		
		Calendar calendar=Calendar.getInstance();
		int dayofweek=calendar.get(Calendar.DAY_OF_WEEK); 		//星期
		int dayofmonth=calendar.get(Calendar.DAY_OF_MONTH); 	//天
		int timeofhour=calendar.get(Calendar.HOUR_OF_DAY);  	//小时
		// Rows match when timer_time equals the hour (0 to 23); circle_flag=2 rows must also match
		// timer_week against DAY_OF_WEEK (1 = Sunday to 7 = Saturday) or timer_day against the day
		// of month. For example, at 14:20 on a Monday the hour is 14 and the week value is 2. The
		// highest ids come first.
		String sql="select task_name,web_collection_id,web_account from web_timer_task where (circle_flag=1 and timer_time='"+timeofhour+"') " +
				"or (circle_flag=2 and timer_week='"+dayofweek+"' and timer_time='"+timeofhour+"') " +
				" or (circle_flag=2 and timer_day='"+dayofmonth+"' and timer_time='"+timeofhour+"') " +
				" order by id desc ";
		
		// Sets JVM-wide connect and read timeouts of 120000 ms (two minutes) for the JDK's URL
		// connections, on every run before any fetching.
		String timeout = "120000"; 
		System.setProperty("sun.net.client.defaultConnectTimeout",timeout); 
		System.setProperty("sun.net.client.defaultReadTimeout", timeout); 
		
		TimerProcess(sql);
	}
	
	//启动定时器任务
	public void TimerProcess(String sql){
		System.out.println("TimerCollectionDoTask TimerProcess");
		// Each due row names one collection and its account. SumCollectionProcess catches its own
		// errors, so one failing collection does not stop the loop, but a failure of this query
		// ends the run with only a printed stack trace.
		DBOperation dbop=new DBOperation();
		try {
			ResultSet rset=dbop.getResultSet(sql);
			while(rset.next()){
				String task_name=rset.getString("task_name");
				System.out.println("task_name:"+task_name);
				
				String web_collection_id=rset.getString("web_collection_id");
				SumCollectionProcess(rset.getString("web_account"), web_collection_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the rule row matching both id and account, scrapes its list page or pages, then
	 * rebuilds the section's list pages and XML. Any exception, such as one from a null
	 * listpagetype, is printed and ends work on this collection.
	 */
	public void SumCollectionProcess(String web_account,String id){
		System.out.println("TimerCollectionDoTask SumCollectionProcess");
		DBOperation dbop=new DBOperation();
		try {
			ResultSet srset=dbop.getResultSet("select * from web_collection where id="+id+" and web_account='"+web_account+"'");
			while(srset.next()){
				String bar_id=srset.getString("bar_id");							
				String listurl=srset.getString("listurl");
				String web_encoding=srset.getString("web_encoding");
				
				String listpagetype=srset.getString("listpagetype");
				String listpage_url=srset.getString("listpage_url");
				
				String list_start_str=srset.getString("list_start_str");						//列表匹配区块开始
				String list_end_str=srset.getString("list_end_str");
				String href_start_str=srset.getString("href_start_str");							//列表超链接匹配字段开始	
				String href_end_str=srset.getString("href_end_str");
				String hreftype=srset.getString("hreftype");
				String rehrefurlstr=srset.getString("rehrefurlstr");
				String title_start_str=srset.getString("title_start_str");
				String title_end_str=srset.getString("title_end_str");
				
				String content_start_str=srset.getString("content_start_str");
				String content_end_str=srset.getString("content_end_str");
				String content_page_type=srset.getString("content_page_type");
				
				String next_page_start_str=srset.getString("next_page_start_str");
				String next_page_end_str=srset.getString("next_page_end_str");
				String page_start_str=srset.getString("page_start_str");
				String page_end_str=srset.getString("page_end_str");
				String page_url_start_str=srset.getString("page_url_start_str");
				String page_url_end_str=srset.getString("page_url_end_str");
				// Type "0" scrapes the single listurl; type "3" reads several list URLs from
				// listpage_url.
				if(listpagetype.equals("0")){
					EveryListCollectionProcess(listurl,web_encoding, list_start_str, list_end_str, href_start_str, href_end_str, hreftype, rehrefurlstr, title_start_str, title_end_str, content_start_str, content_end_str, content_page_type, 
						next_page_start_str, next_page_end_str, page_start_str, page_end_str, page_url_start_str, page_url_end_str,bar_id,web_account);
				}
				else if(listpagetype.equals("1")){
					
				}
				else if(listpagetype.equals("2")){
					
				}
				else if(listpagetype.equals("3")){
					// Entries are split only on CRLF, trimmed, and skipped when blank: "a\r\n\r\n
					// b" yields "a" and "b".
					String ListpageUrlS[]=listpage_url.split("\r\n");
					for(int i=0;i<ListpageUrlS.length;i++){
						String everylistpage=ListpageUrlS[i].trim();
						if(!everylistpage.equals("")){
							EveryListCollectionProcess(everylistpage,web_encoding, list_start_str, list_end_str, href_start_str, href_end_str, hreftype, rehrefurlstr, title_start_str, title_end_str, content_start_str, content_end_str, content_page_type, 
									next_page_start_str, next_page_end_str, page_start_str, page_end_str, page_url_start_str, page_url_end_str,bar_id,web_account);
						}
					}
				}
				
				// Runs after the type branches for every rule row, so the section pages are
				// rebuilt even when nothing new was saved.
				geneListHtml(web_account,bar_id);		//生成栏目的静态页面
				geneListXml(web_account,bar_id);		//生成栏目的XMl文件
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Scrapes one list page: the list block and link markers yield the content URLs, and each URL
	 * is fetched with the title, body and paging markers, then saved under bar_id. There is no try
	 * block here, so an exception thrown inside propagates to SumCollectionProcess and stops the
	 * remaining URLs and list pages.
	 */
	public void EveryListCollectionProcess(String ListPageurl, String web_encoding, 
			String list_start_str, String list_end_str,
			String href_start_str, String href_end_str, String hreftype,String rehrefurlstr,
			String title_start_str, String title_end_str,
			String content_start_str, String content_end_str,String content_page_type,
			String next_page_start_str, String next_page_end_str,			//下一分页开始标志，分页结束标志
			String page_start_str, String page_end_str,						//页码开始标志，页码结束标志
			String page_url_start_str, String page_url_end_str,				//页码URL开始标志，页码URL结束截止标志
			String bar_id,String web_account){
		System.out.println("TimerCollectionDoTask EveryListCollectionProcess");
		CollectionManager CMGR = new CollectionManager();
		String ContentUrlS [] = CMGR.getListContent_ContentUrlS(ListPageurl,web_encoding, list_start_str, list_end_str, href_start_str, href_end_str, hreftype, rehrefurlstr);
		
		// A null URL array means nothing is saved; null or empty entries inside it are skipped.
		if(ContentUrlS != null){
			for(int i=0; i<ContentUrlS.length;i++){		
				
				if(ContentUrlS[i] != null && !ContentUrlS[i].equals("")){
					System.out.println("TimerCollectionDoTask EveryListCollectionProcess ContentUrlS[i]:"+ContentUrlS[i]);
					String Contentinfo[]=CMGR.getContentInfo(ContentUrlS[i], web_encoding, title_start_str, title_end_str, content_start_str, content_end_str, content_page_type, 
							next_page_start_str, next_page_end_str, page_start_str, page_end_str, page_url_start_str, page_url_end_str);
					// Index 0 of the fetched array is passed as the title and index 1 as the
					// content.
					ContentSave(Contentinfo[0], Contentinfo[1], bar_id,web_account);
				}					
			}			
		}
	}
	
	//生成栏目的静态页面
	public void geneListHtml(String web_account,String bar_id){
		// Renders every page of a section's list by requesting the list template JSP from the
		// publishing system and saving the output as static HTML. If several bar_menu rows match,
		// the last one wins; if none match, page_size 20 and row_size 1 stay as defaults and
		// content_type stays empty.
		DBOperation dbop=new DBOperation();
		try{
			ResultSet rset_bar=dbop.getResultSet("select * from bar_menu where id="+bar_id+" and web_account='"+web_account+"'");
			String bar_name="";			
			String content_type="";
			String web_template_id="";
			String web_template_id2="";
			int page_size=20;
			int row_size=1;
			
			while(rset_bar.next()){
				bar_name=rset_bar.getString("name");
				content_type=rset_bar.getString("content_type");
				web_template_id=rset_bar.getString("web_template_id");
				web_template_id2=rset_bar.getString("web_template_id2");
				page_size=rset_bar.getInt("page_size");
				row_size=rset_bar.getInt("row_size");
			}
			WebConfig webconfig=new WebConfig();
			String web_name=webconfig.getWebInfo(web_account).getWeb_name();		//网站名称
			String cms_url=webconfig.getCms_url();		//得到发布系统的地址链接
			String web_title=web_name+":"+bar_name;
			String sql="";
			// A content_type of "2" counts web_titleinfo rows and "3" counts web_imageinfo rows;
			// any other value leaves sql empty.
			if(content_type.equals("2")){
				sql="select * from web_titleinfo where bar_id="+bar_id+" and web_account='"+web_account+"'";
			}
			else if(content_type.equals("3")){
				sql="select * from web_imageinfo where bar_id="+bar_id+" and web_account='"+web_account+"'";
			}
			
			ResultSet rset_list=dbop.getResultSet(sql);
			// Calling last() and then getRow() gives the row count and needs a scrollable
			// ResultSet; with no rows, getRow() returns 0.
			rset_list.last();
			int rs_rowCount=rset_list.getRow();
			int need_page=1;
			int sum_page=1;
			if(content_type.equals("3")) {
				// Image sections hold page_size*row_size items per page: 25 images with page_size
				// 4 and row_size 3 give (25-1)/12+1 = 3 pages.
				sum_page=(rs_rowCount-1)/(page_size*row_size)+1;
			}
			else {
				// Ceiling division: 45 titles at 20 per page give 44/20+1 = 3 pages, and 0 rows
				// give -1/20+1 = 1, so an empty section still gets one page. A page_size of 0
				// throws ArithmeticException, which the catch below prints.
				sum_page=(rs_rowCount-1)/page_size+1;
			}
			for(int i=0;i<sum_page;i++) {		
				String htmlUrl=cms_url+web_account+"/template/"+web_template_id+".jsp?bar_id="+bar_id+"&web_account="+web_account+"&bar_name="+bar_name+"&web_title="+web_title+"&need_page="+need_page+"&sum_page="+sum_page+"&page_size="+page_size+"&row_size="+row_size;
				// need_page starts at 1, so page n of bar 7 goes to directory /bar7_n as
				// index.html.
				String htmldir="/bar"+bar_id+"_"+need_page;
				
				boolean ss=new HtmlGenerater().geneHtmlFile(web_account,htmlUrl,htmldir,"index.html");		
				need_page++;
				// Stops at the first page that fails to generate, leaving later pages unwritten.
				if(!ss) break;
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	//生成栏目的XMl文件
	public void geneListXml(String web_account,String bar_id){
		try{
			// Passes an empty directory and the file name bar{bar_id}.xml, such as bar7.xml;
			// failures are only printed.
			String htmldir="";
			String filename="bar"+bar_id+".xml";
			
			new XmlGenerater().geneXmlFile(web_account,bar_id,htmldir,filename);			
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	//保存内容
	public void ContentSave(String title,String content,String bar_id,String web_account){
		// Stores one scraped article and renders its page; a null title throws at trim and is only
		// printed.
		DBOperation dbop=new DBOperation();
		try {
			String trim_title=title.trim();
			ConvertSql cvsql=new ConvertSql();
			String trim_title_Convertif=cvsql.convertSqlValue(trim_title);
			// The LIKE '%title%' check for the same account skips the article when any stored
			// title contains the new one: a new "News" is dropped when "Daily News" exists.
			ResultSet rset_num=dbop.getResultSet("select count(*) as count from web_titleinfo where title like '%"+trim_title_Convertif+"%' and web_account='"+web_account+"'");
			int rset_num_count=0;
			if(rset_num.next()) {
				rset_num_count=rset_num.getInt("count");
			}
			if(rset_num_count<=0) {
				SeqIdGenerater seq=new SeqIdGenerater();
				// The same sequence id serves as the row id, the content_id query parameter and
				// the file name.
				int seqid=seq.generatorKey("web_titleinfo");
				String create_date=new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());			
				String content_Convertif=cvsql.convertSqlValue(content);
								
				int dbopflag=dbop.executeSql("insert into web_titleinfo(id,title,title_desc,bar_id,special_id,content,create_date,web_account,user_account) " +
						"values("+seqid+",'"+trim_title_Convertif+"','',"+bar_id+",0,'"+content_Convertif+"','"+create_date+"','"+web_account+"','')");				
				
				// The page is rendered only when the insert reports at least one affected row.
				if(dbopflag>0){			
					//得到对应的栏目信息					
					ResultSet rset_bar=dbop.getResultSet("select name,web_template_id2 from bar_menu where id="+bar_id+" and web_account='"+web_account+"'");
					String bar_name="";					
					String web_template_id2="";
					if(rset_bar.next()){
						bar_name=rset_bar.getString("name");
						web_template_id2=rset_bar.getString("web_template_id2");
					}
					
					//生成内容编辑的静态页面
					WebConfig webconfig=new WebConfig();
					String web_name=webconfig.getWebInfo(web_account).getWeb_name();		//网站名称
					String cms_url=webconfig.getCms_url();		//得到发布系统的地址链接
					String web_title=trim_title+" "+"("+web_name+":"+bar_name+")";
					// The page title is the raw trimmed title followed by (site:section),
					// URL-encoded as UTF-8 because it goes into the query string.
					String newwebtitle=URLEncoder.encode(web_title, "UTF-8");
					String htmlUrl=cms_url+web_account+"/template/"+web_template_id2+".jsp?bar_id="+bar_id+"&content_id="+seqid+"&web_account="+web_account+"&bar_name="+bar_name+"&web_title="+newwebtitle;
					// Saved as /{bar_id}/content{seqid}.html, for example /7/content1024.html.
					String htmldir="/"+bar_id;
					String filename="content"+seqid+".html";
					new HtmlGenerater().geneHtmlFile(web_account,htmlUrl,htmldir,filename);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Schedules a new task at a fixed rate, starting now and repeating every 3,600,000 ms (one
	 * hour). Each call adds another task to the shared Timer, so calling it twice runs the job
	 * twice per hour. Fixed-rate timing makes runs that fall behind catch up back to back.
	 */
	public static void runDoTask(){
    	//首次执行时间
		Date firsttime = new Date(System.currentTimeMillis());
    	
		//循环间隔时间
		long timetask =1000l*60l*60l;
		 
		if (timer == null) {
			timer =new Timer();
		}
		
		timer.scheduleAtFixedRate(new TimerCollectionDoTask(),firsttime,timetask);
	}
	
	//停止定时器(web应用停止时)，再次runDoTask时新建
	public static void cancelDoTask(){
		// Cancelling discards all scheduled tasks; a run already in progress still finishes.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Runs one pass immediately on the calling thread, without scheduling a Timer.
	 */
	public static void main(String args[]){			
		new TimerCollectionDoTask().run();
	}
}
