<%@ page session="true" %><%
    // Ends the operator's session (SessionInfo is dropped with it) and goes back to the login page.
    session.invalidate();
    response.sendRedirect(request.getContextPath() + "/login.jsp");
%>
