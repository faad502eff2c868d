package com.fenvovex.fax;

import com.java4less.rfax.FaxModem;
import com.fenvovex.page.Report;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.FaxQueueValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.util.JasperFaxProducer;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilDateTime;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.transaction.TransactionFactory;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.ServiceAuthException;
import org.ofbiz.service.ServiceUtil;
import org.ofbiz.service.ServiceValidationException;

public class FaxService
{
	
	// to prevent two fax modem sending service from running at the same time (which may cause a singular fax to send twice)
	private static boolean locked = false;
	private static Date startTime;  // time the lock was last applied
	public static final String module = FaxService.class.getName();
	
	public static final int FAILED_SEND = 0;
	public static final int FAILED_QUEUE = 1;
	public static final int FAILED_CONFIG = 2;
	public static final int FAILED_SERVICE = 3;
	public static final int FAILED_UPDATE = 4;
	
	/**
	 * Passing true acquires the lock and returns false if it is already held. Passing false always
	 * releases it and returns true. Being synchronized makes the check and the set one step.
	 */
	private static synchronized boolean processLock(boolean newLock)
	{
		if(newLock)
		{
			if(locked)
				return false; // process is currently locked
			else
			{
				locked = true;
				startTime = new Date();  //start the clock!?
				return true; // lock applied
			}
		}
		else
		{
			locked = false;
			return true;
		}
	}	

