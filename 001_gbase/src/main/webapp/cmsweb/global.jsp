<%@ page import="gbase.init.WebConfig,gbase.init.WebInfo" %><%
	// 模板页公用变量：站点账号与标题取自请求参数，关键字与描述取自该站点的 WebInfo
	String web_account = request.getParameter("web_account") == null ? "" : request.getParameter("web_account");
	String web_title = request.getParameter("web_title") == null ? "" : request.getParameter("web_title");
	WebInfo globalWebInfo = WebConfig.getInstance().getWebInfo(web_account);
	String web_keywords = globalWebInfo == null ? "" : globalWebInfo.getWeb_keywords();
	String web_description = globalWebInfo == null ? "" : globalWebInfo.getWeb_description();
%>
