<% String screen = "PWAccountInactive"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
</body>
</html>