	public static Map sendFax(DispatchContext dctx, Map context) throws GenericEntityException, JRException
	{
		GenericDelegator delegator = dctx.getDelegator();
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		logLine("\nFaxService.sendFax() " + new Date(), companyInfo);
		
		FaxQueueValue faxEntry = (FaxQueueValue) context.get("faxEntry");
		faxEntry.set("lastAttempt", new Timestamp((new Date()).getTime()));
		JasperFaxProducer jasperFaxProducer = new JasperFaxProducer(faxEntry);

		// initialize the RFAX modem
		FaxModem faxModem = new FaxModem();
		faxModem.setDebug(true);
		faxModem.setLogBuffer(companyInfo.getFaxLog());
		faxModem.setWatermarkInfo(companyInfo.getFaxWatermarkStaticString());
		faxModem.setTmpDir(companyInfo.getTempFolder());
		faxModem.getEncoder().scaleFactor = 1;
		faxModem.getEncoder().centerImage = true;
		logLine("FaxService.sendFax() FAX COMM PORT: " + companyInfo.getFaxCommPort(), companyInfo);
		faxModem.setPortName(companyInfo.getFaxCommPort());

		// we use CTS, RTS Hardware Flow Control
		faxModem.flowControl = 2;
		faxModem.ATFlowControlRTSCTS = "AT&K3";

		// set up modem options, then call open (Jasper dependencies here.)
		faxModem.faxClass = 1; // we use Class 1 Fax protocol
		faxModem.AtFBOR = true;
		faxModem.open(jasperFaxProducer);


		String faxNumber = companyInfo.getDialNumber(faxEntry.getString("faxNumber"));
		logLine("fax number: " + faxNumber + " (from " + faxEntry.getString("faxNumber") + ")", companyInfo);

		// set the status now to 'attempting to send...'
		faxEntry.set("status", "T");
		faxEntry.store();

		// If sendFax throws, the finally block still stores "P", and the fax is retried later
		// without its attempt count being raised.
		String setStatus = "P";  // default the status to 'Pending'
		try
		{
			if( faxModem.sendFax(faxNumber) )
			{
				logLine("\nFaxService.sendFax() SUCCESSFULLY SENT FAX " + new Date(), companyInfo);
				setStatus = "S";
				faxEntry.addTo("attempts", 1L);
				faxEntry.set("sentTime", new Timestamp((new Date()).getTime()));
			}
			else
			{
				// set the default values
				double maxBusys = 5;
				double maxAttempts = 5;
				
				// if there is an error on the send
				if(faxModem.lastError.equalsIgnoreCase("Line busy"))
				{
					faxEntry.addTo("busyCount", 1L);
					
					logLine("\nFaxService.sendFax() LINE BUSY, busy count upped to: " + faxEntry.get("busyCount"), companyInfo);
					
					// Busy retries use the same configured limit as attempts. A non-numeric
					// setting leaves the default of 5.
					try { maxBusys = Double.parseDouble(companyInfo.getFaxAttempts()); } 
					catch (NumberFormatException ex) {}
					
					// Only after the busy limit is reached does a busy result count as an attempt.
					// Below it, the thread waits 10 seconds and the fax stays pending.
					if(faxEntry.getAsDouble("busyCount") >= maxBusys) // reached attempt threshold
					{
						faxEntry.addTo("attempts", 1L);
						logLine("\nFaxService.sendFax() reached busy threshold: " + maxBusys, companyInfo);
					}
					else
					{// sleep for a few seconds, since line is busy
				        try{Thread.sleep(10000);} catch (Exception ex) {}  //sleep
					}
				}
				else
				{
					faxEntry.addTo("attempts", 1L);
					logLine("\nFaxService.sendFax() SEND FAILED, attempts upped to: " + faxEntry.get("attempts"), companyInfo);
				}

				try { maxAttempts = Double.parseDouble(companyInfo.getFaxAttempts()); } 
				catch (NumberFormatException ex) {}
				

				// if we've reached our maximum number of attempts, 
				// then we're done with this fax - change status to failed
				if(faxEntry.getAsDouble("attempts") >= maxAttempts)
				{
					setStatus = "F";

					// send failure notification
					sendFaxFailureNotification(faxEntry, FaxService.FAILED_SEND);
					logLine("\nFaxService.sendFax() reached attempt threshold: " + maxAttempts, companyInfo);
				}
			}
		}
		finally
		{
			logLine("FaxService.sendFax() UPDATING fax queue record status to: " + setStatus, companyInfo);
			faxEntry.set("status", setStatus);
			faxEntry.store();
			
			// remove from pending faxes, if it's been handled
			if(!setStatus.equals("P"))
				companyInfo.removeFromPendingFaxes(faxEntry.getLong("reportInfoCode"));

			// make sure to close modem
			if(faxModem != null) faxModem.close();
		}

		logLine("FaxService.sendFax() END...\n", companyInfo);
		return ServiceUtil.returnSuccess("Fax sent");
	}
	
	
	public static boolean sendEmailToFaxServer(FaxQueueValue faxEntry)
	{
		try {
			GenericDelegator delegator = faxEntry.getDelegator();
			OperatorValue sendOp = (OperatorValue) faxEntry.getRelatedOne("Operator");
			
			CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
			
			String messageSubject = faxEntry.getString("subject");
			String messageBody = faxEntry.getString("message");
			String from = faxEntry.getString("from");
			
			String niceName = "Fax" + faxEntry.get("faxQueueId") + ".pdf";
			String ccTo = "";
			String sendFrom = sendOp.getString("email"); 
			// The trim happens before the null check, so a null result would throw here rather
			// than fall back to an empty string.
			String dialNumber = companyInfo.getDialNumber(faxEntry.getString("faxNumber")).trim(); // get the FaxNumber
			if(dialNumber == null) dialNumber = "";
			else 
				dialNumber = dialNumber.replaceAll(",", "");  // they can't have commas in these emails
			
			String prefix = from;  // string that produces the pre-@ portion of the email (see below)
			if(prefix == null) prefix = "";
			else 
			{
				// The three- and two-space runs are collapsed to one space before spaces become
				// dots. Example: "John  Smith" becomes "John.Smith".
				prefix = prefix.replaceAll("   ", " ");
				prefix = prefix.replaceAll("  ", " ");
				prefix = prefix.replaceAll(" ", ".");
				prefix = prefix.trim();
			}
			
			String sendTo =  prefix+ "@" + dialNumber + ".fax";  // email to be used to send the fax
			// report as pdf
			String pdfFileName = Report.generateFormat(faxEntry.getReport().getFullFilename(), "pdf");
			List faxDocs = new ArrayList();
			faxDocs.add(pdfFileName);
			
			System.out.println("\n\n");
			System.out.println("sendFrom: " + sendFrom);
			System.out.println("sendTo: " + sendTo);
			System.out.println("ccTo: " + ccTo);
			System.out.println("messageSubject: " + messageSubject);
			System.out.println("messageBody: " + messageBody);
			System.out.println("niceName: " + niceName);
			System.out.println("host: " + companyInfo.getFaxServerSmtpHost());
			System.out.println("port: " + companyInfo.getFaxServerSmtpPort());

			System.out.println("\n\n");
			SendEmailPage sep = new SendEmailPage();
			Map mailServer = companyInfo.getEmailServerSettings(sendOp);
			mailServer.put("smtpHost", companyInfo.getFaxServerSmtpHost());
			mailServer.put("smtpPort", companyInfo.getFaxServerSmtpPort());
			sep.setMailServerSettings(mailServer);
			sep.setSendFrom(sendFrom);
			sep.setSendTo(sendTo);
			sep.setSendCc(ccTo);
			sep.setSubject(messageSubject);
			sep.setMessage(messageBody);
			sep.setAttachmentList(faxDocs);
			sep.setAttachmentDisplay(niceName);
			return sep.sendEmail();
		}
		catch (Exception ex) { 
			System.out.println("Error sending fax failur email: " + ex.getMessage());
			return false;
		}
	}
	
	
	public static void sendFaxToFaxServer(FaxQueueValue faxEntry)
	{
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(faxEntry.getDelegator());

		try {
			HylaFaxServer hfs = new HylaFaxServer(companyInfo);
			hfs.sendFax(faxEntry);
		} catch (Exception e) {
			System.out.println("FaxJob.sendFax() problemo...1: " + e.toString());
			e.printStackTrace();
			sendFaxFailureNotification(faxEntry, FaxService.FAILED_SEND, e);
		}
	}
	
	
	public static void sendFaxFailureNotification(FaxQueueValue faxEntry, int failType)
	{
		sendFaxFailureNotification(faxEntry, failType, null);
	}
	
