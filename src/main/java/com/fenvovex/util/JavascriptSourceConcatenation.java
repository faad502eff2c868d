/*
 * Builds one combined script file by copying every file named in a script list, in list order,
 * into dcs3-all.js under the jsui folder beneath the root given as the first program argument.
 */
package com.fenvovex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JavascriptSourceConcatenation {

	public JavascriptSourceConcatenation(String root) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(root+"dcs3/webapp/dcs3/jsui/dcs3-all.js"));
		BufferedReader in = new BufferedReader(new FileReader(root+"dcs3/webapp/dcs3/jsui/scriptlist.txt"));
		String line;
		while ((line = in.readLine()) != null) {
			// matches needs the whole line, before trimming, to be '#' followed by at least one
			// character for it to count as a comment.
			if ((line.trim().length() > 0) && !line.matches("^#.+")) {
				// ignore blanks and lines that start with #
				line = line.trim();
				// Entries are appended directly to the webapp folder path, so each entry needs its
				// own leading separator.
				BufferedReader in2 = new BufferedReader(new FileReader(root+"dcs3/webapp/dcs3"+line));
				String line2;
				while ((line2 = in2.readLine()) != null) {
					out.write(line2);
					out.newLine();
				}
				in2.close();
			}
		}
		out.close();
		in.close();
	}
	
	public static void main(String[] args) throws IOException {
		System.out.println("Concatenate Javascript Source");
		new JavascriptSourceConcatenation(args[0]);
	}
}
