<%-- The servlet's error page: shows its message ERRORMSG. An error page, so that a forwarded PUT shows too. --%>
<%@ page isErrorPage="true" contentType="text/html; charset=UTF-8" %>
<%!
    // Escapes the five characters that PSWDChangeServlet.escapeHtml replaces
    private static String escape(Object value) {
        return value == null ? "" : value.toString().replace("&", "&amp;").replace("\"", "&quot;")
            .replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
    }
%>
<html>
<body>
<p><%= escape(request.getAttribute("ERRORMSG")) %></p>
</body>
</html>
