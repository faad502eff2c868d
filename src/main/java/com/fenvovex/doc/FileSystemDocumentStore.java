/*
 * Keeps each document's content as a file under a root folder read from company info, in two
 * levels of folders built from a padded form of the document id. Callers reach documents by id, by
 * identifier or by entity value; the first two resolve the Document entity through the delegator
 * and then open the file at the computed path. After writing new content, the write methods call
 * copyJsp, which copies documents whose type has render type "C" into a temp folder under every
 * Webapp root; the constructor does this for all such documents. print fills a printer's command
 * template with the file path and runs it as an external process.
 */
package com.fenvovex.doc;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DocumentTypeValue;
import com.fenvovex.rules.DocumentValue;
import com.fenvovex.rules.PrinterValue;
import com.fenvovex.rules.WebappValue;
import com.fenvovex.service.PrintServices;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class FileSystemDocumentStore extends DocumentStore {
	/**
	 * Base folder for every document path, read once in the constructor and prepended by
	 * getFileSystemPath.
	 */
	String documentRoot = null;
	GenericDelegator delegator;

	public FileSystemDocumentStore(GenericDelegator delegator) {
		this.delegator = delegator;
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		this.documentRoot = companyInfo.getDocumentStoreRoot();
		try {
			// Exceptions are printed and swallowed, so the store is still constructed when the
			// bulk copy fails.
			copyAllJsp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean print(DocumentValue document, String printerCode)
			throws GenericEntityException {
		boolean printSuccess = false;
		String printError = "";

		try {
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.delegator);

			CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(this.delegator);

			// The printer row is looked up by its code through the document's own delegator, not
			// the field set in the constructor.
			PrinterValue printer = (PrinterValue) document
					.getDelegator()
					.findByPrimaryKey("Printer",
							MapMaker.get("printerCode", printerCode));

			String sourceFileName = getFileSystemPath(document);

			System.out.println("DOC: " + document);

			System.out.println("IT IS A DOT MATRIX PRINTER: " + printerCode
					+ "  " + sourceFileName);

			// The template may hold the placeholders {FILE_NAME}, {APP_ROOT}, {LPR} and {CYG},
			// each filled in below.
			String command = printer.getString("webCommand");

			// double the backslashes in the path before substituting it
			sourceFileName = PrintServices.doubleBackSlash(sourceFileName);
			// The braces are escaped because "{" is a regex metacharacter in replaceAll's pattern,
			// and backslashes in the replacement would otherwise be read as escapes, which is why
			// the path is doubled first.
			command = command.replaceAll("\\{FILE_NAME\\}", sourceFileName);
			command = command.replaceAll("\\{APP_ROOT\\}", dbUtil
					.getRealPathForwardSlash(""));

			command = command
					.replaceAll("\\{LPR\\}", companyInfo.getLprCommand());
			command = command.replaceAll("\\{CYG\\}", companyInfo
					.getCygwinRoot());

			System.out.println("command: " + command);
			System.out.println("OSNAME: " + System.getProperty("os.name"));

			try {
				// Runtime.exec(String) splits the finished command on whitespace into the program
				// and its arguments.
				Process process = Runtime.getRuntime().exec(command);

				long waitTime = new java.util.Date().getTime();
				System.out.println("WAITING");
				// Blocks until the process exits; its output is read only afterwards, and only
				// when the exit code is nonzero.
				process.waitFor();
				waitTime = new java.util.Date().getTime() - waitTime;

				System.out.println("DONE WAITING, total time(ms): " + waitTime);

				if (process.exitValue() != 0) {
					InputStream errorIn = process.getErrorStream();
					InputStream in = process.getInputStream();
					System.out.println("RETURN CODE: " + process.exitValue());
					int i;
					// Standard error is echoed first and standard output second, each byte cast
					// directly to a char.
					while ((i = errorIn.read()) != -1) {
						System.out.print((char) i);
					}
					while ((i = in.read()) != -1) {
						System.out.print((char) i);
					}
				}

				printSuccess = true;
			} catch (Throwable t) {
				System.out.println("ERROR");
				t.printStackTrace();

				printError = t.getMessage();
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Returns the absolute file system path.
	 * 
	 * @param document
	 * @return String containing absolute file system path.
	 */
	public String getFileSystemPath(DocumentValue document) {
		return getFileSystemPath(document, false);
	}

	/**
	 * Returns the absolute file system path.
	 * 
	 * @param document
	 * @param checkFolders
	 *            causes the creation of all necessary folders (if they don't
	 *            already exist).
	 * @return String containing absolute file system path.
	 */
	public String getFileSystemPath(DocumentValue document, boolean checkFolders) {
		// A null document resolves to id 0, so failed lookups elsewhere still produce a path
		// rather than an exception here.
		long documentId = 0;
		if (document != null) {
			documentId = document.getLong("documentId");
		}

		String zeroPadded = JspFunctions.zeroFill(documentId, 9);

		// With a nine-character padded id such as 000012345 the folders are root/000/012, and the
		// file below them is named 12345; substring(3, 6) needs at least six characters.
		String fullPath = documentRoot + "/" + zeroPadded.substring(0, 3) + "/"
				+ zeroPadded.substring(3, 6);

		if (checkFolders) {
			File folder = new File(fullPath);
			// Creates the missing folders so a FileOutputStream can then open the file inside
			// them.
			if (!folder.isDirectory() && !folder.exists()) {
				folder.mkdirs();
			}
		}

		// The file name is the unpadded id, not the padded string.
		fullPath = fullPath + "/" + documentId;

		return fullPath;
	}

	@Override
	public InputStream getInputStream(long documentId) throws IOException {
		// Boxes the id so the lookup in the Long overload is shared.
		return getInputStream(new Long(documentId));
	}

	@Override
	public InputStream getInputStream(Long documentId) throws IOException {
		Map params = new HashMap();

		DocumentValue document = null;
		params.put("documentId", documentId);
		try {
			// A cached primary-key lookup; if it fails, document stays null and the stream opened
			// is for the id 0 path.
			document = (DocumentValue) delegator.findByPrimaryKeyCache(
					"Document", params);
		} catch (org.ofbiz.entity.GenericEntityException ex) {
			ex.printStackTrace();
		}

		return getInputStream(document);
	}

	@Override
	public URL getURL(String identifier) throws IOException {
		return getURL(getDocumentByIdentifier(identifier));
	}

	@Override
	public InputStream getInputStream(String identifier) throws IOException {
		return getInputStream(getDocumentByIdentifier(identifier));
	}

	public DocumentValue getDocumentByIdentifier(String identifier)
			throws IOException {
		Map params = new HashMap();
		List documents = null;
		DocumentValue document = null;
		params.put("identifier", identifier);
		try {
			// Only the first matching row is used; with no match or a failed query the method
			// returns null.
			documents = delegator.findByAndCache("Document", params);

			if (documents.size() > 0) {
				document = (DocumentValue) documents.get(0);
			}
		} catch (org.ofbiz.entity.GenericEntityException ex) {
			ex.printStackTrace();
		}

		return document;
	}

	@Override
	public InputStream getInputStream(DocumentValue document) throws IOException {
		// FileInputStream throws FileNotFoundException when no file exists at the path.
		return new FileInputStream(getFileSystemPath(document));
	}

	public URL getURL(DocumentValue document) throws IOException {
		File file = new File(getFileSystemPath(document));
		return file.toURI().toURL();
	}

	@Override
	public void createNewDocument(DocumentValue document, ZipInputStream in) {
		FileOutputStream out = null;
		BufferedOutputStream bout = null;
		try {
			// Passing true creates the id folders before the file is opened, replacing any earlier
			// content.
			out = new FileOutputStream(getFileSystemPath(document, true));
			BufferedInputStream bin = new BufferedInputStream(in);
			bout = new BufferedOutputStream(out);
			// A ZipInputStream returns -1 at the end of its current entry, so only that entry is
			// copied.
			int i = bin.read();
			while (i != -1) {
				bout.write(i);
				i = bin.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the buffered stream flushes it and closes the file; the zip stream is
				// left open for the caller's next entry.
				bout.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// copy jsp file to the webapps for compilation
		copyJsp(document);
	}

	@Override
	public void createNewDocument(DocumentValue document, InputStream in) {
		FileOutputStream out = null;
		try {

			out = new FileOutputStream(getFileSystemPath(document, true));
			int i = in.read();
			while (i != -1) {
				out.write(i);
				i = in.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Unlike the zip variant, this closes the caller's stream.
				in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// copy jsp file to the webapps for compilation
		copyJsp(document);
	}

	@Override
	public void deleteDocument(DocumentValue document) {
		try {
			// Done in its own try so the entity row is still removed when removing the file
			// throws.
			new File(getFileSystemPath(document)).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			document.remove();
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public OutputStream getNewLogFile(DocumentValue document) {
		FileOutputStream out = null;
		try {
			// Returns null if the file cannot be opened; the caller owns and closes the returned
			// stream.
			out = new FileOutputStream(getFileSystemPath(document, true));
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * Returns the entire document as a string.
	 * 
	 * @param document
	 *            the DocumentValue
	 * @return Document as a single string.
	 */
	@Override
	public String getAsText(DocumentValue document) {
		StringBuffer buf = new StringBuffer();
		try {
			InputStream in = getInputStream(document);
			int i;
			while ((i = in.read()) != -1) {
				// Each byte becomes one char with the same value from 0 to 255; on an error, the
				// text read so far is returned.
				buf.append((char) i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf.toString();
	}

	/**
	 * Replaces the content of the specified document with the specified
	 * <code>String</code>.
	 * 
	 * @param document
	 *            the document to be replaced.
	 * @param doc
	 *            the new document text.
	 */
	@Override
	public void replace(DocumentValue document, String doc) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getFileSystemPath(document, true));
			for (int i = 0; i < doc.length();) {
				// write(int) keeps only the low eight bits of each char, matching the byte-to-char
				// mapping in getAsText for values up to 255.
				out.write(doc.charAt(i++));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// copy jsp file to the webapps for compilation
		copyJsp(document);
	}

	@Override
	public void replace(DocumentValue document, InputStream in) {
		// createNewDocument truncates and rewrites the file, so this replaces the whole content.
		createNewDocument(document, in);
		// copy jsp file to the webapps for compilation
		copyJsp(document);
	}

	/**
	 * Iterates through the document types with render type "C" and copies
	 * their documents for compilation to the respective webapps. If a JSP
	 * file already exists it will be overwritten.
	 */
	@Override
	public void copyAllJsp() throws GenericEntityException {
		Map params = new HashMap();
		params.put("renderType", "C");

		// Uncached query over every document type marked for compilation, followed by each type's
		// related documents.
		List compileDocumentTypes = delegator.findByAnd("DocumentType", params);
		Iterator compileDocumentTypesIterator = compileDocumentTypes.iterator();
		while (compileDocumentTypesIterator.hasNext()) {
			DocumentTypeValue documentType = (DocumentTypeValue) compileDocumentTypesIterator
					.next();
			List documents = documentType.getRelated("Document");
			Iterator documentsIterator = documents.iterator();
			while (documentsIterator.hasNext()) {
				copyJsp((DocumentValue) documentsIterator.next());
			}
		}
	}

	/**
	 * Copies the JSP file to the "temp" directory under the "webappRoot" of
	 * every Webapp. If the directory does not exist it creates it.
	 * 
	 * @param document
	 *            Document containing the JSP file to be copied.
	 */
	public void copyJsp(DocumentValue document) {
		document.getString("fileName");

		DocumentTypeValue documentType = null;
		try {
			documentType = (DocumentTypeValue) document
					.getRelatedOneCache("DocumentType");
		} catch (GenericEntityException e1) {
			e1.printStackTrace();
		}

		String renderType = documentType.getString("renderType");

		// copy jsp files if it is setup to compile
		boolean compile = ((renderType != null) && renderType.equals("C"));

		if (!compile) {
			return;
		}

		List webapps = null;
		try {
			// Every Webapp row receives a copy, read from the entity cache.
			webapps = document.getDelegator().findAllCache("Webapp");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Iterator webappIterator = webapps.iterator();
		while (webappIterator.hasNext()) {
			WebappValue webapp = (WebappValue) webappIterator.next();

			// The temp folder is created under each webapp root when missing.
			String jspDirectory = webapp.getString("webappRoot") + "/temp";

			File jspDirectoryFile = new File(jspDirectory);
			if (!jspDirectoryFile.exists()) {
				jspDirectoryFile.mkdirs();
			}

			// For example, id 12345 with suffix jsp becomes webappRoot/temp/12345.jsp.
			String jspLocation = jspDirectory + "/"
					+ document.getString("documentId") + "."
					+ documentType.getString("suffix");

			File file = new File(jspLocation);

			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = getInputStream(document);
				out = new FileOutputStream(file);

				int i = in.read();
				while (i != -1) {
					out.write(i);
					i = in.read();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
