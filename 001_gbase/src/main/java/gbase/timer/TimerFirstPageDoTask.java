/*
 * Hourly job that, only during the 7 o'clock hour, regenerates the home page of every site listed
 * in web_info through HtmlGenerater.geneFirstHtml. A static Timer, created at class load and
 * replaced after cancelDoTask, holds the schedule.
 */
package gbase.timer;

import gbase.db.DBOperation;
import gbase.html.HtmlGenerater;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerFirstPageDoTask extends TimerTask {

	private static Timer timer =new Timer();

	@Override
	public void run() {
		System.out.println("TimerFirstPageDoTask run");

		Calendar calendar=Calendar.getInstance();
		int timeofhour=calendar.get(Calendar.HOUR_OF_DAY);  	//小时

		String timeout = "120000"; 
		System.setProperty("sun.net.client.defaultConnectTimeout",timeout); 
		System.setProperty("sun.net.client.defaultReadTimeout", timeout); 

		// With runs an hour apart, only the run that lands between 07:00 and 07:59 does the work,
		// so each home page is normally rebuilt once a day. The timeouts above are still set on
		// every run.
		if(timeofhour>=7 && timeofhour<8) {
			TimerProcess();
		}
	}

	//启动定时器任务
	public void TimerProcess(){
		System.out.println("TimerFirstPageDoTask TimerProcess");
		DBOperation dbop=new DBOperation();

		try {
			// Sites are processed in ascending web_id order; only a failure of this query or of
			// reading its rows aborts the whole pass.
			ResultSet rset=dbop.getResultSet("select web_account from web_info order by web_id asc ");
			while(rset.next()){
				String web_account=rset.getString("web_account");
				HtmlGenerater htmlgene=new HtmlGenerater();
				// 一个网站生成失败时接着生成其余的网站
				try {
					htmlgene.geneFirstHtml(web_account);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same hourly fixed-rate schedule as the collection job, on its own Timer; each call
	 * adds another task.
	 */
	public static void runDoTask(){
    	//首次执行时间
		Date firsttime = new Date(System.currentTimeMillis());
    	
		//循环间隔时间
		long timetask =1000l*60l*60l;
		 
		if (timer == null) {
			timer =new Timer();
		}		
		timer.scheduleAtFixedRate(new TimerFirstPageDoTask(),firsttime,timetask);
	}
	
	//停止定时器(web应用停止时)，再次runDoTask时新建
	public static void cancelDoTask(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	public static void main(String args[]){			
		new TimerFirstPageDoTask().run();
	}
}
