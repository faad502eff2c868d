/*
 * Adds response headers taken from the filter's init parameters, each parameter name becoming a
 * header name with that parameter's value, and then passes the request down the chain. init must
 * run before doFilter because doFilter reads the stored config, and destroy clears it.
 */
package com.fenvovex.util;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResponseHeaderFilter implements Filter
{
	FilterConfig fc;
	
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		HttpServletResponse response = (HttpServletResponse) res;
		HttpServletRequest  request = (HttpServletRequest) req;
		Enumeration headerNames = fc.getInitParameterNames();
		while (headerNames.hasMoreElements()) {
			String headerName = (String) headerNames.nextElement();
			// built in CSS and JS libraries get a long cache time
			String url = request.getRequestURL().toString();
			// A match counts only past index zero. For such URLs the configured headers are
			// skipped and a fixed Cache-Control is added once per init parameter, so three
			// parameters give three identical headers.
			if (url.indexOf("dcs3-min") > 0 || url.indexOf("ext-") > 0)
			{
				response.addHeader("Cache-Control", "max-age=2000000000");  
			}
			else
			{
				// only add if its not style.jsp and max-age=0 value
				if (!url.endsWith("style.jsp") || !(fc.getInitParameter(headerName).indexOf("max-age=0") != -1))
					response.addHeader(headerName, fc.getInitParameter(headerName));
			}
		}
		chain.doFilter(req, response);
	}

	public void init(FilterConfig filterConfig) {
		fc = filterConfig;
	}
	
	public void destroy() {
		fc = null;
	}

}
