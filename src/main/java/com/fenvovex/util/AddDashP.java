/*
 * Rewrites the entity-group lines of one XML file at a fixed path so that each entity is placed in
 * the com.postgres group under a name ending in -P. Lines are copied into a temporary file in the
 * given directory. That file replaces the original only when at least one line matched. The source
 * argument is only printed.
 */
package com.fenvovex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;

public class AddDashP {


    public AddDashP(String source, String tmpDir) {

        System.out.println("SOURCE: " + source );
        System.out.println("Tmp: " + tmpDir);

        try {
            String str;
            // The file that we want to fix!!!!
            File inFile = new File("/home/builder/pws/dcs3/entitydef/entitygroup-p.xml");
            File outFile = new File( tmpDir + "/tmp.jsp");
            BufferedReader in = new BufferedReader(new FileReader(inFile));
            BufferedWriter out = new BufferedWriter ( new FileWriter(outFile) );
            String newLine;
            boolean fix = false;
            // A matching line needs at least four double quotes, and the text between the third
            // and fourth is the entity name. For example, group="g" entity="Order" becomes
            // group="com.postgres" entity="Order-P".
            while ((str = in.readLine()) != null) {

                if ( str.indexOf("<entity-group group=") != -1) {
                    fix = true;
                    int firstQuote = str.indexOf("\"");
                    int secondQuote = str.indexOf("\"", firstQuote+1);
                    int thirdQuote = str.indexOf("\"", secondQuote+1);
                    int forthQuote = str.indexOf("\"", thirdQuote+1);
                    String name = str.substring(thirdQuote+1, forthQuote);
                    newLine = "    <entity-group group=\"com.postgres\" entity=\"" + name + "-P\" />";
                    out.write(newLine);
                    out.newLine();

                } else {
                    out.write(str);
                    out.newLine();
                }

            }
            in.close();
            out.close();
            // With no match, the input file stays as it was and tmp.jsp is left in the temp
            // directory.
            if ( fix ) {
                inFile.delete();
                outFile.renameTo(inFile);
            }
        } catch (Exception e) {
            System.out.println("ERROR: " + e.getMessage() );
            e.printStackTrace();
        }
    }


    public static void main(String[] args) {
        // Expects two arguments: the source and the temporary directory.
        new AddDashP(args[0], args[1]);
    }

    private class JustReports implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            if( name == null ) return false;

            if ( name.endsWith(".jsp") ) {
                return true;
            }
            return false;
        }
    }

}
