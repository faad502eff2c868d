/*
 * Serves a website's feed as an XML response. The websiteId and feedType request parameters pick
 * an exporter, and its string is written back inline under a quoted file name taken from xmlName.
 * The delegator comes from the servlet context in init, so init must run before service.
 */
package com.fenvovex.web.feeds;

import com.fenvovex.web.Static;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ofbiz.entity.GenericDelegator;

public class FeedExporterServlet extends HttpServlet {
    GenericDelegator delegator;
    public static final String module = Static.class.getName();
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        delegator = (GenericDelegator)config.getServletContext().getAttribute("delegator");
    }
    /**
     * Removes control characters, escapes backslashes and double quotes, then wraps the result in
     * double quotes, so a"b becomes "a\"b". A null name becomes "null" through String.valueOf.
     */
    private static String quoteFilename(String name) {
        String value = String.valueOf(name).replaceAll("[\\x00-\\x1f\\x7f]", "");
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            FeedExporter feedExporter = null;

            // A missing or non-numeric websiteId makes the Long constructor throw, and the catch
            // below handles it.
            Long websiteId = new Long(req.getParameter("websiteId"));
            String feedType = req.getParameter("feedType");
            // Matching is case-insensitive. "google" picks the debug exporter only when debugMode
            // is "true", and "sitemap" picks the sitemap exporter.
            if (feedType != null && feedType.equalsIgnoreCase("google")) {
                String debugMode = req.getParameter("debugMode");
                if (debugMode != null && debugMode.equalsIgnoreCase("true")) {
                    feedExporter = new GoogleBaseDebugFeedExporter();
                }
                else {
                    feedExporter = new GoogleBaseFeedExporter();
                }
            }
            else if (feedType != null && feedType.equalsIgnoreCase("sitemap")) {
                feedExporter = new SitemapFeedExporter();
            }

            String feed = feedExporter.exportAsXML(websiteId, delegator, this);

            System.out.println(" File preview " + feed);
            res.setContentType("application/xml");
            res.setHeader("Content-Disposition", "inline; filename=" + quoteFilename(req.getParameter("xmlName" )));
            // Print the file contents to the newly generated response.
            StringReader reader = new StringReader(feed);
            PrintWriter out = res.getWriter();
            if (reader != null) {
                int c;
                for (c = reader.read(); c != -1; c = reader.read())
                    out.write(c);
            }
        }
        catch (Exception e) {
            System.out.println("ERROR: " + e.getMessage() );
            e.printStackTrace();
        }
    }
}
