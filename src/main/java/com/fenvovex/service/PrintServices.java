/*
 * Prints stored reports and drains the print queue. runPrint takes a class-wide lock, loads
 * PrintQueue rows with status P oldest first and dispatches each to the printJob service,
 * committing after every job. printJob records a new queue row or refreshes a retried one. It then
 * prints through one of three routes: a PDF handed to an external lpr-style command, the Java
 * print service via the JasperReports exporter, or a text file sent by a templated command for dot
 * matrix printers. On success the queue row is copied to PrintHistory and deleted; on failure its
 * error text is stored and it stays pending.
 */
package com.fenvovex.service;

import com.fenvovex.report.OpPrintServiceExporter;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.PrintHistoryValue;
import com.fenvovex.rules.PrintQueueValue;
import com.fenvovex.rules.PrinterValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.rules.ReportTypeValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JasperXmlLoader;

import java.awt.print.PrinterJob;
import java.io.File;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.Sides;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.UserTransaction;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.transaction.TransactionFactory;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceAuthException;
import org.ofbiz.service.ServiceUtil;
import org.ofbiz.service.ServiceValidationException;
import org.omg.CORBA.SystemException;

/**
 * Collection of services used in printing jobs
 * 
 */
public class PrintServices {

	/**
	 * Guard flag for runPrint, changed only through the synchronized processLock, so an
	 * overlapping runPrint call returns instead of starting a second pass.
	 */
	private static boolean locked = false;
	private static Date startTime;

	public final static String module = PrintServices.class.getName();

	/**
	 * Passing true takes the lock, or returns false if it is already held; passing false releases
	 * it unconditionally and returns true. Callers must release in a finally block, as runPrint
	 * does, or every later pass would be refused.
	 */
	private static synchronized boolean processLock(boolean newLock) {
		if (newLock == true) {
			if (locked) {
				return false;
			} else {
				locked = true;
				startTime = new Date();
				return true;
			}
		}
		locked = false;
		return true;
	}

	/**
	 * Pixel offsets for the Java print service route. They are reset to 9 at the start of every
	 * such print and then adjusted for page size. The OS print route uses its own locals instead.
	 */
	private static int offsetX = 9;
	private static int offsetY = 9;

