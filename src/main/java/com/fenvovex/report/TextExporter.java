/*
 * Renders the text elements of a filled JasperReports print as fixed-width character rows, either
 * written to a file or drawn onto a Graphics2D. exportReport picks the target and hands each page
 * in the selected range to exportPage. exportPage maps element pixel positions to rows and columns
 * through xFactor and yFactor and builds each row with replaceString. Only JRPrintText elements
 * are kept; other elements are ignored. The out and g2 fields are set by exportReport and read by
 * exportPage, so exportPage expects exportReport to have chosen a target first.
 */
package com.fenvovex.report;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.PrintServiceAttributeSet;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRAlignment;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;

public class TextExporter extends JRAbstractExporter {
	//these are the mulipliers to convert fro pixels to chars
	//correct for courier
    double xFactor = 7.0;
    /**
     * Pixels per text row; a 792-pixel page gives 792/12 + 0.5 truncated, which is 66 rows.
     */
    double yFactor = 12.0;
    
    /**
     * At most one of out and g2 is set per export; out wins when a file name is given.
     */
    BufferedWriter out = null;
    Graphics2D g2 = null;
    
    protected String getExporterKey() throws JRException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void exportReport() throws JRException {
    // These inherited setup calls fill jasperPrint and the start and end page indexes used below,
    // so they must run first.
    setOffset();
    setInput();
    setPageRange();
      
    
		if (parameters.get(JRExporterParameter.OUTPUT_FILE_NAME) != null)  {
			String fileName = (String) parameters.get(JRExporterParameter.OUTPUT_FILE_NAME);
			try {
                            out = new BufferedWriter(new FileWriter(fileName));
			} catch (Exception e) {
				System.out.println("Cant open file");
				e.printStackTrace();
			}
		} else if (parameters.get(JRGraphics2DExporterParameter.GRAPHICS_2D)   != null) {
			g2 = (Graphics2D) parameters.get(JRGraphics2DExporterParameter.GRAPHICS_2D);
		}
		

		List pages = jasperPrint.getPages();
		
		if (pages != null) {
			// endPageIndex is inclusive.
			for (int i = startPageIndex; i <= endPageIndex; i++) {
				JRPrintPage page = (JRPrintPage) pages.get(i);
				exportPage(page);  //takes one page and produces a "screen image" in text format.
			}
		}

		try {
			if(out != null) {
				out.close();
			}
		} catch (Exception e) {
			System.out.println("Cant close file");
			e.printStackTrace();
		}
		
    }
    
    public void exportPage( JRPrintPage page) {
		
		int pageSize = (int) ((double) jasperPrint.getPageHeight()/yFactor +.5);
		String[] thePage = new String[pageSize];
        
        List elements = page.getElements();
        JRPrintElement element = null;
        
        for (int j = 0; j < elements.size(); j++) {
            element = (JRPrintElement)elements.get(j);
            
            if (element instanceof JRPrintText) {
				JRPrintText printText = (JRPrintText)element;
				// Each coordinate is scaled and rounded to nearest: x=140, y=60 and width=70 give
				// column 20, row 5 and field length 10.
				double xd = ((double) printText.getX())/xFactor + .5;
				int x = (int) xd;
				double yd = ((double) printText.getY())/yFactor  + .5;
				int y = (int) yd;
				double lend = ((double) printText.getWidth())/xFactor + .5;
				int len = (int) lend;
				
				// A later element on the same row overwrites any columns it shares with earlier
				// ones.
				thePage[y] = replaceString(thePage[y],x,printText.getText(),len, printText.getTextAlignment());
            }
        }
		if (out != null) {
			try {
                            // Every row ends with a newline, empty rows included, so each page
                            // yields pageSize lines.
                            for (int i=0;i< thePage.length;i++) {
                                    if (thePage[i] != null) {
                                            out.write(thePage[i], 0, thePage[i].length());
                                    }
                                    out.newLine();
                            }
			} catch (Exception e) {
				System.out.println("Can't output file");
				e.printStackTrace();
			}
		} else if (g2 != null) {
			FontRenderContext frc = g2.getFontRenderContext();
			Font font = new Font("Monospaced",Font.PLAIN,10);
			
			for (int i=0;i< thePage.length;i++) {
				if (thePage[i] == null) {
					continue;
				}
				String tmp = thePage[i];
				double xPos = 0;
				for (int j = 0;j<tmp.length();j++) {
					// Each character is laid out on its own so spaces advance by a fixed step
					// while other glyphs advance by their bounding width; every character adds 3.0
					// more, and rows sit 10 units apart.
					TextLayout tl = new TextLayout(tmp.substring(j,j+1), font, frc);
					Rectangle2D r2d = tl.getBounds();
					r2d.getWidth();
					
					if (tmp.charAt(j) != ' ') {
						tl.draw(g2, (int) xPos,i*10);
						xPos += r2d.getWidth();
					} else {
						xPos += 4.6; //some inaccuracy in this
					}
					xPos += 3.0;//inter character spacing
				}
			}
		} else System.out.println("G2 is null");
	  }
		
	/**
	 * Pads the row with spaces up to the end of the target range and then replaces that range with
	 * value, so text placed past the row's current end still starts at column pos1.
	 */
	public String replaceString(String startString, int pos1, String value, int len, byte alignment) {
		StringBuilder bld = new StringBuilder();
		if (startString != null) {
			bld = new StringBuilder(startString);
		}
		int pos2 = pos1 + value.length();
		if (alignment != JRAlignment.HORIZONTAL_ALIGN_LEFT) {
			// Right alignment left-pads value to len: "42" with len 5 becomes "   42", filling
			// five columns from pos1.
			if (alignment == JRAlignment.HORIZONTAL_ALIGN_RIGHT) {
				StringBuffer buf = new StringBuffer(value);
				while(buf.length() < len) {
					buf.insert(0," ");
				}
				value = buf.toString();
				pos2 = pos1 + value.length(); //value just got longer, so move the end of the replaced range
			} else if (alignment == JRAlignment.HORIZONTAL_ALIGN_CENTER) {
				StringBuffer buf = new StringBuffer(value);
				int x = len- value.length();
				if (x>0) {
					int numSpaces = x/2;
					for(int i=0;i<numSpaces;i++) {
						buf.insert(0," ");
					}
					value = buf.toString();
				}
		   } //justified do it left for now....
		}
		while (bld.length() < pos2) {
			bld.append(" ");
		}
		bld.replace(pos1,pos2,value);
		return bld.toString();
	}  
	
    /**
     * Prints one text element's content and position to standard output; exportPage does not call
     * it.
     */
    public void exportText(JRPrintText  element ) {
            System.out.println("TEXT: " + element.getText() + " " + element.getX() + " " + element.getY());       
    }
    
    /**
     * Lists the names of the print services found on this machine to standard output.
     */
    public void prt() {
            PrinterJob.getPrinterJob();

            PrintService[] ps = PrinterJob.lookupPrintServices();
            PrintServiceAttributeSet attributeSet = null;
            for (int i=0;i<ps.length;i++) {
                System.out.println("PRINTER: " +  ((PrintService)ps[i]).getName());
            }
    }
    public static void main(String[] args) {
    	String s = null;
    	TextExporter te = new TextExporter();
    	te.prt();
    }
    
}
