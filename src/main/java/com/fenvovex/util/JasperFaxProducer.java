/*
 * Renders fax pages as images from filled Jasper reports loaded through JasperXmlLoader,
 * optionally putting a cover report's pages ahead of the main report's. A constructor loads the
 * reports and sets the page counts once. getFaxPage then maps each zero-based index onto the cover
 * or the main report and scales that page to fit a 1700 by 2300 pixel box. The string constructors
 * load only a main report, so the cover and main counts both stay zero and pageCount alone limits
 * the pages.
 */
package com.fenvovex.util;

import com.java4less.rfax.FaxProducer;
import com.fenvovex.rules.FaxQueueValue;
import com.fenvovex.rules.ReportInfoValue;

import java.awt.Image;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.ofbiz.entity.GenericEntityException;

public class JasperFaxProducer implements FaxProducer {
	JasperPrint jasperPrintCover = null;
	JasperPrint jasperPrintFax = null;
	/**
	 * Total pages across the cover and main report; getFaxPage returns null for any index at or
	 * past it.
	 */
	int pageCount = 0;
	FaxQueueValue faxEntry = null;
	ReportInfoValue reportCover = null;
	ReportInfoValue reportFax = null;
	int pageCountCover = 0;
	int pageCountFax = 0;

	public JasperFaxProducer() {
		 doit("/home/builduser/dcs3/jakarta-tomcat-5.5.9/webapps/dcs3/WEB-INF/reports-tmp/11781");
	}

	public JasperFaxProducer(String sourceFileName) {
		 doit(sourceFileName);
	}

	/**
	 * Load failures are only printed, which leaves pageCount at zero so every getFaxPage call
	 * returns null.
	 */
	public void doit(String sourceFileName) {
		String filenameSrc = sourceFileName;
		try {
			jasperPrintFax = JasperXmlLoader.load(filenameSrc);
			pageCount = jasperPrintFax.getPages().size();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing main report is rejected with IllegalStateException before anything is loaded.
	 */
	public JasperFaxProducer(FaxQueueValue faxEntry) throws GenericEntityException, JRException {
		this.faxEntry = faxEntry;
		reportCover = faxEntry.getCover();
		reportFax = faxEntry.getReport();
		if (reportFax == null) {
			throw new IllegalStateException("JasperFaxProducer() fax report is null for: "+faxEntry.getString("faxQueueId"));
		}
		// The cover is optional.
		if (reportCover != null) {
			jasperPrintCover = JasperXmlLoader.load(reportCover.getFullFilename());
			pageCountCover = jasperPrintCover.getPages().size();
		} else {
			// no cover sheet
			pageCountCover = 0;
		}
		jasperPrintFax = JasperXmlLoader.load(reportFax.getFullFilename());
		pageCountFax = jasperPrintFax.getPages().size();
		pageCount = pageCountCover + pageCountFax;
	}

	public java.awt.Image getFaxPage(int pageIndex) {
		float zoom = 1.0f;
		Image image = null;
		int pageNumber = pageIndex+1;  // re-map to 'human' page numbering
		try {
			if (pageNumber <= pageCountCover) {
				float heightScale = 2300.0f / jasperPrintCover.getPageHeight();
				float widthScale = 1700.0f / jasperPrintCover.getPageWidth();
				// The smaller ratio wins so the whole page fits: a page 612 wide and 792 high
				// gives 1700/612≈2.78 and 2300/792≈2.90, so the scale is 2.78 and the image is
				// about 1700 by 2200.
				float scale = widthScale < heightScale ? widthScale : heightScale;
				image = JasperPrintManager.printPageToImage(jasperPrintCover, pageIndex, scale);			
			} else if (pageNumber <= pageCount) {
				float heightScale = 2300.0f / jasperPrintFax.getPageHeight();
				float widthScale = 1700.0f / jasperPrintFax.getPageWidth();
				float scale = widthScale < heightScale ? widthScale : heightScale;
				// Main-report pages come after the cover, so the index is shifted down by the
				// cover's page count.
				image = JasperPrintManager.printPageToImage(jasperPrintFax, pageIndex-pageCountCover, scale);
			}
			return image;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
}
