/*
 * Sends a FedEx Ground close request built from the credentials of a shared FedExShippingService,
 * then turns each returned manifest into a PDF file and a stored Document record. The constructor
 * must run before close, because it puts the service into a static field that the static request
 * builders and the file writer read. A later constructor call replaces that service for every
 * instance. close builds the request and calls the web service port. It checks the first
 * notification's code, and for each document it writes the file, creates the Document entity and
 * passes the file's stream to the DocumentStore.
 */
package com.fenvovex.shipping.fedex;

import com.fedex.close.ClientDetail;
import com.fedex.close.CloseDocument;
import com.fedex.close.CloseDocumentFormat;
import com.fedex.close.CloseDocumentSpecification;
import com.fedex.close.CloseDocumentType;
import com.fedex.close.ClosePortType;
import com.fedex.close.CloseService_Impl;
import com.fedex.close.GroundCloseDocumentsReply;
import com.fedex.close.GroundCloseWithDocumentsRequest;
import com.fedex.close.Notification;
import com.fedex.close.NotificationSeverityType;
import com.fedex.close.Op950Detail;
import com.fedex.close.ShippingDocumentPart;
import com.fedex.close.ShippingDocumentStockType;
import com.fedex.close.TransactionDetail;
import com.fedex.close.VersionId;
import com.fedex.close.WebAuthenticationCredential;
import com.fedex.close.WebAuthenticationDetail;
import com.fenvovex.doc.DocumentStore;
import com.fenvovex.rules.DocumentTypeValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.util.DatabaseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.ofbiz.entity.GenericDelegator;

/*
 Close FedEx Ground Shipments

 The close transaction produces a ground shipping document
 (manifest), which is saved to a file and stored as a document.
 */
public class Close {

	/**
	 * Static, so the credentials and label path of the last service passed to a constructor are
	 * used by every Close instance.
	 */
	private static FedExShippingService fedex;

	public Close(FedExShippingService fedex) {
		Close.fedex = fedex;
	}

