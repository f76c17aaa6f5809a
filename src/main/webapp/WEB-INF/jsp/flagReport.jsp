<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,id.co.zenlabex.btn.rekon.domain.TempStorage" %>
<html>
<head><title>Flag report</title></head>
<body>
<h2>Flag report</h2>
<p><a href="login.do">Menu</a></p>
<%@ include file="messages.jspf" %>
<p><%= request.getAttribute("notes") == null ? "" : request.getAttribute("notes") %> <%= request.getAttribute("deletionNote") == null ? "" : request.getAttribute("deletionNote") %></p>
<form name="flagReport" method="post" action="flagReport.do">
  <input type="hidden" name="action" value="generate_report"/>
  <input type="hidden" name="notes" value="<%= request.getAttribute("notes") == null ? "" : request.getAttribute("notes") %>"/>
  <input type="hidden" name="deletionNote" value="<%= request.getAttribute("deletionNote") == null ? "" : request.getAttribute("deletionNote") %>"/>
  Period <input type="text" name="periode_start_filter"/> - <input type="text" name="periode_end_filter"/> (dd/MM/yyyy)
  Flag <select name="flag_filter"><option value=""></option>
<% List<Integer> flags = (List<Integer>) request.getAttribute("flagList");
   if (flags != null) for (Integer flag : flags) { %><option value="<%= flag %>"><%= flag %></option><% } %>
  </select>
  Type <select name="reportType"><option>PDF</option><option>XLS</option><option>CSV</option></select>
  <input type="submit" value="Generate"/>
</form>
<table border="1">
<tr><th>Report</th><th>Size</th><th>Made</th><th>Deleted after</th></tr>
<% List<TempStorage> reports = (List<TempStorage>) request.getAttribute("tempStorageList");
   if (reports != null) for (TempStorage t : reports) { %>
<tr><td><a href="flagReport.do?action=download_file&amp;tempStorageFolder=<%= t.getFolder() %>&amp;tempStorageName=<%= t.getName() %>"><%= t.getName() %></a></td>
<td><%= t.getDataLength() %></td><td><%= t.getTimestamp() %></td><td><%= t.getDeletionDate() %></td></tr>
<% } %>
</table>
<%= request.getAttribute("focus") == null ? "" : request.getAttribute("focus") %>
</body>
</html>
