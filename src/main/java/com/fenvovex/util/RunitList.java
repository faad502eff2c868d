/*
 * Collects the url-pattern values of a web.xml's servlet mappings into a list, which the
 * constructor fills once and getServletPathList returns. The parse is line-based: it expects the
 * servlet-name on the line right after servlet-mapping and the url-pattern on the line after that,
 * so any other layout adds nothing for that mapping.
 */
package com.fenvovex.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple tool that takes a web.xml and
 * returns a list of "servlets" from
 * the deployment descriptor.
 */
public class RunitList {

    private List servletPaths = new ArrayList();

    public RunitList(String xml) {

        try {
            //Open start file
            BufferedReader in = new BufferedReader(new FileReader(xml));

            String line;
            int startPos = -1;
            int endPos = -1;

            while ((line = in.readLine()) != null) {
                //<servlet-mapping>
                if (line.indexOf("<servlet-mapping>")!=-1) {

                    //<servlet-name>Rate</servlet-name>
                    line = in.readLine();

                    //<url-pattern>/rate.jsp</url-pattern>
                    line = in.readLine();
                    startPos = -1;
                    if (line!=null) {
                        startPos = line.indexOf("<url-pattern>");
                    }
                    if (startPos!=-1) {
                        endPos = line.indexOf("</url-pattern>");
                        // 13 is the length of "<url-pattern>", so
                        // "<url-pattern>/rate.jsp</url-pattern>" yields "/rate.jsp".
                        startPos = startPos+13;
                        if (endPos!=-1) {
                            servletPaths.add(line.substring(startPos,endPos));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read error is printed, and the list keeps whatever paths were found before it.
            e.printStackTrace();
        }
    }

    public List getServletPathList () {
        return this.servletPaths;
    }
}
