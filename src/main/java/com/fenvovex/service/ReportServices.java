/*
 * Removes report data from both the database and the report file directory. purgeExpiredReports
 * visits each report type that has a purgeInterval and, in three passes (child batches, top-level
 * batches, then loose reports), hands each expired item to purgeReportItem, which deletes it in
 * its own transaction. deleteReport and the delete* helpers remove a report's core file together
 * with its .pdf, .txt, .html, .html_files, .xml and .xml.gz companions. purgeOrphanedReportFiles
 * and purgeExpiredReportFormats sweep the directory itself. A static lock keeps two expired-report
 * purges from overlapping.
 */
package com.fenvovex.service;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ReportBatchValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.rules.ReportTypeValue;
import com.fenvovex.util.DatabaseUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.Transaction;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.transaction.GenericTransactionException;
import org.ofbiz.entity.transaction.TransactionUtil;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

public class ReportServices {

	private static String CHARSET = "utf-8";
	public final static String module = InventoryServices.class.getName();
	/**
	 * Shared by every caller in the JVM, and changed only inside the synchronized processLock.
	 */
	private static boolean locked = false;
	/**
	 * Time the current lock was taken.
	 */
	private static Date startTime;
	
	/**
	 * processLock(true) is a try-lock: it returns false while a purge holds the lock, and
	 * otherwise takes the lock, stamps startTime and returns true. processLock(false) always
	 * releases the lock and returns true. Synchronization makes the check and the set one step
	 * between threads.
	 */
	private static synchronized boolean processLock (boolean newLock) {
		if (newLock) {
			if (locked)
				return false;
			
			locked = true;
			startTime = new Date();
			return true;
						
		} else {
			locked = false;
			return true;
		}
	}
	
	/**
	 * Collects the full filename of every ReportInfo row, then scans the report root and deletes
	 * each core file no row names, together with its format files. Names ending in .csv or .xls
	 * count as core files, and so do names made only of digits, so "12345" is core but "12345.pdf"
	 * is not. A digit string above 2147483647 fails parseInt and is skipped. Matching compares the
	 * root plus a slash plus the name with getFullFilename, so both must spell the path the same
	 * way.
	 */
	public static Map purgeOrphanedReportFiles (DispatchContext dctx,  Map args) throws GenericEntityException {
		try {
			GenericDelegator delegator = dctx.getDelegator();
			List<ReportInfoValue> reports = delegator.findAll("ReportInfo");
			List<String> reportFileNames = new LinkedList();
			// Get a list of all the valid report core file names
			// from the reports that can be downloaded
			for (ReportInfoValue reportInfo : reports) {
				String reportFileName = reportInfo.getFullFilename();
				if (reportFileName != null) {
					reportFileNames.add(reportFileName);
				}
			}
			
			// Iterate through all the files in the reports-tmp directory
			String reportsTmpDirStr = CompanyInfo.getCompanyInfo(delegator).getReportInfoRoot() + "/";
			File reportsTmpDir = new File(reportsTmpDirStr);
			if (reportsTmpDir.exists() && reportsTmpDir.isDirectory()) {
				String filePath;
				String[] names = reportsTmpDir.list();
				Debug.logError("purgeOrphanedReportFiles() reports-tmp file list size: "+reports.size(),module);
				for (String fileName:names) {
					filePath = reportsTmpDirStr + fileName;
					boolean coreFile = true;
					// .csv and .xls files are checked as core files
					if (!fileName.endsWith(".csv") && !fileName.endsWith(".xls")) {
						try {
							Integer.parseInt(fileName); // should be just a number with no extension
						} catch (NumberFormatException nfe) {
							coreFile = false; // not a core file - actually a report format file
						}
					}
					if (coreFile) { // This is a core file to check
						boolean orphan = true;
						// Check if the filePath can be found in the report core file names
						for (String reportFileName : reportFileNames) {
							if (reportFileName.equals(filePath)) {
								orphan = false;
								break;
							}
						}
						if (orphan) { // This is an orphan - delete it and the associated format files
							Debug.logError("purgeOrphanedReportFiles() deleting orphan file: "+filePath,module);
							// Removes the core file plus any .pdf, .txt, .html, .html_files, .xml
							// and .xml.gz files that share its name.
							deleteReportFiles(filePath);
						} else {
							Debug.logError("purgeOrphanedReportFiles() IS NOT an orphan...",module);
						}
					} else {
						Debug.logError("purgeOrphanedReportFiles() IS NOT a core file...",module);					
					}
				}
			}
		} catch(Exception e) {
			   Debug.logError(e, "ERROR: "+ e.getMessage(),module);
				return ServiceUtil.returnError("Error while purging orphaned reports.");
		}
		return ServiceUtil.returnSuccess();
	}
	
