<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="form.jspf" %>
<html>
<head><title>Reconciliation - Depag</title></head>
<body>
<h2>Reconciliation - Depag</h2>
<p><a href="login.do">Menu</a></p>
<%@ include file="messages.jspf" %>
<%-- dates are dd/MM/yyyy; step and step2 are recon processes, rekonAction.. recon actions whose FTP or print rows name the files --%>
<%= form("rekonDepag.do", "downloadDepag", "step", "fileDate", "rekonAction") %>
<%= form("rekonDepag.do", "downloadSyariah", "step", "fileDate", "rekonAction") %>
<%= form("rekonDepag.do", "rekonSyariah", "step", "step2", "fileDate", "rekonAction") %>
<%= form("rekonDepag.do", "viewRekonInfo", "fileDate", "rekonAction", "rekonAction2", "rekonAction3") %>
<%= form("rekonDepag.do", "view", "fileDate", "folder") %>
<%= form("rekonDepag.do", "download", "folder", "file") %>
</body>
</html>
