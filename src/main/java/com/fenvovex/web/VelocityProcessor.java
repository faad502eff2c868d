/*
 * Evaluates Velocity template text against a context and returns the rendered string.
 */
package com.fenvovex.web;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

public class VelocityProcessor{

    public VelocityProcessor() {
        try {
            // Initializes the shared static engine; a failure is only printed.
            Velocity.init();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String evaluate(Context context, String templateText) throws IOException {
       java.io.Writer w = new StringWriter();
       // The name string is the log tag Velocity uses in error messages.
       Velocity.evaluate(context, w, "VELOCITY PROCESSOR",templateText);
       return w.toString();
    }
}
