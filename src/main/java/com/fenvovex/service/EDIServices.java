/*
 * Moves EDI files between this system and trading partners over SFTP and records each exchange.
 * Inbound, retreiveEDI collects the partners that have active incoming partner docs and downloads
 * their files. For each file, importDownloadedFile stores it as a Document, creates a PENDING
 * EdiTransaction linked to it and asks the parsed EDIFile for an acknowledgment, and an email
 * notice goes out per file or per failed download. Outbound, sendEDI has the transaction's EDIFile
 * build its document, uploads the stored file and marks the transaction COMPLETE or FAILED.
 * Credential maps, document-type lookup and partner-doc searches support both directions.
 */
package com.fenvovex.service;

import com.fenvovex.doc.DocumentStore;
import com.fenvovex.doc.FileSystemDocumentStore;
import com.fenvovex.edi.EDIFile;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DocumentTypeValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.rules.EdiDocValue;
import com.fenvovex.rules.EdiPartnerValue;
import com.fenvovex.rules.EdiTransactionValue;
import com.fenvovex.rules.EdiVanValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.PartnerDocValue;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SFTPUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

public class EDIServices {
	
	/**
	 * MIME type and type name under which stored EDI documents are registered through
	 * addIfNeededDocumentType.
	 */
	public static final String contentType = "application/edi-x12";
	public static final String typeName = "EDI Document";
	/**
	 * Values written to EdiTransaction.status: new transactions start as PENDING, and sendEDI ends
	 * them as COMPLETE or FAILED.
	 */
	public static final String PENDING = "PENDING";
	public static final String COMPLETE = "COMPLETE";
	public static final String FAILED = "FAILED";
	/**
	 * Status and direction values matched against PartnerDoc rows in retreiveEDI; IN and OUT also
	 * select which remote path a credential map carries.
	 */
	public static final String ACTIVE = "Active";
	public static final String INACTIVE = "Inactive";
	public static final String IN = "IN";
	public static final String OUT = "OUT";
	/**
	 * X12 document names that getInvoicePartnerDoc treats as invoices; a partner doc matches when
	 * its EdiDoc x12Name is either one.
	 */
	public static final List<String> invoiceEportDocs = Arrays.asList("880", "810");
	
	/**
	 * Builds the SFTP request from the partner's inbound credentials and points downloads at the
	 * company temp folder. retreiveEDI reads processSuccess, downloadedFiles and errorText from
	 * the returned map.
	 */
	public static Map getFilesForPartner(EdiPartnerValue partner){
		Map m = partner.getCredentials(IN);
		m.put("localDirectory", CompanyInfo.getCompanyInfo(partner.getDelegator()).getTempFolder());
		m.put("action", "get_files");
		return SFTPUtils.sftpAction(m);
	}
	
	/**
	 * Collects connection settings under the keys the SFTP request map uses, and any missing field
	 * becomes an empty string. Any direction other than IN, including null, takes the outPath.
	 */
	public static Map getPartnerCredentials(EdiPartnerValue partner, String direction){
		Map m = new HashMap();
		m.put("port", partner.getStringBlankIfNull("tranmissionPort"));
		m.put("host", partner.getStringBlankIfNull("endPoint"));
		m.put("loginName", partner.getStringBlankIfNull("authName"));
		m.put("password", partner.getStringBlankIfNull("authPassword"));
		if(IN.equals(direction)){
			m.put("remoteDirectory", partner.getStringBlankIfNull("inPath"));
		}else{
			m.put("remoteDirectory", partner.getStringBlankIfNull("outPath"));
		}
		return m;
	}

	/**
	 * Same map layout as getPartnerCredentials, built from a VAN record instead of a partner.
	 */
	public static Map getVanCredentials(EdiVanValue van, String direction){
		Map m = new HashMap();
		m.put("port", van.getStringBlankIfNull("tranmissionPort"));
		m.put("host", van.getStringBlankIfNull("endPoint"));
		m.put("loginName", van.getStringBlankIfNull("authName"));
		m.put("password", van.getStringBlankIfNull("authPassword"));
		if(IN.equals(direction)){
			m.put("remoteDirectory", van.getStringBlankIfNull("inPath"));
		}else{
			m.put("remoteDirectory", van.getStringBlankIfNull("outPath"));
		}
		return m;
	}
	
	
	/**
	 * Inserts a new EdiTransaction with the next sequence id, stamped with the current date and
	 * time and PENDING status. A null partner or EDI doc leaves that link field unset.
	 */
	public static EdiTransactionValue createEDITransaction(EdiPartnerValue partner, EdiDocValue ediDoc, GenericDelegator delegator) throws GenericEntityException{
		Map m = new HashMap();
		m = new HashMap();
		m.put("ediTransactionId", delegator.getNextSeqIdLong("EdiTransaction"));
		if(partner != null) m.put("ediPartnerId", partner.get("ediPartnerId"));
		if(ediDoc != null)m.put("ediDocId", ediDoc.get("ediDocId"));
		m.put("transactionDate", new Date());
		m.put("transactionTime", new Timestamp(new Date().getTime()));
		m.put("status", PENDING);
		System.out.println("\nEDIServices.createEDITransaction() created edi tran:  " + m);
		return (EdiTransactionValue) delegator.create("EdiTransaction", m);
	}
	
