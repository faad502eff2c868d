/*
 * Prints a test page of text lines on a very wide landscape paper. The constructor fills five
 * lines, sets up the paper, picks a print service by name, logs the page geometry and service
 * attributes, and starts the job with this object as the Printable. print then renders a single
 * page by calling paint, which lays out the lines with TextLayout in a monospaced font.
 */
package com.fenvovex.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.Attribute;

public class TextPrintTest implements Printable {
    
    /**
     * Sized for 66 lines, but only indexes 0 to 4 are filled and paint reads only those.
     */
    String thePage[] = new String[66];
    
    public TextPrintTest() {
        
        thePage[0] = "111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111111";
        thePage[1] = "22222222222222222222222222222222222222222222222222222222222222222222222222";
        thePage[2] = "33333333333333333333333333333333333333333333333333333333333333333333333333";
        thePage[3] = "44444444444444444444444444444444444444444444444444444444444444444444444444";
        thePage[4] = "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890";
        try {
            Paper p = new Paper();
            int xpos = 975;
            // Paper units are points (1/72 inch), so 975 by 612 is about 13.5 by 8.5 inches. The
            // imageable area covers the whole sheet, which leaves no margins.
            p.setSize(xpos,612.00);
            p.setImageableArea(0.0,0.0,xpos,612.00);
            PageFormat pageFormat = new PageFormat();
            pageFormat.setPaper(p);
            
            PrinterJob printJob =  PrinterJob.getPrinterJob();
            
            PrintService[] ps = printJob.lookupPrintServices();
            for (int i=0;i<ps.length;i++){
                // The loop stops at the first service named "p0". Services listed after it are
                // never logged, and if none matches, the job keeps its default service.
                if (ps[i].getName().equals("p0")) {
                    printJob.setPrintService(ps[i]);
                    break;
                }
                System.out.println("PRINTER: "+ps[i].getName());
                
            }            
            
            printJob.setPrintable(this, pageFormat);
            printJob.setJobName("Alex's Print Job");    
            
            System.out.println("Page "+pageFormat.getWidth()+" "+pageFormat.getHeight());
            System.out.println("Image "+pageFormat.getImageableX()+" "+pageFormat.getImageableY());
            System.out.println("Image "+pageFormat.getImageableWidth()+" "+pageFormat.getImageableHeight());
            
            // Dumps each attribute of whichever service was finally selected, as a diagnostic
            // before printing.
            Attribute[] ats = printJob.getPrintService().getAttributes().toArray();
            for (int x=0;x<ats.length;x++) {
                System.out.println("    "+ ats[x].getName() + " " +ats[x].toString());
            }

            printJob.print();
            
        } catch (Exception e) {
            System.out.println("ERROR " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        System.out.println("PRINTING...."+pageIndex);
        
        // Only page index 0 exists, so the job prints exactly one page no matter how many lines
        // are filled.
        if (pageIndex > 0)
            return NO_SUCH_PAGE;
        
        paint(g);
        return PAGE_EXISTS;
    }
    
    public void paint ( Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        FontRenderContext frc = g2.getFontRenderContext();
        java.awt.Font  font = new java.awt.Font("Monospaced",java.awt.Font.PLAIN,10);
        System.out.println(" FONT: "+font.getFontName());
        System.out.println(" FONT: "+font.getSize());
        int pos = 0;
        // draws the lines in reverse order, one line every 11 points
        for (int i=4;i>=0;i--) {
            // Null entries are skipped without advancing pos, so the lines that remain stay packed
            // together.
            if (thePage[i] == null)
                continue;
            String tmp = thePage[i];
            TextLayout tl = new TextLayout(tmp , font, frc);
            // Each line sits 11 points below the last, starting at baseline 20 with x 1.
            // thePage[4] lands at y 20 and thePage[0] at y 64, so index 4 appears at the top.
            tl.draw(g2, 1f, pos*11 + 20);
            pos++;
        }
    }
    
    public static void main(String[] args) {
        try {
            // Launches an external program with a printer name and a text file as arguments. It
            // does not use this class.
            Runtime.getRuntime().exec("C:/dcs3/jakarta-tomcat-5.5.7/webapps/dcs3/WEB-INF/rp.exe p0 c:/temp/test66line.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
} /* EndClass: TextPrintTest */
