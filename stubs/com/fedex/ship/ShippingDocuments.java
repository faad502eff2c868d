/*
 * Part of the stand-in for the carrier's generated web-service client (JAX-RPC stubs for the
 * FedEx Ship and Close Services), which is not published and whose server cannot be reached. The
 * port stand-ins draw their labels and manifests here: a one-page PDF of text lines (Courier), or
 * an EPL2 label program for thermal label stock.
 */
package com.fedex.ship;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ShippingDocuments {

    /**
     * A PDF document of the given lines, 60 lines to a letter page; each line is cut at 90
     * characters.
     */
    public static byte[] pdf(List lines) {
        List pages = new ArrayList();
        List current = new ArrayList();
        for (int i = 0; i < lines.size(); i++) {
            if (current.size() == 60) {
                pages.add(current);
                current = new ArrayList();
            }
            current.add(String.valueOf(lines.get(i)));
        }
        pages.add(current);

        int pageCount = pages.size();
        // objects: 1 catalog, 2 pages, 3 font, then per page: page object and its content stream
        List objects = new ArrayList();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuffer kids = new StringBuffer();
        for (int p = 0; p < pageCount; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pageCount + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
        for (int p = 0; p < pageCount; p++) {
            List pageLines = (List) pages.get(p);
            StringBuffer content = new StringBuffer();
            content.append("BT /F1 10 Tf 12 TL 40 750 Td\n");
            for (int i = 0; i < pageLines.size(); i++) {
                content.append('(').append(escape((String) pageLines.get(i))).append(") '\n");
            }
            content.append("ET\n");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objects.size()];
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuffer sb = new StringBuffer();
        sb.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int i = 0; i < offsets.length; i++) {
            String o = String.valueOf(offsets[i]);
            sb.append("0000000000".substring(o.length())).append(o).append(" 00000 n \n");
        }
        sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        write(out, sb.toString());
        return out.toByteArray();
    }

    /**
     * An EPL2 label program: the lines as text rows and the barcode value as a Code 128 barcode,
     * printed once.
     */
    public static byte[] epl(List lines, String barcode) {
        StringBuffer sb = new StringBuffer();
        sb.append("\nN\nq812\nQ1218,24\n");
        int y = 20;
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.get(i)).replace('"', '\'');
            if (line.length() > 45) {
                line = line.substring(0, 45);
            }
            sb.append("A20,").append(y).append(",0,3,1,1,N,\"").append(line).append("\"\n");
            y += 30;
        }
        if (barcode != null && barcode.length() > 0) {
            sb.append("B60,").append(y + 20).append(",0,1,3,7,200,B,\"").append(barcode).append("\"\n");
        }
        sb.append("P1\n");
        try {
            return sb.toString().getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return sb.toString().getBytes();
        }
    }

    private static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        int n = Math.min(s.length(), 90);
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 32 || c > 126) {
                sb.append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        try {
            byte[] b = s.getBytes("ISO-8859-1");
            out.write(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
