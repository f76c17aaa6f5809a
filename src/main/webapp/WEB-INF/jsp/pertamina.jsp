<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %>
<%@ include file="form.jspf" %>
<html>
<head><title>Reconciliation - Pertamina</title></head>
<body>
<h2>Reconciliation - Pertamina</h2>
<p><a href="login.do">Menu</a></p>
<table border="1">
<tr><th>Account</th></tr>
<% List<String> accounts = (List<String>) request.getAttribute("accList");
   if (accounts != null) for (String account : accounts) { %>
<tr><td><%= account %></td></tr>
<% } %>
</table>
<%-- startDate (dd/MM/yyyy) is also the end and file date; rek is the account; step the recon process --%>
<%= form("pertamina.do", "generate", "rek", "step", "startDate", "fileName", "folder") %>
<%= form("pertamina.do", "viewRekonInfo", "rek", "chanel", "startDate", "fileName", "folder", "downloadedDir", "uploadedDir") %>
<%= form("pertamina.do", "upload", "rek", "step", "startDate", "fileName") %>
<%= form("pertamina.do", "download", "folder", "file") %>
</body>
</html>