	/**
	 * Sends a failure notification email, based on the failure type that occured.
	 * @param faxEntry
	 * @param failType FAILED_SEND, FAILED_QUEUE, FAILED_SERVICE, FAILED_CONFIG
	 */
	public static void sendFaxFailureNotification(FaxQueueValue faxEntry, int failType, Exception e)
	{
		try {
			GenericDelegator delegator = faxEntry.getDelegator();
			OperatorValue sendOp = (OperatorValue) faxEntry.getRelatedOne("Operator");
			
			CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

			// get data for email
			String ccTo = companyInfo.getFaxFailNotify();
			// If the operator has no email, the notify address becomes the recipient and the CC is
			// cleared, so it is not mailed twice.
			String sendTo = sendOp.getString("email"); 
			if(sendTo == null || sendTo.length() == 0)
			{
				sendTo = companyInfo.getFaxFailNotify();
				ccTo = "";
			}
			// fax report, or generic faxFail string
			String niceName = faxEntry.getString("faxNumber");
			// The attachment name comes from the fax number, and "faxFail" is used when the number
			// is empty.
			if(niceName == null || niceName.length() == 0) niceName = "faxFail";
			niceName = niceName + ".pdf";
			
			String messageBody = "DCS3 Fax from " + sendOp.getString("loginName") + " to " + faxEntry.getString("attention") + " (" + faxEntry.getString("faxNumber");
			String messageSubject = "";
			if(failType == FaxService.FAILED_SEND)
			{
				Long attempts = faxEntry.getLong("attempts");
				// A missing attempt count is reported as 0 rather than "null".
				if(attempts == null) attempts = new Long(0);
					
				messageSubject = "DCS3 Failed Fax Send: " + companyInfo.getCompanyName();
				messageBody += ") failed after " + attempts + " attempts, on " + (new Date());
			}
			else if(failType == FaxService.FAILED_QUEUE)
			{
				messageSubject = "DCS3 Failed Fax Queue: " + companyInfo.getCompanyName();
				messageBody += ") experienced an error queueing fax.";
			}
			else if (failType == FaxService.FAILED_UPDATE)
			{
				messageSubject = "DCS3 Failed Fax Queue Update: " + companyInfo.getCompanyName();
				messageBody += ") experienced an error while updating fax queue.";
			}
			else if(failType == FaxService.FAILED_SERVICE)
			{
				messageSubject = "DCS3 Fax Service NOT RUNNING: " + companyInfo.getCompanyName();
				messageBody += ") was queued to fax, but fax service is not running.";
			}
			else if(failType == FaxService.FAILED_CONFIG)
			{
				messageSubject = "DCS3 Fax Service INVALID FAX NUMBER: " + companyInfo.getCompanyName();
				messageBody += ") was queued to fax, but does not have a valid fax number.";
			}
			
			// add in queue record details
			messageBody += "\n\n";
			messageBody += "\tfax number: " + faxEntry.getString("faxNumber") + "\n";
			messageBody += "\tfax from: " + faxEntry.getString("from") + "\n";
			messageBody += "\tfax attention: " + faxEntry.getString("attention") + "\n";
			messageBody += "\tfax subject: " + faxEntry.getString("subject") + "\n";
			messageBody += "\tfax queue time: " + faxEntry.getString("queueTime") + "\n";
			messageBody += "\tfax last attempt: " + faxEntry.getString("lastAttempt");
			
			
			// message body with queue entry details
			messageBody += "\n\n\tQueue Record: \n" + faxEntry;

			if(e != null)
			{
				messageBody += "\n\nGot Exception: " + e.getMessage();
				StackTraceElement[] stack = e.getStackTrace();
				for(int i=0; i<stack.length; i++)
				{
					messageBody += "\n" + stack[i].toString();
				}
				
			}
			
			List attach = new ArrayList();
			
			// add report/fax
			if(faxEntry.getReport() != null)
			{
				String pdfFileName = faxEntry.getReport().getFullFilename("pdf");
				Report.getReportAsPDF(faxEntry.getReport().getFullFilename(), pdfFileName);
				
				File f = new File(pdfFileName);
				// The PDF is attached only if its conversion produced a file. Otherwise the email
				// goes out without it.
				if(f != null && f.exists()) attach.add(pdfFileName);
			}
			
			SendEmailPage.sendEmail(companyInfo.getEmailContact(), sendTo, ccTo, "", messageSubject, messageBody, attach, niceName, sendOp);
		}
		catch (Exception ex) { 
			System.out.println("Error sending fax failur email: " + ex.getMessage());
		}

	}
	
	
	public static Map faxService(DispatchContext dctx, Map context) throws GenericEntityException, JRException, ServiceAuthException, ServiceValidationException, GenericServiceException, HeuristicMixedException, HeuristicRollbackException, RollbackException, SystemException, NotSupportedException
	{
		GenericDelegator delegator = dctx.getDelegator();
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		GenericDispatcher dispatcher = (GenericDispatcher)dctx.getDispatcher();

		logLine("\n\n\nFaxService.faxService() START: " + new Date(), companyInfo);
		// The lock is shared with pollFaxServer, so sending and polling never run at once. A
		// caller that finds it held gets a success result, not an error.
		if(processLock(true) == false) // try to apply the lock, did not get it...
		{
			logLine("FaxService.faxService() EXIT: A Fax is Currently In-Progress", companyInfo);
			return ServiceUtil.returnSuccess("Faxing Already In Progress");
		}
		else
		{
			try // protected lock processing
			{
				UserTransaction ut = TransactionFactory.getUserTransaction();

				FaxQueueValue faxEntry = null;
				List faxQueue = getPendingFaxes(delegator);  //all faxes from fax buffer where status is not yet complete

				// iterate until there are no more pending faxes
				int count = 0;
				while(faxQueue.size() > 0)
				{
					faxEntry = (FaxQueueValue)faxQueue.get(0);

					logLine("FaxService.faxService() sending fax, from: " + faxEntry.getString("from") + "  to number: " + faxEntry.getString("faxNumber"), companyInfo);

					// send fax using fax modem/service sendFax() service
					try 
					{
						Map m = new HashMap();
						m.put("faxEntry", faxEntry);
						
						// A fax still pending after this call is picked up again on the next loop,
						// since the queue is re-read from the database each pass. If sendFax keeps
						// leaving an entry at "P" (busy below threshold, or attempts below the
						// limit), this loop keeps redialling it until the attempt limit is
						// reached.
						dispatcher.runSync("sendFaxService", m, 2000, false);
						
						// commit this transaction, and open another one for next fax
						ut.commit();
						ut.begin();
					}
					catch(Exception e)
					{
						logLine("\nFaxService.faxService() Exception: " + e.toString(), companyInfo);
						
						e.printStackTrace();
					}

					// Re-querying instead of removing the head means the loop ends only when no
					// "P" rows remain. A fax whose status never leaves "P" therefore keeps this
					// loop running.
					faxQueue = getPendingFaxes(delegator);
				}
			}
			finally
			{
				// Releasing in finally keeps an exception from leaving the static lock held, which
				// would block every later send and poll.
				processLock(false);
			}
		}

		logLine("FaxService.faxService() END...", companyInfo);
		return ServiceUtil.returnSuccess("Sent fax...");
	}	
	
	
	public static Map pollFaxServer(DispatchContext dctx, Map context) throws GenericEntityException, JRException, ServiceAuthException, ServiceValidationException, GenericServiceException, HeuristicMixedException, HeuristicRollbackException, RollbackException, SystemException, NotSupportedException
	{
		GenericDelegator delegator = dctx.getDelegator();
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		GenericDispatcher dispatcher = (GenericDispatcher)dctx.getDispatcher();

		logLine("\n\n\nFaxService.pollFaxServer() START: " + new Date(), companyInfo);
		if(processLock(true) == false) // try to apply the lock, did not get it...
		{
			return ServiceUtil.returnSuccess("FaxPolling Already In Progress");
		}
		else
		{
			try // protected lock processing
			{
				UserTransaction ut = TransactionFactory.getUserTransaction();

				List<FaxQueueValue> faxQueue = getPendingFaxes(delegator);  //all faxes from fax buffer where status is not yet complete
				
				// iterate over the pending faxes
				int count = 0;
				// The list being iterated stays the one read before the loop. Reassigning faxQueue
				// below does not change which entries this loop visits.
				for(FaxQueueValue faxEntry : faxQueue)
				{
					// update the fax from the fax server
					try {
						HylaFaxServer hfs = new HylaFaxServer(companyInfo);
						hfs.updateFaxFromServer(faxEntry);
						
						// commit this transaction, and open another one for next fax
						ut.commit();
						ut.begin();
						count++;
					}
					catch(Exception e) {e.printStackTrace();}

					faxQueue = getPendingFaxes(delegator);
				}
			}
			finally
			{
				processLock(false);
			}
		}

		logLine("FaxService.pollFaxServer() END...", companyInfo);
		return ServiceUtil.returnSuccess("Sent fax...");
	}
	
	
	public static List getPendingFaxes(GenericDelegator delegator) throws GenericEntityException
	{
		return getFaxes(delegator, "P");
	}
	
	
	public static List getCompletedFaxes(GenericDelegator delegator) throws GenericEntityException
	{
		return getFaxes(delegator, "S");
	}

