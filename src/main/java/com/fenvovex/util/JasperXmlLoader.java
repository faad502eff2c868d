package com.fenvovex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.xml.JRPrintXmlLoader;

/**
 * Wrapper for JRPrintXmlLoader.load() that is aware of gzipped files.
 */
public class JasperXmlLoader {
	/**
	 * Loads the file, falling back to a gzipped copy with a ".gz" suffix
	 * when the file itself does not exist.
	 */
	public static JasperPrint load(String fileName) throws JRException {
		System.out.println("\n\n\n\nJASPER LOADER!!!!\n\n\n");
		File file = new File(fileName);
		// The .gz fallback is tried only when the plain file is missing and the name is not
		// already gzipped.
		if (!file.exists() && (fileName != null) && !fileName.endsWith(".gz")) {
			// try the gzipped version of the requested file
			fileName = fileName.trim()+".gz";
			file = new File(fileName);
			if (file.exists()) {
				try {
					GZIPInputStream in = new GZIPInputStream(new FileInputStream(fileName));
					// If reading the gzipped file fails, control falls through to loading the name
					// with the .gz suffix directly.
					return JRPrintXmlLoader.load(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return JRPrintXmlLoader.load(fileName);
	}
}
