<% String screen = "PWUserPIN"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
<%= formStart %><%= tokenField %>
<%= field(texts, "PWScreen.Username", "USERNAME") %>
<%= field(texts, "PWScreen.Passcode", "OLDPASSWORD") %>
<%= field(texts, "PWScreen.NewPIN", "NEWPASSWORD") %>
<%= formEnd %>
</body>
</html>
