<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" session="false" %>
<html><head><title>已退出</title></head><body><p>已退出。</p><p><a href="login!default.action">登录</a></p></body></html>
