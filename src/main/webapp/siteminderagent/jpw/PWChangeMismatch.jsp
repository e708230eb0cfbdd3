<% String screen = "PWChangeMismatch"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
<%= formStart %>
<%= field(texts, "PWScreen.Username", "USERNAME") %>
<%= field(texts, "PWScreen.OldPassword", "OLDPASSWORD") %>
<%= field(texts, "PWScreen.NewPassword", "NEWPASSWORD") %>
<%= formEnd %>
</body>
</html>
