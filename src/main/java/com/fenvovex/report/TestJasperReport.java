/*
 * Exports a saved JasperPrint to a text file through TextExporter when run from main; the
 * constructor starts the export and prints any error instead of throwing it.
 */
package com.fenvovex.report;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class TestJasperReport {
    
    
    /** Creates a new instance of TestJasperReport */
    public TestJasperReport() {
        try {
            getReportAsTEXT();
        } catch(Exception e) {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public String getReportAsHTML() throws JRException {
        String sourceFileName = "C:/dcs3/jakarta-tomcat-5.5.7/webapps/dcs3/WEB-INF/reports-tmp/10200";
        String htmlFileName = "c:/temp/tmp.html";
        //get file to see if its already been created
        File f = new File(htmlFileName);
        
        // Exports only when the output file is absent, so an existing file is returned as is and
        // never refreshed.
        if(! f.exists()) {
            // The source is a serialized JasperPrint read from disk, not a report that still has
            // to be filled.
            JasperPrint jasperPrint = (JasperPrint) JRLoader.loadObject(sourceFileName);
            
            JRHtmlExporter exporter = new JRHtmlExporter();
            
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, htmlFileName);
            
            exporter.exportReport();
        }

        return htmlFileName;
    }
    
    public String getReportAsTEXT() throws JRException {
        String sourceFileName = "C:/dcs3/jakarta-tomcat-5.5.7/webapps/dcs3/WEB-INF/reports-tmp/10200";
        String htmlFileName = "c:/temp/tmp.txt";
        //get file to see if its already been created
        File f = new File(htmlFileName);
        
        // Same reuse rule as the HTML export: an existing text file skips the export.
        if(! f.exists()) {
            JasperPrint jasperPrint = (JasperPrint) JRLoader.loadObject(sourceFileName);
            
            // TextExporter writes to the file named by OUTPUT_FILE_NAME, which takes priority over
            // any Graphics2D target.
            TextExporter exporter = new TextExporter();
            
            exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, htmlFileName);
            
            exporter.exportReport();
        }

        return htmlFileName;
    }    
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        new TestJasperReport();
    }

}
