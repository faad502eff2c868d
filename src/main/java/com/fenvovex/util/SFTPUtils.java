/*
 * Opens a password-authenticated SSH connection and SFTP session, changes to a remote directory,
 * and then either uploads one local file or downloads each regular remote file into a local
 * directory, optionally deleting each remote copy after it is fetched. All inputs are read from a
 * string-keyed map, and the outcome is returned in a map instead of being thrown. Exceptions
 * inside the main try block become error text. The SFTP session and the SSH connection are closed
 * at the end of the success path, and again in the finally block if either is still open.
 */
package com.fenvovex.util;

import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.SshException;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.configuration.SshConnectionProperties;
import com.sshtools.j2ssh.sftp.SftpFile;
import com.sshtools.j2ssh.transport.IgnoreHostKeyVerification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SFTPUtils {    

    /**
     * These are the values accepted under the "action" key; when that key is absent, SEND_FILE is
     * used.
     */
    public static final String SEND_FILE = "send_file";
    public static final String SEND_FILES = "send_files";
    public static final String GET_FILE = "get_file";
    public static final String GET_FILES = "get_files";
        
	/**
	 * Performs an SFTP action (send or retrieve files) described by the given arguments.
	 * @param args
	 * @return A map with "errorText", "processSuccess" and, for GET_FILES, "downloadedFiles".
	 */
	public static Map sftpAction(Map args) {
		Map returnMap = new HashMap();
		boolean processSuccess = false;
		String action = SEND_FILE;
		if (args.get("action") != null) {
			action = (String) args.get("action");
		}
		String port = (String) args.get("port");
		// A missing or empty port falls back to 22, the standard SSH port; a non-numeric value
		// fails later in Integer.parseInt and is reported as a "General exception".
		if (port == null || port.isEmpty()) port = "22";
		String host = (String) args.get("host");       
		String remoteFile = (String) args.get("remoteFile");
		String remoteDirectory = (String) args.get("remoteDirectory");
		String localFile = (String) args.get("localFile");
		String fullLocalFilePath = (String) args.get("fullLocalFilePath");
		String localDirectory = (String) args.get("localDirectory");
		String loginName = (String) args.get("loginName");
		String password = (String) args.get("password");
		
		// loginName and password must be present: these calls sit outside the try block, so a
		// missing value throws to the caller instead of producing a result map.
		loginName = loginName.trim();
		password = password.trim();
		
		boolean deleteAfterRetrieve = false;
		if (args.get("deleteAfterRetrieve") != null) {
			try {
				// Only a value whose string form is "true", ignoring case, enables deletion; any
				// other value leaves it false.
				deleteAfterRetrieve = Boolean.parseBoolean(args.get("deleteAfterRetrieve").toString());
			} catch (Exception e) {}
		}
		System.out.println("getConnectedSsh() ARGS ------------------------------------------------------- ");
		System.out.println("getConnectedSsh() action: " + action);
		System.out.println("getConnectedSsh() port: " + port);
		System.out.println("getConnectedSsh() host: " + host);
		System.out.println("getConnectedSsh() remoteFile: " + remoteFile);
		System.out.println("getConnectedSsh() remoteDirectory: " + remoteDirectory);
		System.out.println("getConnectedSsh() localFile: " + localFile);
		System.out.println("getConnectedSsh() fullLocalFilePath: " + fullLocalFilePath);
		System.out.println("getConnectedSsh() localDirectory: " + localDirectory);
		System.out.println("getConnectedSsh() loginName: " + loginName);
		System.out.println("getConnectedSsh() password: ****");
		System.out.println("getConnectedSsh() deleteAfterRetrieve: " + deleteAfterRetrieve);		
		System.out.println("getConnectedSsh() ARGS ------------------------------------------------------- ");
		
		System.out.println("sftpAction() action: " + action);
		PasswordAuthenticationClient auth = null;
		SshClient ssh = null;    
		SftpClient sftp = null;
		int result = 0;
		String errorText = "Unknown";
		try {  
			// Initialise the connection properties
			SshConnectionProperties sshProps = new SshConnectionProperties();
			sshProps.setPort(Integer.parseInt(port));
			sshProps.setHost(host);

			// Create a client instance
			ssh = new SshClient();  
			System.out.println("getConnectedSsh() ABOUT TO CONNECT: ln: " + loginName + "  pw: ****"
					+ "  host: " + host + "  port: " + port);
			ssh.connect(sshProps, new IgnoreHostKeyVerification());   
			System.out.println("getConnectedSsh() CONNECTED");

			// Authenticate
			auth = new PasswordAuthenticationClient();
			auth.setUsername(loginName);
			auth.setPassword(password);
			System.out.println("\n\n----------------------AUTHENTICATION--------------------------");
			result = ssh.authenticate(auth);
			// authentication states: 2 = failed, 3 = partial, 4 = complete
			if (result == 2) {
				errorText = "The authentication failed";
			} else if (result == 3) {
				errorText = "The authentication succeeded but another authentication is required";
			} else if (result == 4) {
				errorText = "The authentication is complete";
			}
			System.out.println(errorText);
			System.out.println("----------------------AUTHENTICATION--------------------------\n\n");
	
			// See if it worked
			if (ssh != null && ssh.isConnected()) {
				System.out.println("sftpAction() getting sftp");
				try {
					// If opening the SFTP subsystem fails, sftp stays null, so no transfer runs,
					// processSuccess stays false and errorText keeps this failure message.
					sftp = ssh.openSftpClient ();
				} catch (SshException se) {
					System.out.println("Error creating sftp client: " + se.getMessage());
					errorText = "Error creating sftp client: " + se.getMessage();
				}
				if (sftp != null && !sftp.isClosed()) {
					sftp.pwd();

					sftp.cd(remoteDirectory);
					
					if (action.equals(SEND_FILE)) {
						// With no full path given, the path is built from localDirectory and
						// localFile, adding a separator if needed; on Unix, "/data/out" and
						// "a.csv" give "/data/out/a.csv".
						if ((fullLocalFilePath == null || fullLocalFilePath.isEmpty()) && localDirectory != null) {
							if (!localDirectory.endsWith(File.separator)) {
								localDirectory += File.separator;
							}
							fullLocalFilePath = localDirectory + localFile;
						}
						// The upload goes into the remote directory selected by the cd call above.
						sftp.put(fullLocalFilePath);
					} else if (action.equals(SEND_FILES)) {
						// not implemented
					} else if (action.equals(GET_FILE)) {
						// not implemented
					} else if (action.equals(GET_FILES)) {
						List<File> downloadedFiles = new ArrayList();
						List<SftpFile> files = new ArrayList();
						
						System.out.println("dir: " + sftp.pwd() + "  file size: " + files.size());
						errorText = "Remote Files: " + files.size();
						
						files = sftp.ls();
						for (SftpFile sftpFile : files) {
							if (!sftpFile.isFile()) continue;
							String timePart = "" + (new Date()).getTime();
							// The prefix is the last five digits of the current epoch
							// milliseconds, so at 1700000012345 a remote "x.txt" is saved locally
							// as "12345-x.txt".
							timePart = timePart.substring(timePart.length() - 5, timePart.length());
							String localFileName = localDirectory + File.separator + timePart + "-" + sftpFile.getFilename();
							File returnFile = new File(localFileName);
							// Canonical paths are compared, so a remote name that would resolve
							// outside localDirectory, for example through "..", is skipped.
							if (!isInsideDirectory(new File(localDirectory + File.separator), returnFile)) {
								System.out.println("Skipping remote file outside local directory: " + sftpFile.getFilename());
								continue;
							}
							System.out.println("File3: " + sftpFile.getAbsolutePath() + "   local: " + localFileName );
							// If a local file with the same prefixed name already exists, the
							// remote file is neither downloaded nor deleted.
							if (returnFile == null || !returnFile.exists()) {
								sftp.get (sftpFile.getAbsolutePath(), localFileName);
								returnFile = new File(localFileName);
								downloadedFiles.add(returnFile);
								// Deletion happens only after get returns; if get throws, the loop
								// ends in the outer catch and this remote file is kept.
								if (deleteAfterRetrieve) {
									sftp.rm(sftpFile.getAbsolutePath());
								}
							}
						}
						returnMap.put("downloadedFiles", downloadedFiles);
						System.out.println("File4: created local files: " + downloadedFiles.size());
					}
					// processSuccess is set for every action that reaches this point, including
					// the actions whose branches do nothing.
					processSuccess = true;

					if (sftp != null && !sftp.isClosed()) {
						sftp.quit();
					}
					// Nulling the references stops the finally block from closing them a second
					// time.
					sftp = null;
					if (ssh != null && ssh.isConnected()) {
						ssh.disconnect();
					}
					ssh = null;  
				}
			} else {
				errorText = "Unknown problem after connect. Either null or not connected: " + errorText;
				System.out.println("\n\nAFTER CONNECTION: "  
						+ (ssh == null ? " " : ssh.isConnected()) 
						+ "\n\n" 
						);
			}
		} catch (Exception e) {
			errorText = "General exception: " + e.getMessage();
			e.printStackTrace();
		} finally {        
			// This cleanup covers the exception paths; errors from quit are swallowed so that
			// disconnect still runs.
			if (sftp != null && !sftp.isClosed()) {
				try {
					sftp.quit();
				} catch (Exception e) {}
			}
			sftp = null;
			if (ssh != null && ssh.isConnected()) {
				ssh.disconnect();
			}
			ssh = null;
		}
		returnMap.put("errorText", errorText);
		returnMap.put("processSuccess", processSuccess);		
		return returnMap;
	}

	/**
	 * Adding a trailing separator stops a sibling such as "/data/out2" from matching the base
	 * "/data/out". An IOException from canonical resolution reaches the caller's catch and becomes
	 * error text.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

}
