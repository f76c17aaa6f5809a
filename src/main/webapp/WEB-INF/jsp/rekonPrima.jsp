<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="form.jspf" %>
<html>
<head><title>Reconciliation - PRIMA</title></head>
<body>
<h2>Reconciliation - PRIMA</h2>
<p><a href="login.do">Menu</a></p>
<%@ include file="messages.jspf" %>
<%-- dates are dd/MM/yyyy; step and step2 are recon processes, rekonAction.. recon actions whose FTP or print rows name the files --%>
<%= form("rekonPrima.do", "downloadPrima", "step", "fileDate", "rekonAction") %>
<%= form("rekonPrima.do", "downloadKonven", "step", "step2", "fileDate") %>
<%= form("rekonPrima.do", "rekonPrima", "step", "step2", "fileDate", "rekonAction2", "rekonAction3") %>
<%= form("rekonPrima.do", "viewRekonInfo", "fileDate", "rekonAction", "rekonAction2", "rekonAction3") %>
<%= form("rekonPrima.do", "view", "fileDate", "folder") %>
<%= form("rekonPrima.do", "download", "folder", "file") %>
</body>
</html>
