<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="java.util.*,webwork.util.ServletValueStack" %>
<%
	// 动作的错误：字段错误与一般错误
	ServletValueStack stack = ServletValueStack.getStack(request);
	Map errors = stack.isEmpty() ? null : (Map) stack.findValue("errors");
	Collection errorMessages = stack.isEmpty() ? null : (Collection) stack.findValue("errorMessages");
%>
<html><head><title>登录</title></head><body>
<h2>登录论坛</h2>
<% if (errorMessages != null) for (Iterator i = errorMessages.iterator(); i.hasNext();) { %><p class="error"><%= i.next() %></p><% } %>
<% if (errors != null) for (Iterator i = errors.values().iterator(); i.hasNext();) { %><p class="error"><%= i.next() %></p><% } %>
<form action="login.action" method="post">
用户名 <input type="text" name="username"><br>
密码 <input type="password" name="password"><br>
<input type="checkbox" name="autoLogin" value="true"> 自动登录<br>
<input type="submit" name="doLogin" value="登录"> <input type="submit" name="doCancel" value="取消">
</form>
</body></html>