	/**
	 * Returns a map that always holds closeError and documents. closeError is an empty string
	 * unless the carrier rejects the close, and documents lists the Document values created.
	 * Exceptions from the call, file writing or database work are printed and swallowed, so a
	 * caller sees them only as a shorter documents list.
	 */
	public Map close(OperatorValue operator) {
		Map returnMap = new HashMap();
		returnMap.put("closeError", "");
		List<DocumentValue> documents = new ArrayList<DocumentValue>();
		System.out.println("Close check 1");
		boolean successfulClose = true;
		// Build the CloseRequest
		GroundCloseWithDocumentsRequest request = new GroundCloseWithDocumentsRequest();

		request.setClientDetail(createClientDetail());

		request.setWebAuthenticationDetail(createWebAuthenticationDetail());

		TransactionDetail transactionDetail = new TransactionDetail();
		transactionDetail.setCustomerTransactionId("Ground Close Request");
		request.setTransactionDetail(transactionDetail);

		VersionId versionId = new VersionId();
		versionId.setServiceId("clos");
		versionId.setMajor(new Integer(2));
		versionId.setIntermediate(new Integer(0));
		versionId.setMinor(new Integer(0));
		request.setVersion(versionId);

		// The close date is set three minutes ahead of now. The same instant's millisecond value
		// later names the files and forms the CLOSE- identifier, so every document from one call
		// shares it.
		Calendar closeTime = Calendar.getInstance();
		closeTime.add(Calendar.MINUTE, 3); // 3 minutes from now
		System.out.println("CLOSE time: " + closeTime.getTime());

		request.setCloseDate(closeTime);
		System.out.println("CLOSE time: " + request.getCloseDate().getTime());

		Op950Detail od = new Op950Detail();

		// Set the document format
		CloseDocumentFormat cdf = new CloseDocumentFormat();
		cdf.setStockType(
			ShippingDocumentStockType.value7);
		od.setFormat(cdf);

		CloseDocumentSpecification cds = new CloseDocumentSpecification();
		// Manifest is the only document type requested, with its format supplied through the Op950
		// detail.
		cds.setCloseDocumentTypes(new CloseDocumentType[] { CloseDocumentType.MANIFEST });
		cds.setOp950Detail(od);

		request.setCloseDocumentSpecification(cds);

		// Send the CloseRequest and get the CloseReply

		try {
			GenericDelegator delegator = operator.getDelegator();
			CloseService_Impl service = new CloseService_Impl();
			ClosePortType port = service.getCloseServicePort();
			GroundCloseDocumentsReply reply = port.groundCloseWithDocuments(request);

			System.out.println("close repty: " + BeanUtils.describe(reply.getTransactionDetail()));
			// The PDF document type is looked up by its suffix once per close, and its id is
			// reused for every document created below.
			DocumentTypeValue pdfDocumentType =
				(DocumentTypeValue) DatabaseUtil.getDatabaseUtil(delegator).getJustOne("DocumentType", "suffix", "pdf");
			DocumentStore documentStore = DocumentStore.getDocumentStore(delegator);
			// Only the first notification decides the outcome. Code 0000 is taken as success, and
			// any other code copies that notification's message into closeError and creates no
			// documents.
			Notification n = reply.getNotifications()[0];
			if (n.getCode().equals("0000")) {
				Map m = new HashMap();
				System.out.println("Shipments have been successfully closed.");
				CloseDocument[] docs = reply.getCloseDocuments();
				for (int i = 0; i < docs.length; i++) {
					CloseDocument closeDoc = docs[i];
					// saveLabelToFile returns the path it wrote, which is reopened here as the
					// content stream for the DocumentStore.
					String fileName = saveLabelToFile(closeDoc, "" + closeTime.getTimeInMillis());
					InputStream inputStream = new FileInputStream(fileName);
					System.out.println("Adding Shipping Label as Document: " + fileName);
					m = new HashMap();
					// Each document gets a fresh id from the Document sequence. The database row
					// is created before its content is handed to the store.
					m.put("documentId", operator.getDelegator().getNextSeqIdLong("Document"));
					m.put("fileName", fileName);
					m.put("identifier", "CLOSE-" + closeTime.getTimeInMillis());
					m.put("documentTypeId", pdfDocumentType.getLong("documentTypeId"));
					m.put("operatorCode", operator.getString("loginName"));
					DocumentValue document = (DocumentValue) delegator.create("Document", m);
					System.out.println("\ncreated document:  " + m);
					documentStore.createNewDocument(document, inputStream);
					documents.add(document);

				}
			} else {
				System.out.println("CLOSE FAILED... ");
				returnMap.put("closeError", n.getMessage());
			}

			// All notifications are logged after either branch.
			printNotifications(reply.getNotifications());
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		returnMap.put("documents", documents);
		return returnMap;

	}

	// Only the first part of the document is written out
	private static String saveLabelToFile(CloseDocument closeDoc, String id) throws Exception {
		// Returns right after writing the part at index 0, so the path is labelPath +
		// "shipping_label." + id + "_0.pdf". A document with no parts writes nothing and returns
		// an empty string. labelPath is joined without a separator, so it needs its own trailing
		// slash for the file to land inside that directory.
		ShippingDocumentPart[] sdparts = closeDoc.getParts();
		for (int partIndex = 0; partIndex < sdparts.length; partIndex++) {
			ShippingDocumentPart sdpart = sdparts[partIndex];
			String labelFileName = new String(fedex.labelPath + "shipping_label." + id + "_" + partIndex + ".pdf");
			File labelFile = new File(labelFileName);
			FileOutputStream fos = new FileOutputStream(labelFile);
			fos.write(sdpart.getImage());
			fos.close();
			System.out.println("\nlabel file name " + labelFile.getAbsolutePath());
			return labelFileName;
		}
		return "";
	}

	/**
	 * Treats WARNING, NOTE and SUCCESS severities as acceptable, and null or any other severity as
	 * not.
	 */
	private static boolean isResponseOk(NotificationSeverityType notificationSeverityType) {
		if (notificationSeverityType == null) {
			return false;
		}
		if (notificationSeverityType.equals(NotificationSeverityType.WARNING)
			|| notificationSeverityType.equals(NotificationSeverityType.NOTE)
			|| notificationSeverityType.equals(NotificationSeverityType.SUCCESS)) {
			return true;
		}
		return false;
	}

	/**
	 * Both builders read the static service, so they carry whatever credentials its setCredentials
	 * last stored.
	 */
	private static ClientDetail createClientDetail() {
		ClientDetail clientDetail = new ClientDetail();
		clientDetail.setAccountNumber(fedex.accountNumber);
		clientDetail.setMeterNumber(fedex.meterNumber);
		return clientDetail;
	}

	private static WebAuthenticationDetail createWebAuthenticationDetail() {
		WebAuthenticationCredential wac = new WebAuthenticationCredential();
		wac.setKey(fedex.key);
		wac.setPassword(fedex.password);
		return new WebAuthenticationDetail(wac);
	}

	/**
	 * Prints each notification's severity, code, message and source, and prints null for a null
	 * entry before moving to the next.
	 */
	private static void printNotifications(Notification[] notifications) {
		System.out.println("Notifications:");
		if (notifications == null || notifications.length == 0) {
			System.out.println("  No notifications returned");
		}
		for (int i = 0; i < notifications.length; i++) {
			Notification n = notifications[i];
			System.out.print("  Notification no. " + i + ": ");
			if (n == null) {
				System.out.println("null");
				continue;
			} else {
				System.out.println("");
			}
			NotificationSeverityType nst = n.getSeverity();

			System.out.println("    Severity: " + (nst == null ? "null" : nst.getValue()));
			System.out.println("    Code: " + n.getCode());
			System.out.println("    Message: " + n.getMessage());
			System.out.println("    Source: " + n.getSource());
		}
	}

}
