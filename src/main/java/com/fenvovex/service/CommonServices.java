/*
 * Sends e-mail over SMTP, sets the company business date, and logs long gaps between session
 * heartbeats. sendMail is the main path: it takes its connection values from the context, or from
 * the company's e-mail server settings when no host is given. It then builds its own JavaMail
 * session and MIME message, adding recipients from getAddresses and files from getAttachments, and
 * sends through an smtp Transport. Failures come back as the map built by error rather than as
 * exceptions. The other two services share no state with sendMail or with each other.
 */
package com.fenvovex.service;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.util.SessionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpSession;

import org.ofbiz.base.util.Debug;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

/**
 * Services used across the application: sending mail through SMTP, setting the business date, and
 * watching the heartbeat of the operators' sessions.
 */
public class CommonServices {

    /**
     * Passed as the logging category in every Debug call of this class.
     */
    public static final String module = CommonServices.class.getName();

    /**
     * secureConnectionType values: no security, STARTTLS on the plain port, or SSL from the start.
     * Any value starting with T means TLS and any value starting with S means SSL.
     */
    public static final String NONE = "N";
    /**
     * isTls and isSsl read only the first letter, without regard to case, so "tls" or "T" selects
     * STARTTLS, while "STARTTLS" starts with S and selects SSL.
     */
    public static final String TLS = "TLS";
    public static final String SSL = "SSL";

    /**
     * Used when neither the context nor the company settings give a port.
     */
    public static final int DEFAULT_SMTP_PORT = 25;
    /**
     * 60000 ms is 60 seconds, applied to both connecting and each read.
     */
    public static final int SMTP_TIMEOUT_MILLIS = 60000;

    /**
     * Sends one e-mail message through an SMTP server.
     *
     * Context: sendFrom, sendTo, sendCc, sendBcc (addresses separated by commas or semicolons),
     * ccList (a List of more Cc addresses), subject, body, contentType (text/plain when blank),
     * sendVia (SMTP host) and sendPort, authUser and authPass (login when authUser is given),
     * secureConnectionType (N, TLS or SSL), attachments (a List of EmailAttachment or file names)
     * and attachmentMap (attachment name to file). Without sendVia the company's e-mail server
     * settings are used.
     *
     * Returns responseMessage "success", or "error" with errorMessage.
     */
    public static Map sendMail(DispatchContext dctx, Map context) {
        // Blank context values are turned into null so that they count as absent.
        String sendVia = trimToNull(context.get("sendVia"));
        Object sendPort = context.get("sendPort");
        String authUser = trimToNull(context.get("authUser"));
        // The password is not trimmed, so leading or trailing spaces in it are kept.
        String authPass = (String) context.get("authPass");
        String secureConnectionType = trimToNull(context.get("secureConnectionType"));

        // Used only when the context has no host; the five connection values are then all replaced
        // from the settings, so a context authUser without a sendVia is overwritten (possibly by
        // null).
        if (sendVia == null && dctx != null && dctx.getDelegator() != null) {
            Map settings = null;
            try {
                // A failure here is only logged; settings stays null and the missing host is
                // reported below.
                settings = CompanyInfo.getCompanyInfo(dctx.getDelegator()).getEmailServerSettings();
            } catch (Exception e) {
                Debug.logError(e, "Problem reading the e-mail server settings", module);
            }
            if (settings != null) {
                sendVia = trimToNull(settings.get("smtpHost"));
                sendPort = settings.get("smtpPort");
                authUser = trimToNull(settings.get("authenticatsionUser"));
                authPass = (String) settings.get("authenticationPassword");
                secureConnectionType = trimToNull(settings.get("secureConnectionType"));
            }
        }
        if (sendVia == null) {
            return error("No SMTP server (sendVia) given for the e-mail");
        }

        // sendPort may be a String or a number, since trimToNull uses toString; " 587 " gives 587,
        // while "abc" ends the call with an error result instead of an exception.
        int port = DEFAULT_SMTP_PORT;
        String portString = trimToNull(sendPort);
        if (portString != null) {
            try {
                port = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
                return error("Bad SMTP port: " + portString);
            }
        }

        String sendFrom = trimToNull(context.get("sendFrom"));
        String subject = (String) context.get("subject");
        String body = (String) context.get("body");
        String contentType = trimToNull(context.get("contentType"));
        if (contentType == null) {
            contentType = "text/plain";
        }

        // Session.getInstance builds a new session from these properties on each call, so settings
        // never carry over between messages.
        Properties props = new Properties();
        props.put("mail.smtp.host", sendVia);
        props.put("mail.smtp.port", String.valueOf(port));
        props.put("mail.smtp.connectiontimeout", String.valueOf(SMTP_TIMEOUT_MILLIS));
        props.put("mail.smtp.timeout", String.valueOf(SMTP_TIMEOUT_MILLIS));
        // This only tells JavaMail to log in; the credentials themselves are passed to
        // transport.connect below.
        if (authUser != null) {
            props.put("mail.smtp.auth", "true");
        }
        // With starttls.required the send fails when the server offers no STARTTLS, rather than
        // going on unencrypted; SSL still uses port 25 unless a port such as 465 is given.
        if (isTls(secureConnectionType)) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        } else if (isSsl(secureConnectionType)) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        // Sets the envelope sender (MAIL FROM), separately from the From header set on the
        // message.
        if (sendFrom != null) {
            props.put("mail.smtp.from", sendFrom);
        }