	// This takes as input either a ReportBatch or ReportInfo object to purge
	public static boolean purgeReportItem(ReportBatchValue reportBatch,ReportInfoValue reportInfo, Transaction transaction)throws GenericEntityException {
		Debug.logInfo("purgeReportItem() START",module);
		// Get the report type object from the batch or report passed in
		ReportTypeValue reportType = null;
		if (reportBatch != null) {
			reportType = reportBatch.getReportTypeObj();
		} else if (reportInfo != null) {
			reportType = reportInfo.getReportTypeObj();
		} else {
			Debug.logInfo("purgeReportItem() ERROR: called with null ReportBatch and null ReportInfo",module);
			return false;
		}

		// begin returns true only when it starts a new transaction, so the rollback and commit
		// below act only on a transaction this method started.
		boolean beganTran = false;
		String code = "";
		try {
			try {
				beganTran = TransactionUtil.begin();
				if (reportBatch != null) {
					reportBatch.deleteBatch(); // Get rid of all the report and batch rows
					code = "Batch: "+reportBatch.getString("batchCode");
				} else {
					deleteReport(reportInfo); // Delete a single report
					code = "Report: "+reportInfo.getString("reportInfoCode");
				}

				Debug.logInfo("purgeReportItem() removing "+code,module);
			} catch (GenericEntityException e) {
				Debug.logWarning(e,module);
				try {
					TransactionUtil.rollback(beganTran, e.getMessage(), e);
					e.printStackTrace();
				} catch (GenericTransactionException e1) {
					Debug.logWarning(e1,module);
					e1.printStackTrace();
				}
			}
		} finally {
			try {
				// Skipped when no transaction is active, as after a rollback of the transaction
				// begun above.
				if (TransactionUtil.getStatus() != TransactionUtil.STATUS_NO_TRANSACTION) {
					Debug.logInfo("purgeReportItem() COMMITING SINGLE DELETE",module);
					TransactionUtil.commit(beganTran);
				}
			} catch (GenericTransactionException e) {
				Debug.logWarning(e,module);
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Either takes the static lock or returns success with an "already in progress" message. It
	 * then suspends any caller transaction, so each purgeReportItem call starts and commits its
	 * own. For every report type with a purgeInterval, it deletes non-permanent items created
	 * between the bot date and now minus the type's expiry, in three passes. The finally block
	 * releases the lock and resumes the suspended transaction on both the success and the error
	 * path.
	 */
	public static Map purgeExpiredReports (DispatchContext dctx,  Map args) throws GenericEntityException {
		Debug.logInfo("purgeExpiredReports() START",module);
		Transaction parent = null;
		int deleteCount = 0;
		if (!processLock(true)) {
			Debug.logInfo("Expired Report Purge already in Progress",module);
			return ServiceUtil.returnSuccess("Expired Report Purge already in Progress");
		}
		try {
			GenericDelegator delegator = dctx.getDelegator ();
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
			CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
			EntityListIterator results = null;
			Timestamp createTime = null;
			List conditions = null;
			EntityConditionList ecl = null;
			List<ReportBatchValue> batchList = null;
			// Lower bound on createTime, which each page of results moves forward.
			Timestamp earliestTime = new Timestamp(companyInfo.getBotDate().getTime()); // earliest time 
			Timestamp purgeBeforeTime = null; // max age of reports allowed before purging
			List orderBy = new ArrayList();
			// Fetches one row more than listLimit. A page of 1001 rows signals that more may
			// follow, while 1000 or fewer ends the pass.
			int listLimit = 1000;			
			boolean sectionDone = false;
			EntityFindOptions findOptions = new EntityFindOptions();
			findOptions.setResultSetType(EntityFindOptions.TYPE_SCROLL_INSENSITIVE);
    		findOptions.setMaxRows(listLimit+1);
    		
			// The caller's transaction is suspended so that purgeReportItem's begin opens a fresh
			// transaction instead of joining it.
			if (TransactionUtil.getStatus() != TransactionUtil.STATUS_NO_TRANSACTION) {
				parent = TransactionUtil.suspend();
			}
			 conditions = new LinkedList();
    		 // Report types with no purgeInterval are never purged.
    		 conditions.add(new EntityExpr("purgeInterval",EntityOperator.NOT_EQUAL,null));
    		 List<ReportTypeValue> reportTypeList = delegator.findByAnd("ReportType",conditions);
			//for each report type
			for (ReportTypeValue reportType : reportTypeList) {
				Debug.logInfo("\n-----------------------------------------------------------------",module);
				Debug.logInfo("reportPurgeService() report type: "+reportType.getString("reportType")+" "+reportType.get("purgeInterval")+" "+reportType.get("purgeFrequency"),module);
				Debug.logInfo("-----------------------------------------------------------------\n",module);
				sectionDone = false;
				earliestTime = new Timestamp(companyInfo.getBotDate().getTime());
				// Cut-off for this type. With an expiry of 604,800,000 ms (seven days), anything
				// created more than seven days before now qualifies.
				purgeBeforeTime = new Timestamp(new Date().getTime()-reportType.getExpireMilliseconds());
				Debug.logInfo("reportPurgeService() purge before time: "+purgeBeforeTime+"  based on a current time of: "+new Timestamp(new Date().getTime()),module);
				// ***************************  Delete any Sub Batches (children of the parent batch) and their reports if they are expired *********************************
				while (!sectionDone) {
					conditions = new LinkedList();
					dbUtil.addToConditionString("ReportBatch","permanent","N",conditions,false);
					conditions.add(new EntityExpr("reportTypeCode",EntityOperator.EQUALS,new Long(reportType.get("reportTypeCode").toString())));
					conditions.add(new EntityExpr("createTime",EntityOperator.GREATER_THAN,earliestTime));
					conditions.add(new EntityExpr("createTime",EntityOperator.LESS_THAN,purgeBeforeTime));
					// A non-zero parentBatchCode marks a child batch, and the next pass takes
					// those with 0 as top-level batches.
					conditions.add(new EntityExpr("parentBatchCode",EntityOperator.NOT_EQUAL,new Long("0")));
					ecl = new EntityConditionList(conditions, EntityJoinOperator.AND);
					Debug.logInfo("\n-----------------------------------------------------------------",module);
					Debug.logInfo("reportPurgeService() CHILD BATCH cond: "+conditions,module);
					results = delegator.findListIteratorByCondition("ReportBatch", ecl, null, null, orderBy, findOptions);
					// The whole page is materialised and the cursor closed before any deletion
					// starts.
					batchList = results.getCompleteList();
					results.close();
					// Because maxRows is 1001, only a full page of 1001 rows sends the loop round
					// again.
					if (batchList.size() <= listLimit) sectionDone = true;
					Debug.logInfo("reportPurgeService() SUB BATCH results size: "+batchList.size()+" done: "+sectionDone,module);
					for (ReportBatchValue reportBatch : batchList) {
						createTime = reportBatch.getTimestamp("createTime");
						// Moves the lower bound to the newest createTime seen, so the next query,
						// which uses GREATER_THAN, starts after this page.
						if (createTime != null && createTime.after(earliestTime)) earliestTime = createTime;
						if (purgeReportItem(reportBatch,null,parent)) deleteCount++;
					}
				}

				Debug.logInfo("reportPurgeService() AFTER BATCH",module);

				// ***************************  Delete any Batches (parents) with no parents and their reports if they are expired *********************************
				sectionDone = false;
				// Reset because the child pass moved the bound forward.
				earliestTime = new Timestamp(companyInfo.getBotDate().getTime());
				while (!sectionDone) {
					conditions = new LinkedList();
					dbUtil.addToConditionString("ReportBatch","permanent","N",conditions,false);
					conditions.add(new EntityExpr("parentBatchCode",EntityOperator.EQUALS,new Long("0")));
					conditions.add(new EntityExpr("createTime",EntityOperator.GREATER_THAN,earliestTime));
					conditions.add(new EntityExpr("createTime",EntityOperator.LESS_THAN,purgeBeforeTime));
					conditions.add(new EntityExpr("reportTypeCode",EntityOperator.EQUALS,new Long(reportType.get("reportTypeCode").toString())));
					ecl = new EntityConditionList(conditions, EntityJoinOperator.AND);
					Debug.logInfo("\n-----------------------------------------------------------------",module);
					Debug.logInfo("reportPurgeService() PARENT BATCH cond: "+conditions,module);
					results = delegator.findListIteratorByCondition("ReportBatch", ecl, null, null, orderBy, findOptions);
					batchList = results.getCompleteList();
					results.close();
					if (batchList.size() <= listLimit) sectionDone = true;
					Debug.logInfo("reportPurgeService() BATCH results size: "+batchList.size()+" done: "+sectionDone,module);
					for (ReportBatchValue reportBatch : batchList) {
						createTime = reportBatch.getTimestamp("createTime");
						if (createTime != null && createTime.after(earliestTime)) earliestTime = createTime;
						if (purgeReportItem(reportBatch,null,parent)) deleteCount++;
					}
				}

				// ***************************  Delete any remaining Reports if they are expired *********************************
				sectionDone = false;
				// Reset again for the ReportInfo pass, which picks up reports that belong to no
				// purged batch.
				earliestTime = new Timestamp(companyInfo.getBotDate().getTime());
				List<ReportInfoValue> reportList = null;
				while (!sectionDone) {
					conditions = new LinkedList();
					dbUtil.addToConditionString("ReportInfo","permanent","N",conditions,false);
					conditions.add(new EntityExpr("createTime",EntityOperator.GREATER_THAN,earliestTime));
					conditions.add(new EntityExpr("createTime",EntityOperator.LESS_THAN,purgeBeforeTime));
					conditions.add(new EntityExpr("reportTypeCode",EntityOperator.EQUALS,new Long(reportType.get("reportTypeCode").toString())));
					ecl = new EntityConditionList(conditions, EntityJoinOperator.AND);
					Debug.logInfo("\n-----------------------------------------------------------------",module);
					Debug.logInfo("reportPurgeService() REPORT INFO cond: "+conditions,module);
					results = delegator.findListIteratorByCondition("ReportInfo", ecl, null, null, orderBy, findOptions);
					reportList = results.getCompleteList();
					results.close();
					if (reportList.size() <= listLimit) sectionDone = true;
					Debug.logInfo("reportPurgeService() REPORT INFO results size: "+reportList.size()+" done: "+sectionDone,module);
					for (ReportInfoValue reportInfo : reportList) {
						reportInfo.getString("reportInfoCode");
                        createTime = reportInfo.getTimestamp("createTime");
                        if (createTime != null && createTime.after(earliestTime)) earliestTime = createTime;
						boolean deleteSuccess = purgeReportItem(null,reportInfo,parent);
						if (deleteSuccess) {
							deleteCount++;
						}
					}
				}
				
				// deleteCount is the running total across all report types processed so far.
				Debug.logInfo("reportPurgeService() report type: "+reportType.getString("reportType")+" deleted: "+deleteCount,module);
			}
			
			Debug.logError("reportPurgeService() END, deleted: "+deleteCount,module);
		} catch(Exception e) {
			   Debug.logError(e, "ERROR: "+ e.getMessage(),module);
				e.printStackTrace();
				return ServiceUtil.returnError("Cannot purge expired reports.");
		} finally {
			// Runs on both the success and the error path, so a failed run does not keep later
			// purges locked out.
			processLock(false);
			   if (parent != null) {
				       try {
					           TransactionUtil.resume(parent);
					       } catch (GenericTransactionException e) {
					           Debug.logWarning(e, module);
					       }
				   }
		}
		Debug.logError("reportPurgeService() END, deleted: "+deleteCount,module);
		processLock(false);
		return ServiceUtil.returnSuccess();
	}
	
	/**
	 * Deletes the .pdf, .html and .txt files and the .html_files directories found directly under
	 * the root directory whose last-modified time is older than the cut-off. The root comes from
	 * args "root" or defaults to the company report root, and the age in days comes from args
	 * "days" or defaults to 14. Directories are emptied through deleteDir before removal.
	 */
	public static Map purgeExpiredReportFormats(DispatchContext dctx,  Map args) throws GenericEntityException {
		Debug.logInfo("START",module);
		try {
			GenericDelegator delegator = dctx.getDelegator ();
			CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
			String strDays = (String)args.get("days");
			String rootDir = (String)args.get("root");
			FilenameFilter filter = new FilenameFilter() {
				long purgeTime = new Date().getTime();
				   public boolean accept(File theFile, String name) {
					   Debug.logInfo("name: "+name,module);
					   
				           try {
								return (name.endsWith(".pdf") 
										|| name.endsWith(".html") 
										|| name.endsWith(".txt") 
										|| name.endsWith(".html_files"));
							} catch (Exception e) {
								 Debug.logError(e, "ERROR: "+ e.getMessage(),module);
								 e.printStackTrace();
								return false;
							}
				   }
				};
				long days = 14; 
				// days arrives as a string. A non-numeric value throws NumberFormatException,
				// which the catch turns into an error result.
				if (strDays != null) days = Long.parseLong(strDays);
				// There are 86,400,000 ms in a day, so days=14 puts the cut-off 1,209,600,000 ms
				// before now.
				long purgeTime = new Date().getTime() - (days * new Long("86400000").longValue()); // 86400000 = 1000*60*60*24;
				Debug.logInfo("purge time: "+new Date(purgeTime),module);
				if (rootDir == null) rootDir = companyInfo.getReportInfoRoot();
				File startingDir = new File(rootDir); 
				File theFile = null;
				// list returns null when the root is not a readable directory, and the exception
				// that follows at files.length ends in the error result.
				String[] files = startingDir.list(filter);
				Debug.logInfo("list size: "+files.length,module);
				String path = startingDir.getAbsolutePath();
				String fullName = null;
				for (int i = 0, n = files.length; i < n; i++) {
					fullName = path+File.separator+files[i];
					theFile = new File(fullName);
					Debug.logInfo("full name: "+fullName+"  date: "+new Date(theFile.lastModified())+"  --->   "+new Date(purgeTime),module);
					// Files modified at or after the cut-off are kept.
					if (theFile.lastModified() < purgeTime) {
						if (theFile.isDirectory()) {
							Debug.logInfo("deleting dir: "+theFile.getName()+" mod: "+new Date(theFile.lastModified()),module);
							deleteDir(fullName);
						} else {
							Debug.logInfo("deleting file: "+theFile.getName()+" mod: "+new Date(theFile.lastModified()),module);
							theFile.delete();
						}
					}
				}
				Debug.logInfo("END",module);
		} catch(Exception e) {
			   Debug.logError(e, "ERROR: "+ e.getMessage(),module);
				e.printStackTrace();
				return ServiceUtil.returnError("Error purging report format files.");
		}
		return ServiceUtil.returnSuccess();
	}

	// Looks up the ReportBatch by batchCode (or takes it from the args) and deletes it.
	public static Map removeBatch (DispatchContext dctx,  Map args) {
		Debug.logInfo("removeBatch() 1 DELETING REPORT BATCH. ",module);
		try {
			GenericDelegator delegator = dctx.getDelegator ();
			ReportBatchValue reportBatch = null;
			
			String batchCode = (String)args.get("batchCode");
			
			// batchCode wins when both keys are present. It must parse as a long, otherwise the
			// catch returns an error.
			if (batchCode == null) {
				reportBatch = (ReportBatchValue)args.get("reportBatch");
			} else {
				Map keyMap = new HashMap();
				keyMap.put("batchCode",new Long(batchCode));
				reportBatch = (ReportBatchValue)delegator.findByPrimaryKey("ReportBatch", keyMap);
			}
			
			if (reportBatch == null) {
				Debug.logError("removeBatch() PROBLEM: null ReportBatch. ", module);
				// A batch that cannot be found gives a failure result rather than an error result.
				return ServiceUtil.returnFailure();
			}
			removeBatch(reportBatch);
			
		} catch(Exception e) {
			Debug.logError(e, "\n\n\nERROR: "+ e.getMessage(),module);
			e.printStackTrace();
			return ServiceUtil.returnError("Cannot remove report batch.");
		}
		return ServiceUtil.returnError("Cannot remove report batch. ");
	}
	
	/**
	 * A null batch is logged and ignored. Otherwise deleteBatch does the removal, and its entity
	 * exceptions reach the caller.
	 */
	public static void removeBatch (ReportBatchValue reportBatch) throws GenericEntityException {
		Debug.logInfo("removeBatch() 2 DELETING REPORT BATCH. ",module);
		if (reportBatch == null) {
			Debug.logError("removeBatch() PROBLEM: Call with null ReportBatch. ", module);
		} else {
			System.out.println("\n\ncheck 1");
			reportBatch.deleteBatch();
			System.out.println("\n\ncheck 2");
		}
	}
	
	/**
	 * Uses the same lookup rule as removeBatch: reportInfoCode first, otherwise a ReportInfoValue
	 * passed under "reportInfo". A code that is not a valid long throws NumberFormatException out
	 * of the service. A report that cannot be found is only logged, and success is returned either
	 * way.
	 */
	public static Map removeReport (DispatchContext dctx,  Map args) throws GenericEntityException {
		GenericDelegator delegator = dctx.getDelegator ();
		ReportInfoValue reportInfo = null;
		
		String reportInfoCode = (String)args.get("reportInfoCode");
		
		if (reportInfoCode == null) {
			reportInfo = (ReportInfoValue)args.get("reportInfo");
		} else {
			Map keyMap = new HashMap();
            keyMap.put("reportInfoCode",new Long(reportInfoCode));
            reportInfo = (ReportInfoValue)delegator.findByPrimaryKey("ReportInfo", keyMap);
		}
				
		if (reportInfo == null) {
			Debug.logError("removeReport() PROBLEM: Could not find reportInfo for "+reportInfoCode, module);
		} else {
			deleteReport(reportInfo);
		}

		return ServiceUtil.returnSuccess();
	}
	
	/* Removes the reportInfo row and file */
	public static void deleteReport(ReportInfoValue reportInfo) throws GenericEntityException {
		// Files go first, using the name root from getFilenameRoot, and the row is deleted after
		// them.
		deleteReportFiles (reportInfo.getFilenameRoot());
		System.out.println("ReportServices.deleteReport() removing report: "+reportInfo.get("reportInfoCode"));
		reportInfo.remove();
	}
	
	/**
	 * Removes the rendered formats that sit beside a core file, and missing ones are only logged.
	 */
	public static void deleteReportFormats(String coreFileName) throws GenericEntityException {
		deleteFile(coreFileName + ".pdf");
		deleteFile(coreFileName + ".txt");
		deleteFile(coreFileName + ".html");
		deleteDir(coreFileName + ".html_files");
	}
	
	/* Removes all the files found with the report info root file name */
	public static void deleteReportFiles(String coreFileName) throws GenericEntityException {
		deleteFile(coreFileName);
		deleteReportFormats(coreFileName);
		deleteFile(coreFileName + ".xml");
		deleteFile(coreFileName + ".xml.gz");		
	}
	
	/**
	 * Empties the directory depth-first, recursing into subdirectories, then deletes it, because
	 * File.delete removes only empty directories. It returns true whenever a directory was found,
	 * whatever the individual deletes return. A null, missing or non-directory path logs NOT FOUND
	 * and returns false.
	 */
	public static boolean deleteDir(String dirName) throws GenericEntityException {
		if (dirName != null) {
			File theDir = new File(dirName);
			if (theDir.exists() && theDir.isDirectory()) {
				Debug.logInfo("deleteDir() DIR: "+dirName,module);
				File tmpFile;
				String path = theDir.getAbsolutePath();
				String tmpName;
				String[] names = theDir.list();
				for (int i=0; i<names.length; i++) {
					tmpName = path+File.separator+names[i];
					tmpFile = new File(tmpName);
					if (tmpFile.exists()) {					
						if (tmpFile.isDirectory()) {
							deleteDir(tmpName);
						} else if (tmpFile.isFile()) {
							deleteFile(tmpName);
						}
					}
				}
				theDir.delete();
				return true;
			}
		}		
		Debug.logError("deleteDir() "+dirName+" NOT FOUND!",module);
		return false;
	}

	/**
	 * Deletes only regular files. true means the file existed, not that File.delete succeeded, and
	 * a null, missing or directory path returns false.
	 */
	public static boolean deleteFile(String fileName) throws GenericEntityException {
		if (fileName != null) {
			File theFile = new File(fileName);
			if (theFile.exists() && theFile.isFile()) {
				Debug.logError("deleteFile() File: "+fileName,module);
				theFile.delete();
				return true;
			}
		}
		Debug.logError("deleteFile() "+fileName+" NOT FOUND!",module);
		return false;
	}
}