	/**
	 * Creates the EDIFile subclass named by the doc's className through its no-argument
	 * constructor. Any failure, such as an unknown class, is printed and yields null, so callers
	 * get null rather than an exception.
	 */
	public static EDIFile getEDIFile(EdiDocValue ediDoc){
         try{
        	 String className = ediDoc.getString("className");
             Class fc = Class.forName(className);             
        	 return (EDIFile) fc.newInstance();
         }catch(Exception e){
        	 System.out.println("ERROR 1: " + e.getMessage());
        	 e.printStackTrace();
        	 return null;
         }
		
	}

	/**
	 * Partners are gathered first and deduplicated with contains, so a partner with several active
	 * inbound docs is contacted only once.
	 */
	public static Map retreiveEDI(DispatchContext dctx, Map args) throws GenericEntityException{
		GenericDelegator delegator = dctx.getDelegator();
		String errorText = "";
		Map downloadResults = new HashMap();
		Map m = new HashMap();
		m.put("direction", IN);
		m.put("status", ACTIVE);
		//Find the list of Partner Doc records that are set for download
		List<PartnerDocValue> partnerDocs = new ArrayList<PartnerDocValue>();
		List<EdiPartnerValue> parnters = new ArrayList<EdiPartnerValue>();
		partnerDocs = delegator.findByAnd("PartnerDoc", m);
		//Now loop over these records and determine the list of partners we might have files to download for
		for(PartnerDocValue partnerDoc : partnerDocs){
			EdiPartnerValue partner = partnerDoc.getEdiPartner();
			if(!parnters.contains(partner)){
				parnters.add(partner);
			}
		}
		//Now connect to each Partner and download any files
		boolean success;
		//loop over each partner found above
		for(EdiPartnerValue partner : parnters){
			//Connect to the partner and download any files in the given folder 
			m = getFilesForPartner(partner);
			// processSuccess decides for the whole partner: on failure the SFTP errorText is
			// mailed and no file is imported.
			success = (Boolean) m.get("processSuccess");
			List<File> downloadedFiles = (List<File>) m.get("downloadedFiles");
			if(success){
				if(downloadedFiles != null){
					System.out.println("\ndownloaded files:  " + downloadedFiles.size());
					//loop over each downloaded file and create an EDI Transaction for each one
					for(File downloadedFile : downloadedFiles){
						// Each file is imported on its own. A failed import still produces a
						// notification, which carries the error message instead of the success
						// text.
						downloadResults = importDownloadedFile(downloadedFile, delegator);
						sendNotification(downloadResults.get("messageText").toString(), delegator);
					}					
				}
			}else{
				sendNotification(m.get("errorText").toString(), delegator);
			}
		}
		return ServiceUtil.returnSuccess();
	}	
	
	/**
	 * Returns the text after the last dot of the file name, or txt when the file is null or the
	 * name has no dot. For example, order.850.edi gives edi and README gives txt.
	 */
	public static String getSuffix(File downloadedFile){
    	String suffix = "txt";
		if(downloadedFile != null && downloadedFile.getName().contains(".")){
			suffix = downloadedFile.getName().substring(downloadedFile.getName().lastIndexOf(".") + 1);
    	}
 		return suffix;		
	}