        try {
            Session session = Session.getInstance(props);
            MimeMessage message = new MimeMessage(session);
            if (sendFrom != null) {
                message.setFrom(new InternetAddress(sendFrom));
            }
            // Any malformed address throws AddressException, which ends the whole send in the
            // first catch below.
            InternetAddress[] to = getAddresses(context.get("sendTo"), null);
            InternetAddress[] cc = getAddresses(context.get("sendCc"), (Collection) context.get("ccList"));
            InternetAddress[] bcc = getAddresses(context.get("sendBcc"), null);
            // A message with only Cc or only Bcc recipients is still accepted.
            if (to.length == 0 && cc.length == 0 && bcc.length == 0) {
                return error("No recipient given for the e-mail");
            }
            if (to.length > 0) message.setRecipients(Message.RecipientType.TO, to);
            if (cc.length > 0) message.setRecipients(Message.RecipientType.CC, cc);
            if (bcc.length > 0) message.setRecipients(Message.RecipientType.BCC, bcc);
            message.setSubject(subject == null ? "" : subject, "UTF-8");
            message.setSentDate(new Date());

            List attachments = getAttachments(context);
            // UTF-8 is added unless a charset is already named: "text/html" becomes "text/html;
            // charset=UTF-8", while "text/html; charset=ISO-8859-1" is kept.
            String bodyContentType = contentType.indexOf("charset") == -1 ? contentType + "; charset=UTF-8" : contentType;
            // Without attachments the body is the whole message; otherwise the body is the first
            // part of a multipart, followed by one part per file.
            if (attachments.isEmpty()) {
                message.setContent(body == null ? "" : body, bodyContentType);
            } else {
                Multipart multipart = new MimeMultipart();
                MimeBodyPart textPart = new MimeBodyPart();
                textPart.setContent(body == null ? "" : body, bodyContentType);
                multipart.addBodyPart(textPart);
                for (Iterator it = attachments.iterator(); it.hasNext(); ) {
                    EmailAttachment attachment = (EmailAttachment) it.next();
                    File file = new File(attachment.getFile());
                    // One unreadable file aborts the send before any connection is made.
                    if (!file.canRead()) {
                        return error("Cannot read the attachment " + attachment.getFile());
                    }
                    MimeBodyPart filePart = new MimeBodyPart();
                    filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
                    // getName drops the directory, so a name of "/tmp/report.pdf" is shown as
                    // "report.pdf".
                    filePart.setFileName(new File(attachment.getFileName()).getName());
                    multipart.addBodyPart(filePart);
                }
                message.setContent(multipart);
            }
            // Updates the message headers, such as Content-Type and MIME-Version, from the content
            // before it is written out.
            message.saveChanges();

            Transport transport = session.getTransport("smtp");
            try {
                if (authUser != null) {
                    // Connects with the explicit host and port; the no-argument connect instead
                    // reads mail.smtp.host and mail.smtp.port from the properties.
                    transport.connect(sendVia, port, authUser, authPass);
                } else {
                    transport.connect();
                }
                // getAllRecipients joins the To, Cc and Bcc lists, so every address set above is
                // delivered.
                transport.sendMessage(message, message.getAllRecipients());
            } finally {
                // Closing in finally releases the connection even when sending throws.
                transport.close();
            }
            Debug.logInfo("Sent e-mail \"" + subject + "\" through " + sendVia + ":" + port, module);
        } catch (AddressException e) {
            Debug.logError(e, "Bad e-mail address", module);
            return error("Bad e-mail address: " + e.getMessage());
        } catch (MessagingException e) {
            Debug.logError(e, "Problem sending e-mail through " + sendVia + ":" + port, module);
            return error("Problem sending e-mail through " + sendVia + ":" + port + ": " + e.getMessage());
        }

