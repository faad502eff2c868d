/*
 * Drives the document store screens over plain HTTP rather than through a shared browser helper.
 * start logs in once and keeps the session cookie, and every later request goes through open,
 * which attaches that cookie and does not follow redirects. The single test uploads a multipart
 * file and reads the new id from the answer. It then checks, in order, the stored row, the content
 * servlet, the query page, an edit, a re-upload over the same id and a delete, and each step
 * relies on the document the step before left behind.
 */
package com.fenvovex.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * doc/docstore.jsp (DocStorePage) with the util.FileUpload servlet (multipart upload) and
 * doc.DocumentStoreContentServlet (the file back).
 */
public class DocumentStoreScreenTest {

    /**
     * Used to check Document rows directly in the database, apart from what the pages show.
     */
    private static GenericDelegator delegator;
    /**
     * Root URL of the web application, prefixed to every path in open.
     */
    private static String base;
    /**
     * Holds only the name=value pair of the session cookie; it is null while the login request
     * itself is sent.
     */
    private static String cookie;

    @BeforeClass
    public static void start() throws Exception {
        TestSupport.browser(); // makes the operator "tester"
        delegator = TestSupport.delegator();
        base = TestSupport.webapp();
        // The login goes through open while cookie is still null, and because redirects are not
        // followed the 302 of a good login is returned here with its Set-Cookie header.
        HttpURLConnection c = open("/login.jsp");
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write("loginName=tester&password=tester".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, c.getResponseCode());
        // Keeps only the part before the first semicolon, so a header such as "a=b; Path=/"
        // becomes "a=b", which is what a Cookie request header carries.
        cookie = c.getHeaderField("Set-Cookie").split(";", 2)[0];
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // With redirects off, callers see 302 and 404 statuses themselves, and the cookie is never
        // lost on a followed hop.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Any status but 200 fails the test at this point, so an error page is never returned as
        // if it were content.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String get(String path) throws Exception {
        return read(open(path));
    }

    /**
     * The form must already be URL-encoded by the caller, as the test does with '+' for spaces.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = open(path);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /** The upload form's post: documentId and one file. */
    private static String upload(String documentId, String fileName, String text) throws Exception {
        // nanoTime makes the boundary differ on each call, so it is unlikely to occur inside the
        // uploaded text.
        String boundary = "----docstore" + System.nanoTime();
        HttpURLConnection c = open("/fileUpload");
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Each part opens with "--" plus the boundary, then its headers, a blank line and its
        // value; the closing delimiter adds a trailing "--". The documentId field comes before the
        // file part.
        String body = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"documentId\"\r\n\r\n" + documentId + "\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + text + "\r\n"
                + "--" + boundary + "--\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    @Test
    public void anUploadedDocumentIsListedReadEditedReplacedAndDeleted() throws Exception {
        String answer = upload("0", "dock4-picklist.txt", "Pick list for dock 4");
        // The id is read from the answer text, so an answer containing "documentId: 17" yields the
        // string "17".
        Matcher m = Pattern.compile("documentId: (\\d+)").matcher(answer);
        assertTrue(answer, m.find());
        String id = m.group(1);
        // The Document key is a Long, so the id string is converted; the row must carry the
        // operator that logged in.
        GenericValue document = delegator.findByPrimaryKey("Document", UtilMisc.toMap("documentId", Long.valueOf(id)));
        assertEquals("tester", document.getString("operatorCode"));

        // The content servlet returns the file's raw text, compared exactly.
        assertEquals("Pick list for dock 4", get("/documentStoreContentServlet?documentId=" + id));
        // The query by part of the file name must list the row by its element id and show the full
        // file name.
        String page = get("/doc/docstore.jsp?action=query&fileName=dock4");
        assertTrue(page, page.contains("id=\"document-" + id + "\""));
        assertTrue(page.contains("dock4-picklist.txt"));

        // The save posts new text; the page must echo it in the content block and the servlet must
        // then serve the changed file.
        page = post("/doc/docstore.jsp", "action=save&documentId=" + id + "&text=Pick+list+for+dock+5");
        assertTrue(page, page.contains("<pre id=\"content\">Pick list for dock 5</pre>"));
        assertEquals("Pick list for dock 5", get("/documentStoreContentServlet?documentId=" + id));

        // an upload naming the document replaces its file
        answer = upload(id, "dock4-picklist.txt", "Pick list for dock 6");
        // Re-uploading with the existing id must answer with that same id, not a new one.
        assertTrue(answer, answer.contains("documentId: " + id));
        assertEquals("Pick list for dock 6", get("/documentStoreContentServlet?documentId=" + id));

        page = post("/doc/docstore.jsp", "action=delete&documentId=" + id);
        assertTrue(page, page.contains("Document " + id + " deleted."));
        assertNull(delegator.findByPrimaryKey("Document", UtilMisc.toMap("documentId", Long.valueOf(id))));
        page = get("/doc/docstore.jsp?action=view&documentId=" + id);
        assertTrue(page, page.contains("Document " + id + " does not exist."));
        // open is used directly because read would fail on the expected 404.
        assertEquals(404, open("/documentStoreContentServlet?documentId=" + id).getResponseCode());
    }
}