	/**
	 * Doubles every backslash, e.g. C:\out\r.txt becomes C:\\out\\r.txt. fillCommand passes the
	 * file name to String.replaceAll, whose replacement text treats a backslash as an escape, so
	 * the doubling makes the path come out unchanged.
	 */
	public static String doubleBackSlash(String value) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == '\\') {
				buf.append('\\');
				buf.append('\\');
			} else {
				buf.append(value.charAt(i));
			}
		}
		return buf.toString();
	}

	/**
	 * Splits on whitespace only, with no quote handling, so a value such as "My Printer" becomes
	 * two arguments.
	 */
	private static List<String> splitCommand(String command) {
		List<String> args = new ArrayList<String>();
		StringTokenizer tokens = new StringTokenizer(command);
		while (tokens.hasMoreTokens()) {
			args.add(tokens.nextToken());
		}
		return args;
	}

	/**
	 * Each value is a regex replacement string, so a backslash escapes the next character and a
	 * dollar sign is read as a group reference.
	 */
	private static String fillCommand(String text, String fileName, String appRoot, String lpr, String cyg) {
		text = text.replaceAll("\\{FILE_NAME\\}", fileName);
		text = text.replaceAll("\\{APP_ROOT\\}", appRoot);
		text = text.replaceAll("\\{LPR\\}", lpr);
		text = text.replaceAll("\\{CYG\\}", cyg);
		return text;
	}

	/**
	 * Prints one report from context keys printer, reportInfo, printJob, textFile and
	 * operatorCode; printer must be non-null unless a queued job supplies it. Queue bookkeeping is
	 * skipped when textFile is given or the company does not use the print queue. The result is
	 * success even when printing failed; failures show up only in the queue row's printError.
	 */
	public static Map printJob(DispatchContext dispatchContext, Map context) throws GenericEntityException, JRException {
		System.out.println("\nPrintServices.doPrint()");

		// Fetch a reference to the delegator
		GenericDelegator delegator = dispatchContext.getDelegator();
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

		String printError = "";

		// Read the contextual parameters passed in
		PrinterValue printer = (PrinterValue) context.get("printer");
		ReportInfoValue info = (ReportInfoValue) context.get("reportInfo");
		PrintQueueValue printJob = (PrintQueueValue) context.get("printJob");
		String textFile = (String) context.get("textFile");

		Map fieldMap = new HashMap();

		// If this is not a dot matrix reissue then check print queue option
		if (textFile == null && companyInfo.getDoUsePrintQueue()) {

			// This is a new job; insert it into the queue
			if (printJob == null) {

				// Attempt to send it to the printer queue
				fieldMap = new HashMap();
				// A new job starts pending with one attempt, so if this print fails runPrint picks
				// it up again.
				fieldMap.put("printQueueId", delegator.getNextSeqIdLong("PrintQueue"));
				fieldMap.put("reportInfoCode", info.getLong("reportInfoCode"));
				fieldMap.put("batchCode", info.getLong("batchCode"));
				fieldMap.put("printerCode", printer.getString("printerCode"));
				fieldMap.put("operatorCode", context.get("operatorCode"));
				fieldMap.put("queueTime", new Timestamp(new Date().getTime()));
				fieldMap.put("status", "P");
				fieldMap.put("attempts", new Long("1"));
				printJob = (PrintQueueValue) delegator.makeValue("PrintQueue", fieldMap);
				printJob.create();

			} else {

				// Make sure the related values exist
				printer = (PrinterValue) printJob.getRelatedOneCache("Printer");
				info = (ReportInfoValue) printJob.getRelatedOneCache("ReportInfo");
				if (info == null) {

					// A job whose report or printer was deleted is dropped from the queue and
					// reported as success, so it is never retried.
					printJob.remove();
					return ServiceUtil.returnSuccess("Report Info for this Print Job no longer exists.");

				} else if (printer == null) {

					printJob.remove();
					return ServiceUtil.returnSuccess("Printer for this Print Job no longer exists.");

				} else {

					printJob.set("lastAttempt", new Timestamp(new Date().getTime()));
					printJob.addTo("attempts", 1L);
					printJob.store();

				}

			}

		}

		// Stays false if the printer is neither graphics nor dot matrix, which is then stored as a
		// failure with an empty error.
		boolean printSuccess = false;

		// This is a graphics printer
		if (printer.isGraphicsPrinter()) {

			// Chosen per report type; reports without a type take the Java print service route.
			boolean isOsPrint = false;

			// this is OS printing. PDF file will be created and
			// sent to printer directly, formated using different
			// method
			if (info != null && info.getReportTypeObj() != null) {
				ReportTypeValue reportType = info.getReportTypeObj();
				isOsPrint = reportType.getIsOsPrint();
			}

			if (isOsPrint) {

				// OS Printing
				String sourceFileName = info.getFullFilename();

				// create the PDF exporter instance
				JRPdfExporter exporter = new JRPdfExporter();

				// get scaling attribute if any
				ReportTypeValue reportType = info.getReportTypeObj();
				// Defaults of 100 percent and 6 pixels, each replaced by a non-null value on the
				// report type.
				int scaling = 100;
				int offsetX = 6;
				int offsetY = 6;
				Long tmp = null;
				if (reportType != null) {
					tmp = reportType.getLong("scaling");
					if (tmp != null) {
						scaling = tmp.intValue();
					}
					tmp = reportType.getLong("offsetX");
					if (tmp != null) {
						offsetX = tmp.intValue();
					}
					tmp = reportType.getLong("offsetY");
					if (tmp != null) {
						offsetY = tmp.intValue();
					}
				}

				// Load jasper file
				JasperPrint jasperPrint = JasperXmlLoader.load(sourceFileName);

				// the report is exported to a file before it is
				// sent to the printer
				System.out.println("ORIENTATION " + jasperPrint.getOrientation());

				boolean deleteFile = true;

				// Both temp names share one sequence number. For example, folder /tmp/ and number
				// 1042 give /tmp/1042.pdf and /tmp/1042-alt.pdf. The folder is concatenated
				// directly, so it must end with a separator.
				String nextSeq = delegator.getNextSeqId("PDFPrintFile");
				String tmpPrintFile = companyInfo.getTempFolder() + nextSeq + ".pdf";
				String tmpPrintFileWithSuffix = companyInfo.getTempFolder() + nextSeq + "-alt.pdf";

				// build the command string, initially set to portrait print
				String finalPrintFile = tmpPrintFile;
				String orientationTackOn = "";
				// This string is only logged; the argument list built next is what runs: the lpr
				// command's words, then -d and the printer, -o scaling=N, and the PDF path.
				String command = companyInfo.getLprCommand() + " -d " + printer.getString("systemPrinterName") + " -o scaling=" + scaling + " " + " " + finalPrintFile;
				List<String> commandArgs = splitCommand(String.valueOf(companyInfo.getLprCommand()));
				commandArgs.add("-d");
				commandArgs.add(String.valueOf(printer.getString("systemPrinterName")));
				commandArgs.add("-o");
				commandArgs.add("scaling=" + scaling);
				commandArgs.add(finalPrintFile);

				// 2 is landscape
				if (jasperPrint.getOrientation() == 2) {

					// When a landscape command is configured, it replaces the default: its words,
					// then the alt file name, the PDF path, the scaling and the printer name. That
					// command reads the PDF itself, so the temp file is kept.
					orientationTackOn = companyInfo.getLandscapeOSPrintingString();

					if (orientationTackOn != null && orientationTackOn.trim().length() > 0) {
						command = orientationTackOn.trim() + " " + tmpPrintFileWithSuffix + " " + tmpPrintFile + " " + scaling + " " + printer.getString("systemPrinterName");
						commandArgs = splitCommand(orientationTackOn.trim());
						commandArgs.add(tmpPrintFileWithSuffix);
						commandArgs.add(tmpPrintFile);
						commandArgs.add(String.valueOf(scaling));
						commandArgs.add(String.valueOf(printer.getString("systemPrinterName")));
						deleteFile = false;
					}

				} else {
					orientationTackOn = companyInfo.getPortraitOSPrintingString();
				}

				// set the export parameters
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				// The PDF is written before the command runs, since the command reads it from
				// disk.
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, tmpPrintFile);
				exporter.setParameter(JRExporterParameter.OFFSET_X, offsetX);
				exporter.setParameter(JRExporterParameter.OFFSET_Y, offsetY);

				// do the export
				exporter.exportReport();

				// show the command
				System.out.println("OFFSET X: " + offsetX);
				System.out.println("OFFSET Y: " + offsetY);
				System.out.println("PRINT COMMAND: " + command);

				try {

					// The array form runs the program without a shell parsing the line; waitFor
					// blocks until it exits.
					Process process = Runtime.getRuntime().exec(commandArgs.toArray(new String[commandArgs.size()]));

					// Wait until the print job is completed before continuing
					long waitTime = new Date().getTime();
					System.out.println("WAITING");
					process.waitFor();

					// Show how long we waited
					waitTime = new Date().getTime() - waitTime;
					System.out.println("DONE WAITING, total time(ms): " + waitTime);

					// Print the results
					if (process.exitValue() != 0) {

						// Output is read only after exit and only for a nonzero code, which is
						// logged but still counted as printed.
						InputStream errorIn = process.getErrorStream();
						InputStream in = process.getInputStream();
						int i;
						System.out.println("RETURN CODE: " + process.exitValue());

						while ((i = errorIn.read()) != -1)
							System.out.print((char) i);
						while ((i = in.read()) != -1)
							System.out.print((char) i);

					}

					if (deleteFile) {
						// delete the temp file
						File file = new File(tmpPrintFile);
						if (file.delete()) {
							System.out.println("TMP PRINT FILE DELETED");
						} else {
							System.out.println("COULD NOT DELETE THE TMP FILE");
						}
					}

					printSuccess = true;

				} catch (Throwable e) {

					// Any failure to start or wait on the command lands here, and its message
					// becomes the queue row's printError.
					System.out.println("ERROR");
					e.printStackTrace();
					printError = e.getMessage();

				}

			} else {
				// Normal printing

				System.out.println("\n\n\n\n\n\n\nGRAPHICS PRINTER HERE WE GO\n\n\n\n\n\n");

				// these ratios give the defualt zoom
				// for any printer... the zoom will vary
				// slightly with different cleared printers
				float portraitZoomRatio = 0.97f;
				// Starting zoom factors; the landscape one is raised for narrower pages below.
				float landscapeZoomRatio = 0.75f;

				// set generic offsets in pixels
				PrintServices.offsetX = 9;
				PrintServices.offsetY = 9;

				boolean isLegalSize = false;

				String sourceFileName = info.getFullFilename();
				System.out.println("IT IS A GRAPHICS PRINTER");

				// Load jasper file
				JasperPrint jasperPrint = JasperXmlLoader.load(sourceFileName);

				// create the service exporter instance
				OpPrintServiceExporter exporter = new OpPrintServiceExporter();

				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);

				exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, new Boolean("false"));
				exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, new Boolean("false"));

				// adjust offsets and zoom to the page size
				System.out.println("height: " + jasperPrint.getPageHeight() + "\twidth: " + jasperPrint.getPageWidth() + "  landscape?: " + info.isLandscape());

				if (info.isLandscape()) {

					// landscape

					if (jasperPrint.getPageWidth() < 850) {
						// The two width thresholds apply in sequence. A width of 842 ends with
						// zoom 0.91, 792 passes both and ends with 0.97, and 1008 keeps 0.75 with
						// offsets 9.
						PrintServices.offsetX = 6;
						PrintServices.offsetY = 6;
						landscapeZoomRatio = 0.91f;
					}

					if (jasperPrint.getPageWidth() < 800) {
						PrintServices.offsetX = 6;
						PrintServices.offsetY = 6;
						landscapeZoomRatio = 0.97f;
					}

					exporter.setParameter(JRExporterParameter.OFFSET_X, new Integer(PrintServices.offsetX));
					exporter.setParameter(JRExporterParameter.OFFSET_Y, new Integer(PrintServices.offsetY));
					exporter.setParameter(JRGraphics2DExporterParameter.ZOOM_RATIO, new Float(landscapeZoomRatio));

				} else {

					// portrait

					if (jasperPrint.getPageHeight() > 1000) {
						// Pages taller than 1000 are treated as legal size. Adding 8 next gives
						// offsetX 14 for legal pages and 17 otherwise; no Y offset is set for
						// portrait.
						PrintServices.offsetX = 6;
						portraitZoomRatio = 0.99f;
						isLegalSize = true;
					}

					PrintServices.offsetX = PrintServices.offsetX + 8;

					exporter.setParameter(JRExporterParameter.OFFSET_X, new Integer(PrintServices.offsetX));
					exporter.setParameter(JRGraphics2DExporterParameter.ZOOM_RATIO, new Float(portraitZoomRatio));

				}

				PrinterJob.getPrinterJob();
				String printerName = printer.getString("systemPrinterName");
				System.out.println("PRINTER NAME: " + printerName);

				if (printerName == null) {
					printerName = "IMPLASER";
				}

				// create print request attributes
				PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();

				// Get the printer's print service
				PrintService ps = printer.getPrintService();

				// Optional tray and legal paper size go into the request. Duplex is added only
				// when the printer's service reports support for it, otherwise the job prints
				// single sided.
				Media printerTray = printer.getPrinterTray();
				if (printerTray != null) {
					printRequestAttributeSet.add(printerTray);
				}
				if (isLegalSize) {
					printRequestAttributeSet.add(MediaSizeName.NA_LEGAL);
				}
				if (info.getIsDuplex()) {
					if (ps.isAttributeValueSupported(Sides.DUPLEX, null, null)) {
						printRequestAttributeSet.add(Sides.DUPLEX);
					} else {
						System.out.println(" PRINTER :" + printerName + " does not support duplex hence printing as it is");
					}
				}
				// attributes of the print service
				PrintServiceAttributeSet attributeSet = ps.getAttributes();

				// set the orientation from the report
				if (info.isLandscape()) {
					// Orientation follows the report's landscape flag, not the page dimensions.
					printRequestAttributeSet.add(OrientationRequested.LANDSCAPE);
				} else {
					printRequestAttributeSet.add(OrientationRequested.PORTRAIT);
				}

				// debug
				Object[] requestAttributes = printRequestAttributeSet.toArray();
				for (int k = 0; k < requestAttributes.length; k++) {
					System.out.println("PAGE REQUEST ATT: " + requestAttributes[k]);
				}

				exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printRequestAttributeSet);
				exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, attributeSet);

				// do the export
				try {
					// Exporter exceptions are caught and recorded rather than thrown, so the queue
					// update below still runs.
					exporter.exportReport();

					// printed ok
					printSuccess = true;

				} catch (Throwable e) {

					System.out.println("ERROR");
					e.printStackTrace();
					printError = e.getMessage();

				}

			}

		} else if (printer.isDotMatrix()) {

			String sourceFileName = "";

			if (textFile == null) {
				// A given textFile is printed as is; otherwise the report's .txt rendition is
				// used.
				sourceFileName = info.getFullFilename(".txt");
			} else {
				sourceFileName = textFile;
			}

			System.out.println("IT IS A DOT MATRIX PRINTER");

			// get the WebCommand from printer
			String command = printer.getString("webCommand");

			// the lpr command requires escape chars in the path
			// make sure that all backslashes are escaped by repeating them
			// VERY IMPORTANT FOR { FILE_NAME }
			sourceFileName = doubleBackSlash(sourceFileName);

			// replace FILE_NAME tag
			String appRoot = dbUtil.getRealPathForwardSlash("");
			// Placeholders are filled per argument after splitting, so a value containing spaces
			// stays one argument. Example: webCommand "{LPR} -P lp1 {FILE_NAME}" with lpr command
			// "lpr" and file C:\out\r.txt gives lpr, -P, lp1, C:\out\r.txt.
			String lprCommand = companyInfo.getLprCommand();
			String cygwinRoot = companyInfo.getCygwinRoot();
			List<String> commandArgs = splitCommand(command);
			for (int t = 0; t < commandArgs.size(); t++) {
				commandArgs.set(t, fillCommand(commandArgs.get(t), sourceFileName, appRoot, lprCommand, cygwinRoot));
			}
			// Filled only for the debug line below.
			command = fillCommand(command, sourceFileName, appRoot, lprCommand, cygwinRoot);

			// debug
			System.out.println("command: " + command);
			System.out.println("OSNAME: " + System.getProperty("os.name"));

			try {

				Process process = Runtime.getRuntime().exec(commandArgs.toArray(new String[commandArgs.size()]));

				// Wait until the print job is completed before continuing
				long waitTime = new Date().getTime();
				System.out.println("WAITING");
				process.waitFor();

				// Show how long we waited
				waitTime = new Date().getTime() - waitTime;
				System.out.println("DONE WAITING, total time(ms): " + waitTime);

				// Print the results
				if (process.exitValue() != 0) {

					InputStream errorIn = process.getErrorStream();
					InputStream in = process.getInputStream();
					int i;
					System.out.println("RETURN CODE: " + process.exitValue());

					while ((i = errorIn.read()) != -1)
						System.out.print((char) i);
					while ((i = in.read()) != -1)
						System.out.print((char) i);

				}

				// Set whenever the command ran to completion, whatever its exit code.
				printSuccess = true;

			} catch (Throwable e) {

				System.out.println("ERROR");
				e.printStackTrace();
				printError = e.getMessage();

			}

		}

		// Update the print queue to completed
		if (textFile == null && companyInfo.getDoUsePrintQueue()) {

			// Completion is stored first, then a history row copies the queue fields along with
			// the send time, and then the queue row is deleted.
			if (printSuccess) {

				System.err.println("setting print job to COMPLETED...");
				printJob.setString("status", "C");
				printJob.store();

				System.err.println("moving print job to history...");
				fieldMap = new HashMap();
				fieldMap.put("printHistoryId", delegator.getNextSeqIdLong("PrintHistory"));
				fieldMap.put("reportInfoCode", printJob.getLong("reportInfoCode"));
				fieldMap.put("batchCode", printJob.getLong("batchCode"));
				fieldMap.put("printerCode", printJob.getString("printerCode"));
				fieldMap.put("operatorCode", printJob.getString("operatorCode"));
				fieldMap.put("queueTime", printJob.getTimestamp("queueTime"));
				fieldMap.put("sentTime", new Timestamp(new Date().getTime()));
				PrintHistoryValue history = (PrintHistoryValue) delegator.makeValue("PrintHistory", fieldMap);
				history.create();

				System.err.println("deleting print job...");
				printJob.remove();

			} else {

				// Status stays P, so the next runPrint pass retries the job.
				System.err.println("ERROR printing job...");
				printJob.setString("printError", printError);
				printJob.store();

			}

		}

		return ServiceUtil.returnSuccess("Job printed...");

	}

	/**
	 * Queue runner that returns a success message at once if another pass holds the lock.
	 */
	public static Map runPrint(DispatchContext dispatchContext, Map context) throws GenericEntityException, JRException, ServiceAuthException, ServiceValidationException, GenericServiceException, HeuristicMixedException,
			HeuristicRollbackException, RollbackException, SystemException, NotSupportedException {

		int count = 0;
		System.out.println("\nPrintServices.runPrint()");

		// Fetch a reference to the delegator
		GenericDelegator delegator = dispatchContext.getDelegator();
		GenericDispatcher dispatcher = (GenericDispatcher) dispatchContext.getDispatcher();
		DatabaseUtil.getDatabaseUtil(delegator);

		// Attempt to get the lock
		if (processLock(true) == false) {
			System.out.println("PrintServices.runPrint(): Printing Already In Progress");
			return ServiceUtil.returnSuccess("Printing Already In Progress");
		}

		// The finally block releases the lock even when the query throws.
		try {

			// Assumes a transaction is already active. After each job it commits and begins a new
			// one, so the updates for each finished job are kept if a later job fails.
			UserTransaction ut = TransactionFactory.getUserTransaction();

			// Select the pending print jobs
			Map fieldMap = new HashMap();
			fieldMap.put("status", "P");

			// Oldest jobs first
			List orderBy = new ArrayList();
			orderBy.add("queueTime");
			// Selects only pending rows, oldest queueTime first, because printJob deletes
			// completed rows.
			List<PrintQueueValue> printQueue = delegator.findByAnd("PrintQueue", fieldMap, orderBy);

			System.out.println("PrintService.runPrint() pending or failed: " + (printQueue == null ? "NULL" : printQueue.size()));

			// Send each print job to the printJob service
			for (PrintQueueValue printJob : printQueue) {

				try {

					System.out.println("PrintService.runPrint() print job iteration: " + count);

					// Create the parameter map
					fieldMap = new HashMap();
					fieldMap.put("printJob", printJob);
					// The 2000 and false are runSync's transaction timeout and
					// require-new-transaction flag, so the job runs in the current transaction
					// that the next line commits.
					dispatcher.runSync("printJob", fieldMap, 2000, false);
					ut.commit();
					ut.begin();

					// Successful send
					count++;
					// count also includes jobs whose print failed, because printJob reports
					// success either way; an exception skips only this job.
					System.out.println("PrintService.runPrint() sending: " + count);

				} catch (Exception e) {

					System.out.println("PrintService.runPrint() Error: " + e.getMessage());
					e.printStackTrace();

				}

			}

		} finally {

			// Release the lock
			processLock(false);
		}

		System.out.println("PrintService.runPrint() queu count: " + count);
		return ServiceUtil.returnSuccess("Sent " + count + " number of printes");

	}

}