        Map result = ServiceUtil.returnSuccess();
        result.put("responseMessage", "success");
        return result;
    }

    /**
     * Sets the company business date to today's date; scheduled daily in the early morning, so
     * the new day is the business date from its start.
     */
    public static Map setBusinessDateToToday(DispatchContext dctx, Map context) {
        // Called outside the try, so a failure while loading the company info propagates instead
        // of becoming an error result.
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(dctx.getDelegator());
        try {
            companyInfo.setBusinessDate(companyInfo.getTodayDate());
        } catch (Exception e) {
            Debug.logError(e, "Problem setting the business date", module);
            return ServiceUtil.returnError("Cannot set the business date: " + e.getMessage());
        }
        return ServiceUtil.returnSuccess();
    }

    /**
     * Called on each heartbeat of a monitored session. A gap between two heartbeats longer than
     * the session's time-out (or 30 minutes when the session has none) is logged, since the
     * browser stopped pinging for that long.
     */
    public static void checkSessionPing(SessionInfo sessionInfo, Date newBeat, Date lastBeat) {
        // Without both beats or the session info, no gap can be measured and nothing is logged.
        if (sessionInfo == null || newBeat == null || lastBeat == null) {
            return;
        }
        // Integer division truncates: a 1999 ms gap counts as 1 second, and a lastBeat later than
        // newBeat gives a negative gap that is never logged.
        long gapSeconds = (newBeat.getTime() - lastBeat.getTime()) / 1000;
        long allowedSeconds = 30 * 60;
        HttpSession session = sessionInfo.getSession();
        if (session != null) {
            try {
                // Zero or a negative value means the session has no time-out, so the 1800-second
                // default stays; with 900, a gap of 901 seconds is warned about.
                if (session.getMaxInactiveInterval() > 0) {
                    allowedSeconds = session.getMaxInactiveInterval();
                }
            } catch (IllegalStateException e) {
                // the session was invalidated; keep the default
            }
        }
        // A gap exactly equal to the allowed time is not a warning.
        if (gapSeconds > allowedSeconds) {
            Debug.logWarning("Session " + sessionInfo.getSessionId() + " of " + sessionInfo.getLoginName()
                    + " had no heartbeat for " + gapSeconds + " seconds (last " + lastBeat + ", now " + newBeat + ")", module);
        } else if (Debug.verboseOn()) {
            Debug.logVerbose("Session " + sessionInfo.getSessionId() + " heartbeat after " + gapSeconds + " seconds", module);
        }
    }

    private static boolean isTls(String secureConnectionType) {
        return secureConnectionType != null && secureConnectionType.toUpperCase().startsWith("T");
    }

    private static boolean isSsl(String secureConnectionType) {
        return secureConnectionType != null && secureConnectionType.toUpperCase().startsWith("S");
    }

    /**
     * Adds responseMessage and errorMessage to ServiceUtil's error map, matching the keys that
     * sendMail documents.
     */
    private static Map error(String message) {
        Map result = ServiceUtil.returnError(message);
        result.put("responseMessage", "error");
        result.put("errorMessage", message);
        return result;
    }

    /**
     * Accepts any object through toString, so numbers and strings are handled alike; null and
     * whitespace-only both give null.
     */
    private static String trimToNull(Object o) {
        if (o == null) {
            return null;
        }
        String s = o.toString().trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * The addresses in a comma or semicolon separated string, followed by those in the list.
     */
    private static InternetAddress[] getAddresses(Object addresses, Collection more) throws AddressException {
        // Addresses from the string come first, then those from the collection, with duplicates
        // kept.
        List l = new ArrayList();
        String s = trimToNull(addresses);
        if (s != null) {
            StringTokenizer st = new StringTokenizer(s, ",;");
            while (st.hasMoreTokens()) {
                String address = st.nextToken().trim();
                if (address.length() > 0) {
                    l.add(new InternetAddress(address));
                }
            }
        }
        if (more != null) {
            for (Iterator it = more.iterator(); it.hasNext(); ) {
                String address = trimToNull(it.next());
                if (address != null) {
                    l.add(new InternetAddress(address));
                }
            }
        }
        // Returns an empty array, never null, so sendMail can check lengths directly.
        return (InternetAddress[]) l.toArray(new InternetAddress[l.size()]);
    }

    /**
     * The files to attach, from "attachments" (EmailAttachment or file name elements) and from
     * "attachmentMap" (attachment name to file).
     */
    private static List getAttachments(Map context) {
        List l = new ArrayList();
        Object attachments = context.get("attachments");
        // A non-collection value is ignored; EmailAttachment elements are kept as they are, and
        // any other element is taken as a file name through toString, with blank ones skipped.
        if (attachments instanceof Collection) {
            for (Iterator it = ((Collection) attachments).iterator(); it.hasNext(); ) {
                Object o = it.next();
                if (o instanceof EmailAttachment) {
                    l.add(o);
                } else if (trimToNull(o) != null) {
                    l.add(new EmailAttachment(o.toString().trim()));
                }
            }
        }
        // Map entries come after the list; the value is the file and the key is passed as the
        // attachment name.
        Object attachmentMap = context.get("attachmentMap");
        if (attachmentMap instanceof Map) {
            for (Iterator it = ((Map) attachmentMap).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                String file = trimToNull(entry.getValue());
                if (file != null) {
                    // An entry with a blank file is skipped, and a null key falls back to the file
                    // path as the name.
                    l.add(new EmailAttachment(file, entry.getKey() == null ? file : entry.getKey().toString()));
                }
            }
        }
        return l;
    }
}
