/*
 * Stands in for com.java4less.rfax.FaxModem from the commercial RFax library (java4less), which
 * has no public artifact. It has no modem protocol: open() opens the port named by setPortName
 * (any writable path on this machine: a device, a FIFO or a plain file), and sendFax() takes the
 * pages from the FaxProducer until it returns null, encodes each one (FaxEncoder) and writes it to
 * the port as a framed PNG:
 *
 *   FAX <number> <yyyy-MM-dd HH:mm:ss>\n
 *   PAGE <n> <width>x<height> <byte-count>\n<png bytes>\n      (once per page)
 *   END <number> <page-count>\n
 *
 * The result is true when every page was written; otherwise false with the reason in lastError.
 */
package com.java4less.rfax;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FaxModem {

    /** 0 - none, 1 - XON/XOFF, 2 - RTS/CTS. Kept for the modem settings; a file port has none. */
    public int flowControl = 0;
    /** AT command selecting RTS/CTS flow control on the modem. */
    public String ATFlowControlRTSCTS = "";
    /** Fax class, 1 or 2. */
    public int faxClass = 1;
    /** Bit order reversal (AT+FBOR) for class 2 modems. */
    public boolean AtFBOR = false;
    /** Reason of the last failure, "" after a successful send. */
    public String lastError = "";

    private boolean debug = false;
    private Writer logBuffer = null;
    private String watermarkInfo = null;
    private String tmpDir = null;
    private String portName = null;
    private final FaxEncoder encoder = new FaxEncoder();

    private FaxProducer producer = null;
    private OutputStream port = null;

    public FaxModem() {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Where debug lines go; without one they go to standard output. */
    public void setLogBuffer(Writer logBuffer) {
        this.logBuffer = logBuffer;
    }

    /** Text printed along the top of every page, followed by the page number. */
    public void setWatermarkInfo(String watermarkInfo) {
        this.watermarkInfo = watermarkInfo;
    }

    public void setTmpDir(String tmpDir) {
        this.tmpDir = tmpDir;
    }

    public String getTmpDir() {
        return tmpDir;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getPortName() {
        return portName;
    }

    public FaxEncoder getEncoder() {
        return encoder;
    }

    /**
     * Opens the port and keeps the producer for the next sendFax. Returns false, with lastError
     * set, when no port is named or it cannot be opened for writing.
     */
    public boolean open(FaxProducer producer) {
        close();
        this.producer = producer;
        if (portName == null || portName.trim().length() == 0) {
            lastError = "No port name set";
            log(lastError);
            return false;
        }
        try {
            port = new FileOutputStream(portName.trim(), true);
            lastError = "";
            log("Opened port " + portName.trim() + " (class " + faxClass + ", flow control " + flowControl + ")");
            return true;
        } catch (IOException e) {
            port = null;
            lastError = "Cannot open port " + portName.trim() + ": " + e.getMessage();
            log(lastError);
            return false;
        }
    }

    /**
     * Sends every page of the producer to the given number through the open port.
     */
    public boolean sendFax(String number) {
        if (port == null) {
            if (lastError == null || lastError.length() == 0) {
                lastError = "Port not open";
            }
            return false;
        }
        if (producer == null) {
            lastError = "No fax producer";
            return false;
        }
        if (number == null || number.trim().length() == 0) {
            lastError = "No number to dial";
            log(lastError);
            return false;
        }
        String dial = number.trim();
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int pageIndex = 0;
        try {
            log("Dialing " + dial);
            writeLine("FAX " + dial + " " + stamp);
            Image page = producer.getFaxPage(pageIndex);
            while (page != null) {
                String header = watermarkInfo == null ? null : watermarkInfo + "  " + stamp + "  Page " + (pageIndex + 1);
                BufferedImage encoded = encoder.encodePage(page, header);
                byte[] png = encoder.toPng(encoded);
                writeLine("PAGE " + (pageIndex + 1) + " " + encoded.getWidth() + "x" + encoded.getHeight() + " " + png.length);
                port.write(png);
                writeLine("");
                log("Sent page " + (pageIndex + 1) + " (" + png.length + " bytes)");
                pageIndex++;
                page = producer.getFaxPage(pageIndex);
            }
            if (pageIndex == 0) {
                lastError = "No pages to send";
                writeLine("END " + dial + " 0");
                port.flush();
                log(lastError);
                return false;
            }
            writeLine("END " + dial + " " + pageIndex);
            port.flush();
            lastError = "";
            log("Fax to " + dial + " sent, " + pageIndex + " page(s)");
            return true;
        } catch (Exception e) {
            lastError = "Error sending page " + (pageIndex + 1) + ": " + e.getMessage();
            log(lastError);
            return false;
        }
    }

    /** Closes the port; safe to call more than once. */
    public void close() {
        if (port != null) {
            try {
                port.close();
            } catch (IOException e) {
                log("Error closing port: " + e.getMessage());
            }
            port = null;
            log("Closed port " + portName);
        }
    }

    private void writeLine(String line) throws IOException {
        port.write((line + "\n").getBytes("US-ASCII"));
    }

    private void log(String line) {
        if (!debug) {
            return;
        }
        if (logBuffer != null) {
            try {
                logBuffer.write("RFAX: " + line);
                logBuffer.write(System.getProperty("line.separator"));
                logBuffer.flush();
                return;
            } catch (IOException e) {
                // fall through to the console
            }
        }
        System.out.println("RFAX: " + line);
    }
}