	/**
	 * Prefixes the body with the company name and the current time, then mails it from the company
	 * contact address to the EDI notify address, sending as a fixed operator login. Errors are
	 * only printed and the result is true in every case, so callers cannot tell that a send
	 * failed.
	 */
	public static boolean sendNotification(String messageBody, GenericDelegator delegator){
		try{
			CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
			OperatorValue operator = (OperatorValue) delegator.findByPrimaryKeyCache("Operator", MapMaker.get("loginName", "sunbelt"));		
			String sendTo = companyInfo.getEDINotify();
			String messageSubject = "EDI Notification";
			System.out.println("EDI Notification: subj: " + messageSubject);
			System.out.println("EDI Notification: message: " + messageBody);
			System.out.println("EDI Notification: to: " + sendTo);
			messageBody = companyInfo.getCompanyName() + "\n" + new Date() + "\n" + messageBody;
			SendEmailPage.sendEmail(companyInfo.getEmailContact(), sendTo, "", "", messageSubject, messageBody, null, "", operator);		
		}catch(Exception ex){
			System.out.println("Error sending EDI Notification Email: " + ex.getMessage());
			ex.printStackTrace();
		}	
		return true;
	}
	
	public static Map importDownloadedFile(File downloadedFile, GenericDelegator delegator){
		DocumentStore documentStore = DocumentStore.getDocumentStore(delegator);
		DocumentTypeValue docType;
		DocumentValue document;
		EdiTransactionValue ediTransaction = null;
		EdiPartnerValue senderPartner;
		EdiDocValue ediDoc;
		String messageText = "";
		EDIFile ediFile;
		Map downloadResults = new HashMap();
		downloadResults.put("success", false);
		try{	
			System.out.println("file:  " + downloadedFile.getName());
        	// This stream goes to EDIFile for parsing, which yields the sending partner and EDI
        	// doc before anything is written.
        	FileInputStream inputStream = new FileInputStream(downloadedFile.getAbsolutePath());
        	ediFile = new EDIFile(inputStream, delegator);
        	senderPartner = ediFile.getSendingEdiPartner();
        	ediDoc = ediFile.getEdiDoc();
        	// Finds or adds a document type keyed by the file's suffix, so it depends on the
        	// downloaded file's extension.
        	docType = documentStore.addIfNeededDocumentType(delegator, getSuffix(downloadedFile), typeName, contentType);
        	Map m = new HashMap();
        	m.put("documentId", delegator.getNextSeqIdLong("Document"));
        	m.put("fileName", downloadedFile.getName());
        	m.put("identifier", downloadedFile.getName());
        	m.put("documentTypeId", docType.getLong("documentTypeId"));
        	m.put("operatorCode", "sunbelt");
        	document = (DocumentValue) delegator.create("Document", m);
        	System.out.println("\ncreated document:  " + m);
			// A fresh stream is opened so the document store receives the file from its first
			// byte, since the earlier stream went to the parser.
			inputStream = new FileInputStream(downloadedFile.getAbsolutePath());
        	documentStore.createNewDocument(document, inputStream);
        	ediTransaction = createEDITransaction(senderPartner, ediDoc, delegator);
        	ediTransaction.linkToDocument(document);
        	System.out.println("CREATED EDI TRANSACTION: " + ediTransaction.get("ediTransactionId"));
        	messageText = "Successfully downloaded file " + downloadedFile.getName() + ".\nCreated EDI Transaction " + ediTransaction.get("ediTransactionId");
        	// success is set before the acknowledgment step, so an exception from
        	// createAcknowledgment leaves success true but replaces messageText with the error.
        	downloadResults.put("success", true);
    		//Now see if we need to send an acknowledgment    	
        	ediFile.setEdiTransaction(ediTransaction);
        	ediFile.createAcknowledgment();
		}catch(Exception e){
			System.out.println("\nERROR 1");
			e.printStackTrace();
			messageText = "Error importing file " + downloadedFile.getName() + ": " + e.getMessage();
		}
		downloadResults.put("messageText", messageText);
		return downloadResults;
	}
	
