<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="form.jspf" %>
<html>
<head><title>Reconciliation - Konven</title></head>
<body>
<h2>Reconciliation - Konven</h2>
<p><a href="login.do">Menu</a></p>
<%@ include file="messages.jspf" %>
<%-- dates are dd/MM/yyyy; step and step2 are recon processes, rekonAction.. recon actions whose FTP or print rows name the files --%>
<p><a href="rekonKonven.do?action=list_monthly">Monthly</a></p>
<%= form("rekonKonven.do", "downloadDepag", "step", "fileDate", "rekonAction") %>
<%= form("rekonKonven.do", "downloadKonven", "step", "step2", "fileDate", "rekonAction") %>
<%= form("rekonKonven.do", "rekonSyariah", "step", "step2", "fileDate", "rekonAction") %>
<%= form("rekonKonven.do", "viewRekonInfo", "fileDate", "rekonAction", "rekonAction2", "rekonAction3") %>
<%= form("rekonKonven.do", "view", "fileDate", "folder") %>
<%= form("rekonKonven.do", "download", "folder", "file") %>
</body>
</html>
