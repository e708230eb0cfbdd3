<%-- The servlet's error page: shows its message ERRORMSG. An error page, so that a forwarded PUT shows too. --%>
<%@ page isErrorPage="true" %>
<% String screen = "PSWDChangeError"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
<p><%= escape(request.getAttribute("ERRORMSG")) %></p>
</body>
</html>
