<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,id.co.zenlabex.btn.rekon.domain.Channel" %>
<%@ include file="form.jspf" %>
<html>
<head><title>Reconciliation</title></head>
<body>
<h2>Reconciliation</h2>
<p><a href="login.do">Menu</a> | <a href="rekon.do?action=list_depag">Depag</a></p>
<table border="1">
<tr><th>Channel</th><th>Name</th></tr>
<% List<Channel> channels = (List<Channel>) request.getAttribute("channels");
   if (channels != null) for (Channel channel : channels) { %>
<tr><td><%= channel.getChannelId() %></td><td><%= channel.getName() %></td></tr>
<% } %>
</table>
<%@ include file="rekonForms.jspf" %>
</body>
</html>
