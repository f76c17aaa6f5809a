<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,id.co.zenlabex.service.mwtemp.TempTable" %>
<%! String v(Object o) { return o == null ? "" : String.valueOf(o); } %>
<html>
<head><title>PLN token requests</title></head>
<body>
<h2>PLN token requests</h2>
<p><a href="login.do">Menu</a></p>
<%@ include file="messages.jspf" %>
<form name="tokenRequestPln" method="post" action="tokenRequestPln.do">
  <input type="hidden" name="action" value="list"/>
  Customer <input type="text" name="tokenRequestPln_idPelanggan_filter" value="<%= v(session.getAttribute("tokenRequestPln_idPelanggan_filter")) %>"/>
  Ref no <input type="text" name="tokenRequestPln_refNo_filter" value="<%= v(session.getAttribute("tokenRequestPln_refNo_filter")) %>"/>
  Meter no <input type="text" name="tokenRequestPln_meterNo_filter" value="<%= v(session.getAttribute("tokenRequestPln_meterNo_filter")) %>"/>
  <input type="submit" value="Search"/>
</form>
<table border="1">
<tr><th>Date</th><th>Time</th><th>Meter</th><th>Ref</th><th>Customer</th><th>Token</th><th>Claimed</th><th>Claim time</th><th></th><th></th></tr>
<% List<TempTable> rows = (List<TempTable>) request.getAttribute("tokenRequestPlnList");
   if (rows != null) for (TempTable t : rows) { %>
<tr><td><%= v(t.getA02()) %></td><td><%= v(t.getA01()) %></td><td><%= v(t.getA07()) %></td><td><%= v(t.getA09()) %></td><td><%= v(t.getA10()) %></td>
<td><%= v(t.getA15()) %></td><td><%= v(t.getA16()) %></td><td><%= v(t.getA17()) %></td>
<td><a href="tokenRequestPln.do?action=claim_token&amp;<%= t.getId() != null ? "tempTableId=" + t.getId() : "dlogId=" + v(t.getA33()) %>">claim</a></td>
<td><a href="tokenRequestPln.do?action=get_token&amp;meterNo=<%= v(t.getA07()) %>&amp;refNo=<%= v(t.getA09()) %>&amp;idPelanggan=<%= v(t.getA10()) %>">get token</a></td></tr>
<% } %>
</table>
<%= v(request.getAttribute("focus")) %>
</body>
</html>
