<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="java.util.*,webwork.util.ServletValueStack" %>
<html><head><title>出错</title></head><body>
<% Collection errorMessages = (Collection) ServletValueStack.getStack(request).findValue("errorMessages");
   if (errorMessages != null) for (Iterator i = errorMessages.iterator(); i.hasNext();) { %><p class="error"><%= i.next() %></p><% } %>
</body></html>
