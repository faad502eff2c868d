/*
 * Reads the whole input stream into a list of lines the first time hasNextRecord or getNextRecord
 * runs, then hands the lines out one by one, using the inherited record count as the cursor.
 * Writing a file is not supported.
 */
package com.fenvovex.load;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PositionalFile extends FormattedFile {

    private List records;

    public PositionalFile(){}

   @Override
   public Map createFile() {
       throw new UnsupportedOperationException("Not supported yet.");
   }


   /**
    * Reads lines until the stream reports no bytes available; records must already exist, which
    * fileInit ensures. Returns false on an I/O error, keeping the lines read so far.
    */
   public boolean setRecords(DataInputStream dis) {
        try {
            while (dis.available() != 0) {
                records.add(dis.readLine());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

   @Override
   public boolean fileInit() {
        System.out.println("PositionalFile.fileInit() Start.");

        BufferedInputStream bis = null;
        DataInputStream dis = null;
        boolean success = false;
        // A fresh list on each call replaces any lines read earlier.
        records = new ArrayList();
        
        try {

            bis = new BufferedInputStream(getInStream());
            dis = new DataInputStream(bis);
            
            success = setRecords(dis);

            bis.close();
            dis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("PositionalFile.fileInit() size: " + records.size());
        return success;
    }


   @Override
   public Object getNextRecord() {
        int count = getRecordCount();
        setRecordCount(count+1);
        if (records == null) {
            fileInit();
        }

        if (records == null) {
            return null;
        }
        return records.get(count);
    }

   @Override
   public boolean hasNextRecord() {
       if (records == null) {
           fileInit();
       }
       
       return getRecordCount() < (records.size())?true:false;
   }

    public List getRecords() {
        return records;
    }

    public void setRecords(List records) {
        this.records = records;
    }
}
