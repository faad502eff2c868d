/*
 * Runs EntityModelMaker's main against a local port where nothing listens and captures what it
 * prints. The output must begin with the failed socket connection line, which names server x and
 * that port.
 */
package com.fenvovex.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;

/** EntityModelMaker's command line loads the Informix driver and connects; with no server there it stops at the connection. */
public class EntityModelMakerTest {

    @Test
    public void loadsTheDriverAndStopsAtTheConnection() throws Exception {
        // Binding port 0 gets a free local port, and closing it at once leaves nothing listening
        // there.
        ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Output is captured here, and the finally block puts the original System.out back.
        System.setOut(new PrintStream(text));
        try {
            EntityModelMaker.main(new String[] {"null", "N", "target/", "jdbc:informix-sqli://127.0.0.1:" + port + "/db:INFORMIXSERVER=x", "informix", "secret"});
        } finally {
            System.setOut(out);
        }
        assertTrue(text.toString(), text.toString().startsWith("WORKING: Socket connection to server (x@127.0.0.1:" + port + ") failed."));
    }
}
