/*
 * Connects to a HylaFAX server and keeps local fax queue entries in step with the fax jobs there:
 * it submits, tracks, suspends, resumes and removes them. Both constructors connect and log in at
 * once, and every later method uses that one shared client. The shared FaxResponse parses
 * send-queue lines in the layout that is set at connect time. sendFax tags each job with the
 * entry's faxQueueId and then finds the server job id by matching that tag, while
 * updateFaxFromServer copies job state back into the entry and sendFaxSmart chooses between
 * resubmitting and resuming.
 */
package com.fenvovex.fax;

import com.fenvovex.page.Report;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.FaxQueueValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SimpleChecks;

import gnu.hylafax.HylaFAXClient;
import gnu.hylafax.Job;
import gnu.hylafax.Pagesize;

import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.ofbiz.entity.GenericDelegator;

public class HylaFaxServer {
		
	private static final String ACTIVE = "ACTIVE";
	private static final String BLOCKED = "BLOCKED";
	private static final String FAILED = "FAILED";
	private static final String SLEEPING = "SLEEPING";
	private static final String READY = "READY";
	private static final String SUSPENDED = "SUSPENDED";
	private static final String DONE = "DONE";
	private static final String PENDING = "PENDING";
		
	/**
	 * States in which suspendFax keeps trying to suspend a job.
	 */
	private static final List<String> pendingStatuses = 
		Arrays.asList(new String[] {ACTIVE, BLOCKED, READY, SLEEPING, PENDING});

	/**
	 * States that end the suspend loop in removeFaxFromServer before the job is deleted.
	 */
	private static final List<String> nonPendingStatuses = 
		Arrays.asList(new String[] {FAILED, SUSPENDED, DONE});
		
    private String user = "";
    private String pword = "";
    private String host = "";
    /**
     * Only the CompanyInfo constructor replaces this default; the other constructor connects on
     * it.
     */
    private int port = 4559;
    private boolean passive = false;
	
	private HylaFAXClient client = null;
	
	/**
	 * The send-queue layout is given to the server through jobfmt at connect time, so extractData
	 * and getFieldValue here read fields in that same layout; it holds whichever line was parsed
	 * last.
	 */
	private FaxResponse response = new FaxResponse();
    
    /**
     * Connects at once on the default port in non-passive mode, so calling setPort afterwards has
     * no effect on the open client.
     */
    public HylaFaxServer (String host, String user, String pword) throws Exception {
    	this.host = host;
    	this.user = user;
    	this.pword = pword; 
    	
    	if (this.getConnectedClient() == null) {
    		throw new IllegalStateException ("Unable to connect to HylaFax Server");
    	}
    }
    
    public HylaFaxServer (CompanyInfo info) throws Exception {
    	host = info.getFaxServerSmtpHost();
    	user = info.getFaxServerUser();
    	pword = info.getFaxServerPassword();
    	// A non-numeric port throws NumberFormatException before any connection is tried.
    	port = Integer.parseInt(info.getFaxServerSmtpPort());
    	passive = info.getDoPassiveFax();
    	if (this.getConnectedClient() == null) {
    		throw new IllegalStateException("Unable to connect to HylaFax Server");
    	}
    }

    /**
     * Opens the client only on the first call and hands back the same instance after that, without
     * checking that it is still connected. Passive mode must be set before open. A failed password
     * is only printed, so the client is kept and later commands may fail instead.
     */
    public HylaFAXClient getConnectedClient () throws Exception {
		if (client == null) {
			client = new HylaFAXClient();
			if(passive) {
				client.setPassive(true);
			}
			client.open(host,getPort());
			client.user(user);
			
			try {
				client.pass(pword);
			} catch (Exception e) {
				System.out.println("HylaFaxServer.getConnectedClient() Error 1 host: " + host + "  user: " + user + "  " +e.getMessage());
			}
			
			// Job times such as sendtime are reported in the server's local zone, which is what
			// formatDateTime and the timestamp comparison then read.
			client.tzone("LOCAL");
			
			client.jobfmt(response.getResponseFormat());
		}

		return client;
	}
	