	public static Map sendEDI(Map args)throws GenericEntityException{
		String messageText = "";
		Map m = new HashMap();
		// Expects args to hold an OperatorValue under operator and an EdiTransactionValue under
		// transaction; the delegator is taken from the operator.
		OperatorValue operator = (OperatorValue) args.get("operator");
		EdiTransactionValue tran = (EdiTransactionValue) args.get("transaction");
		GenericDelegator delegator = operator.getDelegator();
		FileSystemDocumentStore documentStore = (FileSystemDocumentStore) DocumentStore.getDocumentStore(delegator);
		DocumentValue document;
		// getSuffix(null) gives txt, so outbound documents fall under the txt document type.
		documentStore.addIfNeededDocumentType(delegator, getSuffix(null), typeName, contentType);
		Map creeateResults = new HashMap();
		creeateResults.put("success", false);
		try{
			//first get information about the EDI partner
			EdiPartnerValue partner = tran.getEdiPartner();
			EDIFile ediFile = getEDIFile(tran.getEdiDoc());
			ediFile.setOperator(operator);
			ediFile.setEdiTransaction(tran);
			ediFile.setDelegator(delegator);
			ediFile.setFileName(tran.getPartnerDoc().getEdiDoc().getString("docName"));
			creeateResults = ediFile.createFile();
			// Status is set to FAILED first and raised to COMPLETE only after a successful upload.
			// Because store runs after either branch, both a createFile failure and a failed
			// upload persist FAILED. When createFile reports no success, no messageText is added.
			tran.set("status", FAILED);
			// createFile's success value is read through toString, so it may be either a Boolean
			// or a string.
			if(Boolean.parseBoolean(creeateResults.get("success").toString())){
				document = (DocumentValue) creeateResults.get("document");
				m = partner.getCredentials(OUT);
				// The upload sends the file the document store has already written, found through
				// its file system path.
				m.put("fullLocalFilePath", documentStore.getFileSystemPath(document));
				m.put("action", "send_file");
				m = SFTPUtils.sftpAction(m);				
				boolean success = (Boolean) m.get("processSuccess");
				if(success){
					messageText = "Successfully sent file " + document.getString("fileName") + " for " + tran.getPrimaryRecordDisplay() + " to Partner " + partner.getString("name");
					tran.set("status", COMPLETE);
				}else{
					messageText = "FAILED to send file " + document.getString("fileName") + " for " + tran.getPrimaryRecordDisplay() + " to Partner " + partner.getString("name");					
				}
				creeateResults.put("messageText", messageText);
			}
			tran.store();
		}catch(Exception e){
			System.out.println("\nERROR 1");
			e.printStackTrace();
			creeateResults.put("messageText", "Error: " + e.getMessage());
		}
		return creeateResults;
	}	
	
	/**
	 * Stores fileText as a UTF-8 document named after the EDIFile's file name. The owner is the
	 * file's operator, or a fixed default operator login when none is set. Any exception is
	 * printed and yields null instead of a document.
	 */
	public static DocumentValue createExportDocument(EDIFile file, String fileText)throws GenericEntityException{
		DocumentValue document;
		GenericDelegator delegator = file.getDelegator();
		FileSystemDocumentStore documentStore = (FileSystemDocumentStore) DocumentStore.getDocumentStore(delegator);
		try{
			OperatorValue operator = file.getOperator();
			if(operator == null){
				operator = (OperatorValue) delegator.findByPrimaryKeyCache("Operator", MapMaker.get("loginName", "sunbelt"));				
			}
        	InputStream inputStream = new ByteArrayInputStream(fileText.getBytes("UTF-8"));
	    	DocumentTypeValue docType = documentStore.addIfNeededDocumentType(delegator, getSuffix(null), typeName, contentType);
	    	Map m = new HashMap();
	    	m.put("documentId", delegator.getNextSeqIdLong("Document"));
	    	m.put("fileName", file.getFileName());
	    	m.put("identifier", file.getFileName());
	    	m.put("documentTypeId", docType.getLong("documentTypeId"));
	    	m.put("operatorCode", operator.get("loginName"));
	    	document = (DocumentValue) delegator.create("Document", m);
	    	System.out.println("\ncreated document:  " + m);
	    	documentStore.createNewDocument(document, inputStream);
	    	return document;
		}catch(Exception e){
			System.out.println("\nERROR 1");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the first of the partner's docs whose EDI doc is X12 997, or null when there is
	 * none. A missing x12Name reads as blank and never matches.
	 */
	public static PartnerDocValue getAcknowledgmentPartnerDoc(EdiPartnerValue partner)throws GenericEntityException{
		for(PartnerDocValue partnerDoc : partner.getPartnerDocs()){
			if(partnerDoc.getEdiDoc().getStringBlankIfNull( "x12Name").equals("997")){
				return partnerDoc;
			}
		}
		return null;
	}

	/**
	 * Works like getAcknowledgmentPartnerDoc but matches any name in invoiceEportDocs; the first
	 * match in the partner's doc order wins.
	 */
	public static PartnerDocValue getInvoicePartnerDoc(EdiPartnerValue partner)throws GenericEntityException{
		for(PartnerDocValue partnerDoc : partner.getPartnerDocs()){
			if(invoiceEportDocs.contains(partnerDoc.getEdiDoc().getStringBlankIfNull( "x12Name"))){
				return partnerDoc;
			}
		}
		return null;
	}
	
}
