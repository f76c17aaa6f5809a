<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Bank reconciliation - sign in</title></head>
<body>
<h2>Bank reconciliation</h2>
<% if (request.getParameter("error") != null) { %><p class="error">Wrong user or password.</p><% } %>
<form method="post" action="j_security_check">
  User <input type="text" name="j_username"/>
  Password <input type="password" name="j_password"/>
  <input type="submit" value="Sign in"/>
</form>
</body>
</html>
