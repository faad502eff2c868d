/*
 * Logs each request's URL and URI to standard output. Every request whose URI does not contain
 * ".jsp" is then forwarded to "/store/sttest.jsp". Requests whose URI contains ".jsp" are not
 * forwarded and get no output from this servlet.
 */
package com.fenvovex.web;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SeoServlet extends HttpServlet {

    public static final String module = Static.class.getName();

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
      System.out.println("HTTP REQUEST " + req.getRequestURL());
      System.out.println("HTTP REQUEST " + req.getRequestURI());

      if (req.getRequestURI().indexOf(".jsp")==-1) {
          ServletContext ctx = getServletConfig().getServletContext();
          RequestDispatcher rd = ctx.getRequestDispatcher("/store/sttest.jsp");
          rd.forward(req, res);

      }

  }

}
