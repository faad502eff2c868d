/*
 * Serves SMTP conversations on a loopback port chosen by the system, one connection at a time, on
 * a daemon thread that the constructor starts. It answers each command with a fixed reply. It
 * appends every line a client sends, message body included, to received.
 */
package com.fenvovex.mail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Takes SMTP conversations on 127.0.0.1 one after another and keeps what the clients sent. */
public class SmtpServer extends Thread {
    public final ServerSocket socket;
    /**
     * A StringBuffer, since the server thread appends to it while a test thread reads it.
     */
    public final StringBuffer received = new StringBuffer();

    public SmtpServer() throws Exception {
        socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    public void run() {
        while (true) {
            // try-with-resources closes each client socket after QUIT or at end of input, and the
            // loop then waits for the next client.
            try (Socket s = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                OutputStream out = s.getOutputStream();
                reply(out, "220 localhost SMTP");
                String line;
                boolean data = false;
                while ((line = in.readLine()) != null) {
                    received.append(line).append('\n');
                    if (data) {
                        // A lone dot ends the message body; until then, body lines get no reply.
                        if (line.equals(".")) {
                            data = false;
                            reply(out, "250 queued");
                        }
                    } else if (line.toUpperCase().startsWith("EHLO")) {
                        reply(out, "250-localhost\r\n250 8BITMIME");
                    } else if (line.toUpperCase().startsWith("DATA")) {
                        data = true;
                        reply(out, "354 go on");
                    } else if (line.toUpperCase().startsWith("QUIT")) {
                        reply(out, "221 bye");
                        break;
                    } else {
                        reply(out, "250 OK");
                    }
                }
            } catch (Exception e) {
                // Any failure, including one from accept, ends the thread for good.
                return;
            }
        }
    }

    private static void reply(OutputStream out, String text) throws Exception {
        out.write((text + "\r\n").getBytes("UTF-8"));
        out.flush();
    }
}
