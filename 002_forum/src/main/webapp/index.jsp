<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html><head><title>论坛</title></head><body><p>论坛首页</p><p><a href="login!default.action">登录</a></p></body></html>
