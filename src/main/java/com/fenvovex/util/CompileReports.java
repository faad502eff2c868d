/*
 * Compiles JasperReports .jrxml sources in one folder into .jasper files in another. Reports whose
 * compiled file is at least as new as the source are skipped. Compiler settings are passed through
 * system properties set before any compilation, and a failure on one report is printed without
 * stopping the rest.
 */
package com.fenvovex.util;

import java.io.File;
import java.io.FilenameFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

public class CompileReports {


    public CompileReports(String source, String destination, String classpath, String tmpDir) {

        System.setProperty("jasper.reports.compile.temp", tmpDir);
        System.setProperty("jasper.reports.compile.keep.java.file", "true");
        System.setProperty("jasper.reports.compile.class.path", classpath);

        File sourceFolder = new File ( source );
        File destinationFolder = new File (destination);
        // if it doesn't exist then create it.
        destinationFolder.mkdirs();

        File[] reports =  sourceFolder.listFiles( new JustReports() );


        for ( int i=0; i<reports.length; i++ ) {
            // replaceAll turns "invoice.jrxml" into "invoice.jasper" in the destination folder.
            String compiledName = reports[i].getName().replaceAll(".jrxml", ".jasper");
            File compiledFile = new File( destinationFolder + "/" + compiledName );
            // A source edited after its last compile has a newer lastModified time and is
            // recompiled.
            if( !compiledFile.exists() || compiledFile.lastModified() < reports[i].lastModified()) {
                System.out.println("Compile Report: " + reports[i].getName() + " " + reports[i].getAbsolutePath() );
                try {
                    JasperCompileManager.compileReportToFile( reports[i].getAbsolutePath(), destinationFolder + "/" + compiledName );
                } catch (JRException e) {
                    System.out.println("ERROR: " + e.getMessage() );
                    e.printStackTrace();
                }
            }
        }
    }


    public static void main(String[] args) {
        // Arguments in order: source folder, destination folder, compile classpath and temp
        // directory.
        new CompileReports(args[0], args[1], args[2], args[3]);
    }

    private class JustReports implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            if( name == null ) return false;

            if ( name.endsWith(".jrxml") ) {
                return true;
            }
            return false;
        }
    }

}