    // returns a vector of HylaFax send queue entries
	public Vector getSendQueue () {
		try {
			// Returns null on any error, so callers get no queue rather than an exception.
			return client.getList("sendq");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Scans only the send queue for the job whose notify field equals the entry's faxQueueId,
	 * which sendFax stored as the notify address. For example, entry 1234 matches a line whose
	 * notify field is "1234" and returns that line's jobId; it returns null when no line matches.
	 */
	public Long getHylaFaxJobId(FaxQueueValue faxEntry) {
		
		Vector v = getSendQueue();
		
		String faxLine;
		
		Enumeration faxes = v.elements();
		
		while (faxes.hasMoreElements()) {
			faxLine = faxes.nextElement().toString();
			
			response.extractData(faxLine);

			System.out.println("getHylaFaxJobId() Current fax queue id: " + faxEntry.getLong("faxQueueId") + "  fax server queue id: " + response.getFieldValue("notify"));
			
			// Both sides are trimmed so that padding in the job format does not block a match.
			if (faxEntry.getLong("faxQueueId").toString().trim().equals(response.getFieldValue("notify").trim())) {
				System.out.println("getHylaFaxJobId() fax server job id: " + response.getFieldValue("jobId"));
				return new Long(response.getFieldValue("jobId").trim());
			}
		}
		
		return null;
	}
	
	/**
	 * Tries up to 15 suspends until the job reaches FAILED, SUSPENDED or DONE, waiting 200 ms only
	 * after a failed try, and then deletes the job whether or not the loop reached one of those
	 * states. Any error while fetching or deleting the job ends the method silently.
	 */
	public void removeFaxFromServer(Long jobId) {
		System.out.println("faxRemove() start: " +  jobId);
		
		int attemptLimit = 15;
		int count = 0;	
		
		String status = "";	
		
		// first suspend the fax
		try {
			Job j = client.getJob(jobId);
			
			try {
				status = j.getProperty("STATE");
				
				System.out.println("1: " + status);
				
				while (!nonPendingStatuses.contains(status) && count < attemptLimit) {
					count++;
					try {
					    client.jsusp(jobId);
						status = client.getJob(jobId).getProperty("STATE");
						System.out.println("2: " + status);
					} catch(Exception e) {
						System.out.println("faxRemove() exeption 2: " + e.getMessage());
						Thread.sleep(200);
					}
				}
				
			} catch (Exception e) {
				System.out.println("faxRemove() exeption getting status: " + e.getMessage());
			}
			
			// now delete the suspended fax
			client.jdele(jobId);

		} catch (Exception e) {
			return;
		}
	}
	
	public void removeFax(FaxQueueValue faxEntry) {
		System.out.println("faxRemove() start: " +  faxEntry);
		
		// Only entries that have a server job id are removed; removeFaxFromServer already absorbs
		// its own errors.
		if (faxEntry.getLong("serverJobId") != null) {
			try {	
				removeFaxFromServer(faxEntry.getLong("serverJobId"));
			} catch(Exception e) {
				System.out.println("faxRemove() exeption 1: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
		
	// converts hylafax time into sql timestamp compatible format
	public static String formatDateTime(String timeStr) {
		
		// Turns YYYYMMDDhhmmss into "YYYY-MM-DD hh:mm:ss", and any characters after the fourteenth
		// are added after a dot. Input shorter than 14 characters throws
		// StringIndexOutOfBoundsException.
		timeStr = timeStr.trim();
		
		String convStr = "";
		
		convStr = timeStr.substring(0, 4) + "-";
		convStr += timeStr.substring(4, 6) + "-";
		convStr += timeStr.substring(6, 8) + " ";
		convStr += timeStr.substring(8, 10) + ":";
		convStr += timeStr.substring(10, 12) + ":";
		convStr += timeStr.substring(12, 14);
		
		if (timeStr.length() > 14) {
			convStr += "." + timeStr.substring(14);
		}
		
		System.out.println("time: " + convStr);
		
		return convStr;
	}
	
	// Reads the job properties from the fax server and updates the fax queue entry.
	public boolean updateFaxFromServer(FaxQueueValue faxEntry) {
		
		System.out.println("updateFaxFromServer() NEW start: " +  faxEntry);
		
		String localStatus = "";
		String remoteStatus = "";
		String statusMessage = "";
		String lastAttemptTimeString = "";
		String remoteAttemptsString = "";
		String currentMessage = "";
		String newStatus = "";
		boolean doSave = false;
		Job job = null;
		
		try {
			
			try {		
				// A failed lookup leaves job null, which starts the recovery below.
				job = client.getJob(faxEntry.getLong("serverJobId"));
			}  catch (Exception e) {
			}
			// attempt to correct missing server job id
			if (job == null) {
				// Recovers the id from the send queue. If it cannot be found, the entry is marked
				// F, stored, and a failure notice with code 0 is sent.
				Long jobId = getHylaFaxJobId(faxEntry);
				if (jobId == null) {
					faxEntry.set("status", "F");
					faxEntry.set("statusMessage", "Error: Fax did not queue on the fax server.");
					faxEntry.store();
					FaxService.sendFaxFailureNotification(faxEntry,0);
					return false;
				}
				
				job = client.getJob(jobId);
				faxEntry.set("serverJobId", jobId);
				// Makes sure the recovered id is stored even when nothing else changes.
				doSave = true;
			}
			
			localStatus = faxEntry.getString("status");		
			
			currentMessage = faxEntry.getString("statusMessage");

			if (currentMessage == null) {
				// Set to empty so the message comparison near the end never meets null.
				currentMessage = "";
			}
			
			// attempt to get status properties from the server
			try {
				remoteStatus = job.getProperty("STATE");
				statusMessage = job.getProperty("STATUS");
				lastAttemptTimeString = job.getProperty("sendtime");
				remoteAttemptsString = job.getProperty("ndials");
				
				// Defaults to the local status, so entries that are not pending keep their status.
				newStatus = localStatus;
			} catch (Exception e) {
				// couldn't get status properties so mark as failed
				faxEntry.set("status", "F");
				faxEntry.set("statusMessage", e.getMessage());
				faxEntry.store();
				FaxService.sendFaxFailureNotification(faxEntry,1,e);
				return false;
			}
						
			System.out.println("updateFaxFromServer() localStatus: " + localStatus);
			System.out.println("updateFaxFromServer() remoteStatus: " + remoteStatus);
			System.out.println("updateFaxFromServer() statusMessage: " + statusMessage);
			System.out.println("updateFaxFromServer() lastAttemptTimeString: " + lastAttemptTimeString);
			System.out.println("updateFaxFromServer() remoteAttemptsString: " + remoteAttemptsString);
			System.out.println("updateFaxFromServer() currentMessage: " + currentMessage);
			
				// map the server state of a pending fax to the local status
				if (!localStatus.equals("H") && localStatus.equals("P")) {
					if (remoteStatus.equals(FAILED)) {
						newStatus = "F";
					} else if (remoteStatus.equals(DONE)) {
						newStatus = "S";
					} else if (remoteStatus.equals(SUSPENDED)) {
						newStatus = "H";
					}
					if (!SimpleChecks.isZeroLength(lastAttemptTimeString)) {
						lastAttemptTimeString = formatDateTime(lastAttemptTimeString);
					}
				}
		
			System.out.println("updateFaxFromServer() newStatus: " + newStatus);
		
		// uses sendtime to determine last attempt
		
		if (!SimpleChecks.isZeroLength(lastAttemptTimeString)) {
			Timestamp serverTime = DatabaseUtil.getTimestampFromString(lastAttemptTimeString);
			Timestamp dbTime = faxEntry.getTimestamp("lastAttempt");
			
			System.out.println("updateFaxFromServer() serverTime: " + serverTime + "   dbTime: " + dbTime);
			
			// An entry with no stored time, or one that differs, takes the server time; sentTime
			// is set only when the new status is S.
			if (dbTime == null || !dbTime.equals(serverTime)) {
				System.out.println("updateFaxFromServer() setting sentTime: " + serverTime);
				faxEntry.set("lastAttempt", serverTime);
				if (newStatus.equals("S")) {
					faxEntry.set("sentTime", serverTime);
				}
				doSave = true;
			}
		}
		
		// set attempts to the server dial count, or one more than the local count if the fax succeeded
		if (!SimpleChecks.isZeroLength(remoteAttemptsString)) {
			// Example: local 2 and server ndials 3 with status P gives 3; if the status became S,
			// it gives local plus one, which is 3, whatever ndials says.
			long remoteAttempts = Long.parseLong(remoteAttemptsString);
			long localAttempts = faxEntry.getLong("attempts").longValue();		
			
			if (newStatus.equals("S")) {
				remoteAttempts = localAttempts + 1;
			}
			
			if (localAttempts != remoteAttempts) {
				System.out.println("updateFaxFromServer() setting attempts: " + remoteAttempts);
				faxEntry.set("attempts", new Long(remoteAttempts));
				doSave = true;
			}
		}
		
		// set status
		if (!localStatus.equals(newStatus)) {
			System.out.println("updateFaxFromServer() setting newStatus: " + newStatus);
			faxEntry.set("status", newStatus);
			doSave = true;
		}
		
		// set status message
		if (!statusMessage.equals(currentMessage)) {
			System.out.println("updateFaxFromServer() setting statusMessage: " + statusMessage);
			faxEntry.set("statusMessage", statusMessage);
			doSave = true;
			
			// count busy statuses reported by the server
			if (statusMessage.toUpperCase().contains("BUSY")) {
				faxEntry.addTo("busyCount", 1L);
				System.out.println("updateFaxFromServer() setting busyCount: " + faxEntry.get("busyCount"));
			}
		}
		
		System.out.println("updateFaxFromServer() saving: " + doSave);
		// update the fax queue entry if anything changed
		if (doSave) { 
			// Fires whenever anything changed and the status is F, including entries that were
			// already F locally but whose message changed.
			if (newStatus.equals("F")) {
				FaxService.sendFaxFailureNotification(faxEntry,0);
			}
			System.out.println("updateFaxFromServer() saving FaxQueue record.");
			faxEntry.store();
		} 
		} catch (Exception e) {
			// Any other error returns false, and changes not yet stored are lost.
			System.out.println("updateFaxFromServer() exeption: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		System.out.println("updateFaxFromServer() end.");
		return true;
	}

	/**
	 * While the job is in a pending state, sends up to 5 suspends 3 seconds apart, about 15
	 * seconds at worst. Returns true only if the last state read is SUSPENDED; after an exception
	 * that last state is whatever was read before it.
	 */
	public boolean suspendFax(FaxQueueValue faxEntry) {
		System.out.println("suspendFax() start ");
		
		String status = "";
    	
		try {
			// first suspend the fax
			int attempts = 0;
			int maxAttempts = 5;
			
			Job job = client.getJob(faxEntry.getLong("serverJobId"));
			
			status = job.getProperty("STATE");
			
			System.out.println("1: " + status);
			
			while (pendingStatuses.contains(status) && attempts < maxAttempts) {
				++attempts;
			    client.jsusp(job.getId());
				Thread.sleep(3000);
				
				job =  client.getJob(faxEntry.getLong("serverJobId"));
				status = job.getProperty("STATE");
				
				System.out.println("2: " + status);
			}
		} catch(Exception e) {
			System.out.println("suspendFax() exeption: " + e.getMessage());
			e.printStackTrace();
		}
		System.out.println("3: " + status);
		return status.equals(SUSPENDED);
	}
	
	/**
	 * Resubmits only a job that is currently SUSPENDED, waits 3 seconds, and reports success only
	 * if the job is then READY.
	 */
	public boolean unSuspendFax(FaxQueueValue faxEntry) {
		System.out.println("unSuspendFax() start ");
		try {
			Job job = client.getJob(faxEntry.getLong("serverJobId"));
			
			String status = job.getProperty("STATE");
			
			System.out.println("1: " + status);
			
			if (!status.equals(SUSPENDED)) {
				return false;
			}
			
		    client.jsubm(job.getId());
			Thread.sleep(3000);
			job = client.getJob(faxEntry.getLong("serverJobId"));
			status = job.getProperty("STATE");
			
			System.out.println("2: " + status);
			return status.equals(READY);
			
		} catch(Exception e) {
			System.out.println("unSuspendFax() exeption: " + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A missing job or a FAILED one is removed, its id is cleared and stored, and a new job is
	 * submitted; a SUSPENDED job is resumed; other states are left alone.
	 */
	public void sendFaxSmart (FaxQueueValue faxEntry) {
		System.out.println("\n");
    	System.out.println("HylafaxServer.sendFaxSmart() start ");
		
    	Job job = null;
    	String status = null;
    	
    	try {
    		job = client.getJob(faxEntry.getLong("serverJobId"));
    		status = job.getProperty("STATE");
    	} catch (Exception e) {
    	}
		
		try {
			if (status == null || status.equals(FAILED)) {
				removeFax(faxEntry);
				faxEntry.set("serverJobId",null);
				// Storing before resubmitting keeps the cleared id even if sendFax throws.
				faxEntry.store();
				sendFax(faxEntry);
			} else if (status.equals(SUSPENDED)) {
				unSuspendFax(faxEntry);
			}
		} catch(Exception e) {
			System.out.println("FaxJob.sendFaxSmart() problemo: " + e.toString());
			e.printStackTrace();
		}
	}
	
	public void sendFax (FaxQueueValue faxEntry) throws Exception {
    	System.out.println("\n");
    	System.out.println("HylafaxServer.sendFax() start ");
    	
    	GenericDelegator delegator = faxEntry.getDelegator();
    	
    	CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
    	
    	// Vertical resolution in lines per inch, the normal fax resolution.
    	int resolution = 98;
    	
    	Pagesize pagesize = Pagesize.LETTER;
    	
    	Vector documents = new Vector();
    	 
    	// Commas are stripped after getDialNumber has applied any dial prefix.
    	String destinationFaxNumber = companyInfo.getDialNumber(faxEntry.getString("faxNumber")).trim().replaceAll(",", "");
    	 
    	List<String> faxDocs = new ArrayList<String>();
    	
    	// The cover is added first so that it is sent ahead of the report.
    	if (faxEntry.getCover() != null) {
    		faxDocs.add(Report.generateFormat(faxEntry.getCover().getFullFilename(),"pdf"));
    	}
    	
    	String pdfFileName = "";
    	if (faxEntry.getReport() != null) {
    		pdfFileName = Report.generateFormat(faxEntry.getReport().getFullFilename(), "pdf");
    		faxDocs.add(pdfFileName);
    	}

    	// Transfer settings are sent before the uploads below use them.
    	client.noop();
    	client.mode('Z');
    	client.type('I');
    	client.form("PDF");
    	    	
    	// upload the local documents to the server
    	for (String document : faxDocs) {
    		System.out.println("FaxJob.sendFax() local doc: " + document);
    		// putTemporary returns the server-side file name, which is attached to the job later.
    		documents.addElement(client.putTemporary(new FileInputStream(document)));
    	}

    	// Falls back to 12 when the company value is missing or not numeric; the same count limits
    	// both dials and tries.
    	int faxAttempts = 12;
    	try {
    		faxAttempts = Integer.parseInt(companyInfo.getFaxAttempts());
    	} catch (Exception e) {
    	}
        	
    	String killTimeout = "000259";
    	
    	String notifyType = "none";
    	
    	int chopThreshold = 3;
    	
    	int priority = 127;
    	
        Job job = client.createJob();

        job.setFromUser(user);
        // Carries the faxQueueId, the key that getHylaFaxJobId matches on.
        job.setNotifyAddress(faxEntry.get("faxQueueId").toString());
        job.setKilltime(killTimeout);
        job.setMaximumDials(faxAttempts);
        job.setMaximumTries(faxAttempts);
        job.setPriority(priority);
        job.setDialstring(destinationFaxNumber);
        job.setVerticalResolution(resolution);
        job.setPageDimension(pagesize);
        job.setNotifyType(notifyType);
        job.setChopThreshold(chopThreshold);
                
        // attach the uploaded documents to the job
        for (int i = 0; i < documents.size(); ++i) {
        	String document = (String) documents.elementAt(i);
        	System.out.println("FaxJob.sendFax() remote doc: " + document);
        	job.addDocument(document);
        }
        
        client.submit(job);
        
        // store the fax server job id with the fax entry
        faxEntry.set("serverJobId",getHylaFaxJobId(faxEntry));
        faxEntry.store();
    }
	
    /**
     * Read by getConnectedClient when it opens the connection.
     */
    public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