	/**
	 * A null or empty status applies no filter and returns every queue entry. Results come oldest
	 * queueTime first, so the earliest-queued fax is sent first.
	 */
	public static List getFaxes(GenericDelegator delegator, String faxStatus) throws GenericEntityException
	{
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

		Map cond = new HashMap();
		if(faxStatus != null && faxStatus.length() > 0)
			cond.put("status", faxStatus);
		List orderBy = new ArrayList();
		orderBy.add("queueTime");
		List<FaxQueueValue> faxQueue = delegator.findByAnd("FaxQueue", cond, orderBy);
		logLine("FaxService.getPendingFaxes() current pending faxes: " + faxQueue.size(), companyInfo);
		return faxQueue;
	}
	
	
	/**
	 * purges all sent faxes before a certain number of days
	 * 
	 * @param dctx
	 * @param args
	 * @return
	 * @throws GenericEntityException 
	 */
	public static Map purgeSentFaxes(DispatchContext dctx, Map args) throws GenericEntityException
	{

		Debug.logError("\n\n testing purgeSentFaxes() START", module);
		try
		{
			GenericDelegator delegator = dctx.getDelegator();
			CompanyInfo compInfo = CompanyInfo.getCompanyInfo(delegator);
	
	
			// get the current timestamp, used as a starting point
			Timestamp now = UtilDateTime.nowTimestamp();

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now.getTime());
			
			// default purge days to 365
			int purgeDays = 365;
			// A missing or invalid setting keeps the 365-day default.
			try { purgeDays = Integer.parseInt(compInfo.getFaxPurgeDays()); }
			catch (Exception ex) {}

			// set the time by subtracting numDays from now
	        cal.add(Calendar.DAY_OF_YEAR, purgeDays*-1);

			// convert the time to a timestamp
			Timestamp purgeTime = new Timestamp(cal.getTimeInMillis());
			
			// create the purge constraints
			List conditions = new LinkedList();

			// add status and purge time constraints
			conditions.add(new EntityExpr("status", EntityOperator.EQUALS, "S"));
			conditions.add(new EntityExpr("sentTime", EntityOperator.LESS_THAN, purgeTime));				

			// do the find by and on that constraint
			Map findBy = new HashMap();
			List<FaxQueueValue> faxes = delegator.findByAnd("FaxQueue", conditions);				
			
			Debug.logError("purgeSentFaxes() batch list size: " + faxes.size(), module);

			for(FaxQueueValue fax : faxes)
			{
				if(fax != null)
				{
					Debug.logError("reportPurgeService() removing fax: " + fax.getString("faxQueueId") + "  sent: " + fax.get("sentTime"), module);
					fax.remove();
				}
			}

			Debug.logError("testing purgeSentFaxes() END", module);
		} catch (Exception e) {
			Debug.logError(e, "ERROR: " + e.getMessage(), module);
			
			// A failure part way through can leave some faxes already removed.
			return ServiceUtil.returnError("Cannot purge sent faxes.");
		}

		return ServiceUtil.returnSuccess();
	}

	
	/**
	 * Each line is flushed immediately so the log stays current while the modem is working. Write
	 * errors go to stderr and are never thrown.
	 */
	public static void logLine(String line, CompanyInfo comp)
	{
		try						
		{
			comp.getFaxLog().write(line);
			comp.getFaxLog().newLine();
			comp.getFaxLog().flush();
		}
		catch(Exception ex) {
			System.err.println("FaxService.logLine() line: " + line + "\nERROR: " + ex.toString());
			
		}
	}
	
}
