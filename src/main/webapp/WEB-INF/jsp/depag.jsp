<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="form.jspf" %>
<html>
<head><title>Reconciliation - Depag</title></head>
<body>
<h2>Reconciliation - Depag</h2>
<p><a href="login.do">Menu</a> | <a href="rekon.do">Channels</a></p>
<%@ include file="rekonForms.jspf" %>
</body>
</html>
