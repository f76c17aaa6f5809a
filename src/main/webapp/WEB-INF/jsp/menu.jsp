<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Bank reconciliation</title></head>
<body>
<h2>Bank reconciliation</h2>
<p>Signed in as <%= session.getAttribute("login.user") %></p>
<%= session.getAttribute("myMenu") %>
</body>
</html>
