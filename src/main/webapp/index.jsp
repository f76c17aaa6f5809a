<%-- start page: the menu --%>
<% response.sendRedirect("login.do"); %>
