<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="form.jspf" %>
<html>
<head><title>Reconciliation - Konven monthly</title></head>
<body>
<h2>Reconciliation - Konven monthly</h2>
<p><a href="login.do">Menu</a></p>
<%@ include file="messages.jspf" %>
<%-- dates are dd/MM/yyyy; step and step2 are recon processes, rekonAction.. recon actions whose FTP or print rows name the files --%>
<p><a href="rekonKonven.do">Daily</a></p>
<%= form("rekonKonven.do", "generateMonthly", "startDate", "endDate", "rekonAction", "rekonAction2") %>
<%= form("rekonKonven.do", "download", "folder", "file") %>
</body>
</html>
