<%@ page session="true" %><%
    // The start page: the menu once logged in, else the login page.
    if (session.getAttribute("sessionInfo") != null) {
        response.sendRedirect(request.getContextPath() + "/menu.jsp");
    } else {
        response.sendRedirect(request.getContextPath() + "/login.jsp");
    }
%>
