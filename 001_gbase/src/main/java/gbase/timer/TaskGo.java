/*
 * Servlet whose init starts the hourly collection and home-page timers, and whose destroy cancels
 * both when the web application stops.
 */
package gbase.timer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class TaskGo extends HttpServlet{
	public void init() throws ServletException {
		System.out.println("定时器");

		TimerCollectionDoTask.runDoTask();		//定时采集内容开始执行
		TimerFirstPageDoTask.runDoTask();		//定时生成首页静态页面开始执行
	}

	public void destroy() {
		TimerCollectionDoTask.cancelDoTask();		//web应用停止时停止定时器
		TimerFirstPageDoTask.cancelDoTask();
	}
}
