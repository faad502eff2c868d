package com.fenvovex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenvovex.TestSupport;

/** The start: a fresh database, InitData's menu, the first operator, login and the menu. */
public class LoginTest {

    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        base = TestSupport.webapp();
        CookieHandler.setDefault(new CookieManager());
    }

    @Test
    public void firstOperatorLogsInAndSeesTheMenuAndAWrongPasswordIsRefused() throws Exception {
        assertTrue(get("/").contains("Create the first operator"));
        assertTrue(post("/login.jsp", "action=createFirstOperator&loginName=admin&fullName=Admin"
                + "&password=s3cret&confirmPassword=s3cret").contains("Operator admin created"));
        assertTrue(post("/login.jsp", "action=createFirstOperator&loginName=other"
                + "&password=x&confirmPassword=x").contains("There are operators already"));

        assertTrue(post("/login.jsp", "loginName=admin&password=wrong").contains("Login name or password is not correct."));
        assertTrue(get("/menu.jsp").contains("loginName"));

        String menu = post("/login.jsp", "loginName=admin&password=s3cret");
        assertTrue(menu, menu.contains("CARRIER MASTER"));
        assertTrue(menu.contains("/logout.jsp"));
    }

    private static String get(String path) throws Exception {
        return read((HttpURLConnection) new URL(base + path).openConnection());
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
