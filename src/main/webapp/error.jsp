<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Error</title></head>
<body>
<p class="error"><%= session.getAttribute("userError") == null ? "" : session.getAttribute("userError") %></p>
<p><a href="login.do">Menu</a></p>
</body>
</html>
