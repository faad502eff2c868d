package com.fenvovex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;

/**
 * Rewrites every .jsp file in the source folder whose self-closing jsp:useBean line names a
 * com.fenvovex.page class. It adds a delegator setProperty inside the bean tag and replaces the
 * file in place.
 */
public class RefactorPage {

    public RefactorPage(String source, String tmpDir) {
        System.out.println("SOURCE: "+source);
        System.out.println("Tmp: "+tmpDir);

        //create a "File" object that only accepts reports
        File sourceFolder = new File(source);
        // listFiles returns null when source is not a readable directory, and the loop then
        // throws.
        File[] reports = sourceFolder.listFiles(new JustReports());

        //loop through each report
        for (int i=0;i<reports.length;i++) {
            reports[i].getName().replaceAll(".jrxml", ".jasper");
            try {
                //Open file and parse through it
                //Files to read and write
                File inFile = reports[i];
                // Every file is written to the same tmp.jsp, so the rewrite of one file must be
                // finished before the next starts. Running two at once in one tmpDir would clash.
                File outFile = new File(tmpDir+"/tmp.jsp");
                BufferedReader in = new BufferedReader(new FileReader(reports[i]));
                BufferedWriter out = new BufferedWriter(new FileWriter(outFile));

                String line;
                boolean fix = false;

                while ((line = in.readLine()) != null) {
                    //Find a line like: <jsp:useBean id="tal" class="com.fenvovex.page.SwipeCarries" />
                    //Make it look like: <jsp:useBean id="tal" class="com.fenvovex.page.SwipeCarries" >
                    //Add <jsp:setProperty name="tal" property="delegator" value="${delegator}"/>
                    if (
                            (line.indexOf("com.fenvovex.page.")>-1)
                            && (line.indexOf("<jsp:useBean")>-1)
                            && (line.indexOf("/>")>1)
                       ) {
                        fix = true;

                        //Fix this line
                        int firstQuote = line.indexOf("\"");
                        int secondQuote = line.indexOf("\"",firstQuote+1);
                        String name = line.substring(firstQuote+1,secondQuote);

                        //</jsp:useBean>
                        line = line.replaceAll("/>",">");
                        String newLine = "    <jsp:setProperty name=\""+name+"\" property=\"delegator\" value=\"${delegator}\"/>";
                        out.write(line);
                        out.newLine();
                        out.write(newLine);
                        out.newLine();
                        out.write("</jsp:useBean>");
                        out.newLine();
                    } else {
                        out.write(line);
                        out.newLine();
                    }

                }

                //Close files
                in.close();
                out.close();

                //If we fixed the file, get rid of the original
                if (fix) {
                    System.out.println(" Fix: "+reports[i].getName()+" "+reports[i].getAbsolutePath());
                    // The original is deleted before the rename. If renameTo fails, for example
                    // across file systems, the page is lost and only tmp.jsp remains.
                    inFile.delete();
                    outFile.renameTo(inFile);
                } else {
                    System.out.println("Skip: "+reports[i].getName()+" "+reports[i].getAbsolutePath());
                }//fix or not

            } catch (Exception e) {
                System.out.println("ERROR: "+e.getMessage());
                e.printStackTrace();
            }
        }//end looping through reports
    }//end constructor

    public static void main(String[] args) {
        new RefactorPage(args[0],args[1]);
    }//end main method

    //Filter that only accepts .jsp files
    private class JustReports implements FilenameFilter {
        public boolean accept(File dir, String name) {
            if (name==null) {return false;}
            if (name.endsWith(".jsp")) {return true;}
            return false;
        }
    }
}
