<% String screen = "PWPINAccept"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
<%= continueLink %>
</body>
</html>
