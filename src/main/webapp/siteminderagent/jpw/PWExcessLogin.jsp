<% String screen = "PWExcessLogin"; %>
<%@ include file="/WEB-INF/PWScreen.jspf" %>
</body>
</html>
