<% String screen = "PWSystemPIN"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
<%= formStart %><%= tokenField %>
<%= field(texts, "PWScreen.Username", "USERNAME") %>
<%= field(texts, "PWScreen.Password", "PASSWORD") %>
<%= formEnd %>
</body>
</html>
