/*
 * Walks a directory tree, counts the non-blank lines in accepted files and prints totals per
 * extension and overall. The constructor runs the recursive countLines walk, which prints every
 * accepted path. getTotals creates one LineCountTypeTotals per extension in totalsByType on first
 * use, and afterwards the constructor adds up those entries. TheFileFilter decides which entries
 * the walk descends into or reads.
 */
package com.fenvovex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class LineCount {
	TheFileFilter fileFilter = new TheFileFilter();
	/**
	 * Maps extension text to its LineCountTypeTotals; because it is a HashMap, the TOTAL lines
	 * print in no fixed order.
	 */
	HashMap totalsByType = new HashMap();
	
	public LineCount(String dir) {
		File root = new File(dir);
		countLines(root);
		// show totals
		long files = 0;
		long lines = 0;
		Collection values = totalsByType.values();
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			LineCountTypeTotals totals = (LineCountTypeTotals)iterator.next();
			System.out.println("TOTAL: "+totals.getType()+" "+totals.getFiles()+" "+totals.getLines());
			files = files + totals.getFiles();
			lines = lines + totals.getLines();
		}
		System.out.println("Files: "+files);
		System.out.println("Lines: "+lines);
	}
	
	public void countLines(File root) {
		File[] files = root.listFiles(fileFilter);
		for (int i=0; i < files.length; i++) {
			System.out.println(files[i].getAbsolutePath());
			if (files[i].isDirectory()) {
				// recurse
				countLines(files[i]);
			} else {
				// An error opening or reading one file is printed and the loop continues with the
				// next entry.
				try {
					LineCountTypeTotals totals = getTotals(files[i].getName());
					BufferedReader in = new BufferedReader(new FileReader(files[i]));
					totals.setFilesPlusOne();
					String line;
					while ((line = in.readLine()) != null) {
						// Whitespace-only lines are not counted.
						if(line.trim().length() > 0) {
							totals.setLinesPlusOne();
						}
					}
					in.close();
				} catch (Exception e) {
					System.out.println("ERROR: "+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * The type is the text after the last dot: 'a.b.xml' gives 'xml', and a name with no dot gives
	 * the empty string.
	 */
	public LineCountTypeTotals getTotals(String fileName) {
		// get file type from name
		int dotLoc = fileName.lastIndexOf('.');
		String type = "";
		if (dotLoc >= 0) {
			type = fileName.substring(dotLoc+1);
		}
		// get the totals ref for this type
		LineCountTypeTotals totals = (LineCountTypeTotals)totalsByType.get(type);
		if (totals == null) {
			// does not exist. create a new one and add to map
			totals = new LineCountTypeTotals(type);
			totalsByType.put(type, totals);
		}
		return totals;
	}

	public static void main(String[] args) {
		new LineCount(args[0]);
	}

	public class TheFileFilter implements FileFilter {
		public boolean accept(File pathname) {
			String name = pathname.getName();
			// This is checked before isDirectory, so CVS directories are never descended into;
			// every other directory is accepted.
			if (name.equals("CVS")) {
				return false;
			} else if (pathname.isDirectory()) {
				return true;
			} else if (name.equals("CVS")) {
				return false;
			} else if (name.endsWith("~")) {
				return false;
			} else if (name.startsWith(".#")) {
				return false;
			} else if (name.endsWith(".java")) {
				return true;
			} else if (name.endsWith(".properties")) {
				return true;
			} else if (name.endsWith(".xml")) {
				return true;
			} else if (name.endsWith(".tld")) {
				return true;
			} else if (name.endsWith(".jsp")) {
				return true;
			} else if (name.endsWith(".tag")) {
				return true;
			} else if (name.endsWith(".css")) {
				return true;
			} else if (name.endsWith(".jrxml")) {
				return true;
			}
			return false;
		}
	}
}
