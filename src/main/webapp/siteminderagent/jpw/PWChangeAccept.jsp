<% String screen = "PWChangeAccept"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
<%= continueLink %>
</body>
</html>
