/*
 * Captures what NumericToAlphaSpanish's main prints for one amount and compares the trimmed text.
 * The cases cover millions with a unit, millions with a thousand and a hundred, zero with cents,
 * and tens with units.
 */
package com.fenvovex.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** NumericToAlphaSpanish's command line spells an amount in Spanish words. */
public class NumericToAlphaSpanishTest {

    private static String run(String amount) {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text));
        try {
            NumericToAlphaSpanish.main(new String[] {amount});
        } finally {
            System.setOut(out);
        }
        // trim drops the line end that the program prints.
        return text.toString().trim();
    }

    @Test
    public void spellsMillionsThousandsHundredsZeroAndCents() {
        // The cents come out as two digits over 100: 05 for .05, and 00 for a whole amount such as
        // 2001100.
        assertEquals(">UN MILLON UNO DOLARES 05/100 DOLARS", run("1000001.05"));
        assertEquals(">DOS MILLONES MIL CIEN DOLARES 00/100 DOLARS", run("2001100"));
        assertEquals(">CERO DOLARES 99/100 DOLARS", run("0.99"));
        assertEquals(">SESENTA Y OCHO DOLARES 00/100 DOLARS", run("68"));
    }
}
