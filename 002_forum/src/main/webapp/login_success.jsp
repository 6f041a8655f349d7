<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>登录成功</title></head><body>
<p>登录成功，用户ID：<%= ((com.cytaza.base.AuthToken) session.getAttribute("jive.authToken")).getUserID() %></p>
<p><a href="logout.action">退出</a></p>
</body></html>
