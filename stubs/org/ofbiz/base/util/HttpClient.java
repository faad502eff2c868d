/*
 * Stands in for OFBiz base utilities (org.ofbiz.base.util.HttpClient), written from the
 * application's calls: a small HTTP client over java.net.HttpURLConnection. get() sends the
 * parameters in the query string, post() sends them form-encoded; both return the body.
 */
package org.ofbiz.base.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClient {

    public static final String module = HttpClient.class.getName();

    private URL url;
    private Map parameters = new LinkedHashMap();
    private Map headers = new LinkedHashMap();
    private int timeout = 30000;
    private boolean followRedirects = true;
    private String contentType = null;
    private int responseCode = -1;
    private String characterEncoding = "UTF-8";

    public HttpClient() {
    }

    public HttpClient(URL url) {
        this.url = url;
    }

    public HttpClient(String url) {
        setUrl(url);
    }

    public HttpClient(URL url, Map parameters) {
        this.url = url;
        setParameters(parameters);
    }

    public HttpClient(String url, Map parameters) {
        setUrl(url);
        setParameters(parameters);
    }

    public HttpClient(URL url, Map parameters, Map headers) {
        this(url, parameters);
        setHeaders(headers);
    }

    public HttpClient(String url, Map parameters, Map headers) {
        this(url, parameters);
        setHeaders(headers);
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /** An unparsable address is kept as null and reported when the request is made. */
    public void setUrl(String url) {
        try {
            this.url = url == null ? null : new URL(url);
        } catch (MalformedURLException e) {
            Debug.logWarning(e, module);
            this.url = null;
        }
    }

    public URL getUrl() {
        return url;
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void setParameters(Map parameters) {
        this.parameters = new LinkedHashMap();
        if (parameters != null) this.parameters.putAll(parameters);
    }

    public Map getParameters() {
        return parameters;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setHeaders(Map headers) {
        this.headers = new LinkedHashMap();
        if (headers != null) this.headers.putAll(headers);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void followRedirects(boolean follow) {
        this.followRedirects = follow;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String get() throws HttpClientException {
        return send("GET");
    }

    public String post() throws HttpClientException {
        return send("POST");
    }

    public String get(Map parameters) throws HttpClientException {
        setParameters(parameters);
        return get();
    }

    public String post(Map parameters) throws HttpClientException {
        setParameters(parameters);
        return post();
    }

    private String encodeParameters() throws HttpClientException {
        StringBuffer buf = new StringBuffer();
        try {
            for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                if (buf.length() > 0) buf.append('&');
                buf.append(URLEncoder.encode(String.valueOf(e.getKey()), characterEncoding));
                buf.append('=');
                buf.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), characterEncoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new HttpClientException("Cannot encode parameters", e);
        }
        return buf.toString();
    }

    private String send(String method) throws HttpClientException {
        if (url == null) {
            throw new HttpClientException("Cannot send a request: no URL");
        }
        String query = encodeParameters();
        HttpURLConnection con = null;
        try {
            URL target = url;
            if ("GET".equals(method) && query.length() > 0) {
                String base = url.toExternalForm();
                target = new URL(base + (base.indexOf('?') >= 0 ? "&" : "?") + query);
            }
            con = (HttpURLConnection) target.openConnection();
            con.setRequestMethod(method);
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setInstanceFollowRedirects(followRedirects);
            con.setUseCaches(false);
            for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                con.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
            if ("POST".equals(method)) {
                byte[] body = query.getBytes(characterEncoding);
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", contentType != null ? contentType
                        : "application/x-www-form-urlencoded; charset=" + characterEncoding);
                con.setFixedLengthStreamingMode(body.length);
                OutputStream out = con.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            responseCode = con.getResponseCode();
            InputStream in = responseCode >= 400 ? con.getErrorStream() : con.getInputStream();
            String text = readBody(in, charsetOf(con.getContentType()));
            if (responseCode >= 400) {
                throw new HttpClientException("HTTP " + responseCode + " from " + target + ": " + text);
            }
            return text;
        } catch (IOException e) {
            throw new HttpClientException("Request to " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (con != null) con.disconnect();
        }
    }

    private String charsetOf(String contentType) {
        if (contentType != null) {
            int at = contentType.toLowerCase().indexOf("charset=");
            if (at >= 0) {
                String cs = contentType.substring(at + 8).trim();
                int semi = cs.indexOf(';');
                if (semi >= 0) cs = cs.substring(0, semi).trim();
                if (cs.startsWith("\"") && cs.endsWith("\"") && cs.length() > 1) cs = cs.substring(1, cs.length() - 1);
                if (cs.length() > 0) return cs;
            }
        }
        return characterEncoding;
    }

    private static String readBody(InputStream in, String charset) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            return buf.toString(charset);
        } catch (UnsupportedEncodingException e) {
            return buf.toString("UTF-8");
        }
    }
}
