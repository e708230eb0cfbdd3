<% String screen = "PWExpiredLogin"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
<%= formStart %>
<%= field(texts, "PWScreen.Username", "USERNAME") %>
<%= field(texts, "PWScreen.Password", "PASSWORD") %>
<%= formEnd %>
</body>
</html>
