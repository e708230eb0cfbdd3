<% String screen = "PWAccountDisabled"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
</body>
</html>
