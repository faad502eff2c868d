/*
 * Rewrites JSP files under a directory tree so that each occurrence of "d:fmtPercentD(" gains ",
 * delegator" just before the next closing parenthesis. The constructor runs doFixFmt at once.
 * doFixFmt lists the folder through JustReports, recurses into subfolders, and copies each JSP
 * line by line through fixLine into tmp.jsp in the temporary folder. Only when at least one line
 * changed is the original deleted and the temporary file renamed over it. The filesFixed and
 * linesFixed counters accumulate across the whole recursion, and main prints them afterward.
 */
package com.fenvovex.util.refactor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;

public class FixFmt { 

    public FixFmt(String source, String tmpDir) { 
        doFixFmt(source, tmpDir);
    }

    int filesFixed = 0;
    int linesFixed = 0;

    public void doFixFmt(String source, String tmpDir) { 

	System.out.println("SOURCE: " + source);
        File sourceFolder = new File(source);
        
	File[] reports = sourceFolder.listFiles(new JustReports());
    
	for (int i = 0; i < reports.length; i++) { 

	    if (reports[i].isDirectory()) { 
		System.out.println("DIRECTORY: " + reports[i].getAbsolutePath());
		doFixFmt(reports[i].getAbsolutePath(), tmpDir);
		continue;
	    }

	    try { 

		File inFile = reports[i];
		// The same temporary path is reused for every file, so an unchanged file's copy stays
		// there until the next file overwrites it.
		File outFile = new File(tmpDir + "/tmp.jsp");

		BufferedReader in = new BufferedReader(new FileReader(reports[i]));
		BufferedWriter out = new BufferedWriter(new FileWriter(outFile));
		String str;

		boolean fix = false;

    		while ((str = in.readLine()) != null) {

		    String fixedStr = fixLine(str, "d:fmtPercentD(", 0);

		    if (!fixedStr.equals(str)) { 
			linesFixed++;
			out.write(fixedStr);
			out.newLine();
			System.out.println("");
			System.out.println("STR1: " + str);
			System.out.println("STR2: " + fixedStr);
			fix = true;
		    } else { 
			out.write(str);
			out.newLine();
		    }

		}

		in.close();
		out.close();

		if (fix) { 
		    filesFixed++;
		    System.out.println(" Fix: " + reports[i].getName() + " " + reports[i].getAbsolutePath());
		    inFile.delete();
                    outFile.renameTo(inFile);
		} else { 
		    System.out.println("Skip: " + reports[i].getName() + " " + reports[i].getAbsolutePath());
		}

	    } catch (Exception e) { 
		System.out.println("ERROR: " + e.getMessage());
		e.printStackTrace();
	    }
	}
    }

    /**
     * Inserts ", delegator" before the first ")" after each match, then recurses with the search
     * restarted one character past the match just handled. For example, "x d:fmtPercentD(v) y"
     * becomes "x d:fmtPercentD(v, delegator) y".
     */
    public String fixLine(String str, String pattern, int lastOccur) { 
	int curOccur = 0;

	if ((curOccur = str.indexOf(pattern, lastOccur)) != -1) { 
	    int paren = str.indexOf(")", curOccur + 1);
	    str = str.substring(0, paren) + ", delegator" + str.substring(paren);
	    str = fixLine(str, pattern, curOccur + 1);
	}

	return str;
    }

    public static void main(String args[]) {
        FixFmt cr = new FixFmt(args[0], args[1]);
	System.out.println("Files: " + cr.filesFixed);
	System.out.println("Lines: " + cr.linesFixed);
    }

    /**
     * Keeps subfolders and .jsp files, and skips folders named CVS or WEB-INF.
     */
    private class JustReports implements FilenameFilter { 
	
	public boolean accept(File dir, String name) { 

	    if (name == null) { 
		return false;
	    }

	    if (name.equals("CVS")) { 
		return false;
	    }

	    if (name.equals("WEB-INF")) { 
		return false;
	    }

	    File file = new File(dir + "/" + name);
	    
	    if (file.isDirectory()) { 
		return true;
	    }

	    if (name.endsWith(".jsp")) { 
		return true;
	    }

	    return false;
	}
    }
}
