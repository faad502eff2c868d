/*
 * Converts between spreadsheet workbooks and delimited text with Apache POI's HSSF classes,
 * reading only the first sheet and writing one new sheet. Going out, getData copies each sheet row
 * into a list of strings, and convertExcelToDelimited writes those lists as wrapped, delimited
 * lines. Coming in, each text line is cleaned and split by getList. The cells are then written all
 * as text (setData), as numbers where a value parses as a double (the stream overload), or by
 * per-column field types from JspFunctions (the File overload). createXLSFromList writes a header
 * row and an in-memory string table with per-type cell styles. All methods are static, share no
 * state and build their own workbook on each call.
 */
package com.fenvovex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.ofbiz.entity.GenericDelegator;

public class ExcelFormatter {
    private GenericDelegator delegator;

    /**
     * Fixes the delimiter to a comma and the text delimiter to a double quote, then delegates to
     * convertExcelToDelimited.
     */
    public static void convertExcelToCSV(String xlsFile, String csvFile) throws IOException, FileNotFoundException {
        convertExcelToDelimited(xlsFile, csvFile, ",", "\"");
    }

    /**
     * Reads the first sheet through getData and writes one output line per sheet row, so rows
     * missing from the sheet still appear as empty lines. Every value is wrapped in textDelimiter
     * and separated by delimiter: a row ["a", "1"] with "," and "\"" becomes "a","1". The
     * FileWriter overwrites delimFile.
     */
    public static void convertExcelToDelimited(String xlsFile, String delimFile, String delimiter, String textDelimiter) throws IOException, FileNotFoundException {
        ArrayList data = getData(xlsFile);
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(delimFile)));

        for (int x = 0; x < data.size(); x++) {
            StringBuffer dataline = new StringBuffer("");
            ArrayList line = (ArrayList) data.get(x);
            
            for (int y = 0; y < line.size(); y++) {
                String value = (String) line.get(y);
                // The delimiter goes only between values, never before the first or after the
                // last.
                if (y > 0) dataline.append(delimiter); // append delimiter
                dataline.append(textDelimiter);
                dataline.append(value);
                dataline.append(textDelimiter);
                value = null;
            }
            
            out.println(dataline.toString());
            dataline = null;
            line = null;
        }

        out.close();
        out = null;
        data = null;
    }
    
    /**
     * Converts only when the CSV path names an existing regular file and createNewFile makes a
     * new, empty xls file. createNewFile returns false when the target already exists, so an
     * existing xls file is left untouched and only the error line is printed. Rows go through the
     * stream overload, so numeric-looking values become number cells.
     */
    public static void convertCSVToExcel(String csvFile, String xlsFile) throws IOException, FileNotFoundException {
        //create the csv and corresponding Excel file Objs passed in, using their path/filename
        File fileCsv = new File(csvFile); File fileXls = new File(xlsFile);

        //at this point, simply check that the csv file exists and is a 'file'
        //and check that an empty file of the Excel object was created
        if (fileCsv != null && fileCsv.exists() && fileCsv.isFile() && fileXls != null && fileXls.createNewFile()) {
            convertDelimitedToExcel((OutputStream)new FileOutputStream(fileXls), (InputStream) new FileInputStream(fileCsv), ",", "\"");
        } else {
            System.out.println("ExcelFormatter.convertCSVToExcel() ERROR: evidently there is a problem with csv fiel: " + csvFile + " or xls file: " + xlsFile);
        }

    }
    /**
     * Same file checks as the two-argument version, but each column gets a type: the i-th map in
     * csvFieldInfo describes the i-th CSV column under the key "fieldType".
     */
    public static void convertCSVToExcel(String csvFile, String xlsFile, List csvFieldInfo) throws IOException, FileNotFoundException {
        //create the csv and corresponding Excel file Objs passed in, using their path/filename
        File fileCsv = new File(csvFile); File fileXls = new File(xlsFile);

        //at this point, simply check that the csv file exists and is a 'file'
        //and check that an empty file of the Excel object was created
        if (fileCsv != null && fileCsv.exists() && fileCsv.isFile() && fileXls != null && fileXls.createNewFile()) {
          List fieldTypes = new ArrayList();
          for (int i=0; i<csvFieldInfo.size(); i++) {
            Map fieldInfoMap = (Map) csvFieldInfo.get(i);
            Long fieldType = (Long)fieldInfoMap.get("fieldType");
            // A map without a "fieldType" entry makes that column a string column, which the
            // writer later copies as text.
            if (fieldType==null)
                fieldType = JspFunctions.STRING;
            fieldTypes.add(fieldType);
          }
          // The File overload opens both files itself because it reads the CSV twice.
          convertDelimitedToExcel(fileXls,  fileCsv, fieldTypes, ",", "\"");
        } else {
            System.out.println("ExcelFormatter.convertCSVToExcel() ERROR: evidently there is a problem with csv fiel: " + csvFile + " or xls file: " + xlsFile);
        }

    }

    /**
     * Stream form of the CSV conversion with a comma and a double quote. The caller supplies both
     * streams; the output stream is written but not closed here.
     */
    public static void convertCSVToExcel(OutputStream outStream, InputStream csvdataStream) throws IOException, FileNotFoundException {
        convertDelimitedToExcel(outStream, csvdataStream, ",", "\"");
    }

    /**
     * Splits one delimited line into values, treating text between two textDelim characters as one
     * value even if it holds the delimiter. Both delim and textDelim reach String.split, which
     * reads them as regular expressions. A null input or delim gives an empty list. Lines without
     * textDelim take a simple path that trims values and keeps empty fields. Lines with textDelim
     * keep quoted values untrimmed and skip pieces left empty by splitting.
     */
    public static List getList(String input, String delim, String textDelim) {
        //initialize array and stuff
        ArrayList stringValues = new ArrayList();

        
        //check for nulls
        if (input != null && delim != null) {
            //first, check for string (the param one) ending in the delimiter.
            if (input.length() > 0 && ! input.equals(delim) && input.substring(input.length() - 1, input.length()).equals(delim)) {
                // A single trailing delimiter is dropped when the last character equals delim, so
                // "a,b," splits like "a,b". A line that is exactly the delimiter is left as it is.
                input = input.substring(0, input.length() - 1);
            }
                        
            //then check for no textDelimiters (indicates no textDelim in any values)
            if (input.indexOf(textDelim) == -1) {
                // String.split drops trailing empty strings but keeps inner ones, so "a,,b" gives
                // "a", "", "b", and an empty line gives a single empty value.
                String[] vals = input.split(delim); //split on simple split character

                //add array values to the List.  Check to make sure none are null or just the delimiter character
                for (int i = 0; i < vals.length; i++) {
                    String val = vals[i];
                    if (val != null && ! val.equals(delim)) {
                        // In this branch textDelim does not occur in the input, so the replace
                        // changes nothing and the trim removes surrounding spaces: " b " becomes
                        // "b".
                        val = val.replace(textDelim, "").trim();
                        stringValues.add(val);
                    }
                }

            } else { //else there IS text delims somewhere in the input.
                //we have to account for nulls that are PART of the delimiter.  (for example, ,,,,, but noting else)
                //for the purposes of this, we will ADD a character (or string) that will indicate there should be a null value there.
                //then we iterate through to back out the indicator, replacing it with ""
                String doubleDelimStr = delim + delim;
                StringBuffer inputBuf = new StringBuffer(input);
                // Each pair of adjacent commas gets a "##" marker between them, so the empty field
                // survives the later split, which would otherwise drop it. For example "x",,"y"
                // becomes "x",##,"y".
                if (input.contains(doubleDelimStr))
                {
                    // Scanning continues over the growing buffer. After an insertion the next
                    // position holds '#', so the same pair is not marked twice, and ",,," becomes
                    // ",##,##,".
                    for (int i=0; i<inputBuf.length()-1; i++)
                    {
                        char c1 = inputBuf.charAt(i);
                        char c2 = inputBuf.charAt(i+1);
                        if ((c1 == ',') && (c2 == ','))
                        {
                            inputBuf.replace(i, i+2, ",##,");
                        }
                    }
                }
                input = inputBuf.toString();
                // Splitting on the text delimiter separates unquoted stretches from quoted values:
                // for the input a,"b,c",d with a comma and a double quote the pieces are [a,]
                // [b,c] [,d].
                String[] vals = input.split(textDelim); //initial split on textDelim
                for (int i = 0; i < vals.length; i++) {
                //if a piece is not empty and neither starts nor ends with the simple delimiter,
                // it is a quoted value and is added whole; otherwise it is split on the delimiter
                    if (!( vals[i].equals("") )) {
                        // A piece that neither starts nor ends with delim is taken as a quoted
                        // value and added whole, commas included, so [b,c] stays one value. [a,]
                        // and [,d] are split on delim and give a and d.
                        if (! vals[i].substring(0,1).equals(delim) && ! vals[i].substring(vals[i].length() - 1, vals[i].length()).equals(delim)) {
                            stringValues.add(vals[i]);
                        } else {
                            String[] subVals = vals[i].split(delim);
                            for (int j = 0; j < subVals.length; j++) {
                                if (subVals[j] != null && ! subVals[j].equals("")) {
                                    // The "##" marker turns back into an empty value, while other
                                    // empty pieces from the split are skipped, so "x",##,"y"
                                    // yields x, "" and y.
                                    if (subVals[j].equals("##")) {
                                        stringValues.add("");
                                    }else {
                                        stringValues.add(subVals[j]);
                                    }
                                }
                            }

                        }
                    }
                } //end for
                System.out.println("NOTE: stringValues Size = " + stringValues.size());
                System.out.println("now stringValues in getList are::::");
                for (int i=0; i<stringValues.size(); i++)
                    System.out.println(stringValues.get(i) + "\t");

            }
        }
        return stringValues;
    }

    /**
     * Reads the first sheet of an HSSF workbook into a list holding one list of strings per row,
     * from row 0 through getLastRowNum inclusive. Each cell is turned into text by its type, and a
     * missing row becomes an empty list, so list index equals sheet row index. The input stream is
     * closed once all rows are copied.
     */
    public static ArrayList getData(String xlsFile) throws IOException, FileNotFoundException {
        ArrayList data = new ArrayList();
        FileInputStream fis = new FileInputStream(xlsFile);
        HSSFWorkbook wb = new HSSFWorkbook(fis);
        HSSFSheet sh = wb.getSheetAt(0);
        HSSFRow row = null;
        HSSFCell cell = null;
        int rowCounter = 0;
        int lastRow = sh.getLastRowNum();

        while (rowCounter <= lastRow) {
            row = sh.getRow(rowCounter);
            ArrayList dataline = new ArrayList();

            if (row != null) {
                int cellCounter = 0;
                // The cell loop runs from index 0 through getLastCellNum() inclusive. A missing
                // cell yields "" so later values keep their column positions.
                int lastCell = row.getLastCellNum() + 1;

                while (cellCounter < lastCell) {

                    String value = "";
                    int ct = 0;
                    cell = row.getCell((short) cellCounter);

                    if (cell != null) {
                        // Each case reads the cell with the getter that matches its type code. A
                        // code with no case leaves the value as "".
                        ct = cell.getCellType();

                        switch (ct) {
                            case 0:
                                value = "" + cell.getNumericCellValue();

                                // if there is a .0 at the end of the line just strip it off
                                if (value != null && value.length() > 2 && value.endsWith(".0")) {
                                    // Numeric cells come back as doubles, so a whole number 42
                                    // prints as "42.0" and is cut to "42". 42.5 stays "42.5", and
                                    // an exponent form such as "1.0E10" does not end in ".0" and
                                    // is kept.
                                    value = value.substring(0, value.length() - 2);
                                }
                                break;

                            case 1:
                                value = cell.getStringCellValue();
                                break;

                            // Formula cells contribute the formula text, not its computed result.
                            case 2:
                                value = cell.getCellFormula();
                                break;

                            case 3:
                                value = "";
                                break;

                            case 4:
                                value = "" + cell.getBooleanCellValue();
                                break;

                            case 5:
                                value = "ERROR";
                                break;

                            default:
                                break;
                        }

                    }
                    cellCounter++;
                    dataline.add(value);
                    value = null;
                }
            }

            rowCounter++;
            data.add(dataline);
            dataline = null;
        }
        
        fis.close();
        fis = null;
        wb = null;
        sh = null;
        row = null;
        cell = null;

        return data;
    }

    /**
     * Writes data as a new single-sheet workbook to xlsFile. Row x of the list becomes sheet row
     * x, and element y becomes column y. Every element must be a String. All cells share one style
     * whose built-in format is looked up by the name "text", so numbers in the list stay text
     * cells.
     */
    public static void setData(String xlsFile, ArrayList data) throws IOException, FileNotFoundException {
        FileOutputStream outter = new FileOutputStream(xlsFile);
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        HSSFRow row = null;
        HSSFCell cell = null;

        HSSFCellStyle textStyle = wb.createCellStyle();
        textStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));

        for (int x = 0; x < data.size(); x++) {
            ArrayList dataline = (ArrayList) data.get(x);
            row = sheet.createRow(x);

            for (int y = 0; y < dataline.size(); y++) {
                String value = (String) dataline.get(y);

                cell = row.createCell((short) y);
                cell.setCellStyle(textStyle);
                cell.setCellValue(value);
                value = null;
            }

            dataline = null;
        }

        // The workbook stays in memory until write serializes it in one go. Closing the
        // FileOutputStream afterwards completes the file.
        wb.write(outter);
        outter.close();

        
        outter = null;
        wb = null;
        textStyle = null;
        sheet = null;
        row = null;
        cell = null;
    }
    
    /**
     * Same layout and text style as the file version, but written to a caller-supplied stream. The
     * stream is left open, so the caller decides when to close it.
     */
    public static void setData(OutputStream outStream, ArrayList data) throws IOException, FileNotFoundException {
        
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        HSSFRow row = null;
        HSSFCell cell = null;

        HSSFCellStyle textStyle = wb.createCellStyle();
        textStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("text"));

        for (int x = 0; x < data.size(); x++) {
            ArrayList dataline = (ArrayList) data.get(x);
            row = sheet.createRow(x);

            for (int y = 0; y < dataline.size(); y++) {
                String value = (String) dataline.get(y);

                cell = row.createCell((short) y);
                cell.setCellStyle(textStyle);
                cell.setCellValue(value);
                value = null;
            }

            dataline = null;
        }

        wb.write(outStream);
        
        wb = null;
        textStyle = null;
        sheet = null;
        row = null;
        cell = null;
    }

    /**
     * Reads delimFile line by line, splits each line with getList and passes all rows to setData,
     * so every cell in xlsFile is text. Unlike the other overloads, the delimiter arguments come
     * before the output path.
     */
    public static void convertDelimitedToExcel(String delimFile, String delimiter, String textDelimiter, String xlsFile) throws IOException, FileNotFoundException {
        ArrayList data = new ArrayList(); // holds all the rows
        BufferedReader in = new BufferedReader(new FileReader(delimFile));
        String dataline = "";

        do {
            dataline = in.readLine();
            if (dataline != null) {
                // Line-feed, carriage-return and form-feed characters become spaces, and the line
                // is trimmed before splitting, so stray control characters do not end up in the
                // first or last value.
                dataline = dataline.replace('\n', ' ').replace('\r', ' ').replace('\f', ' ').trim();
                // An empty line still produces a row, holding the single empty value getList
                // returns for it.
                List datacells = getList(dataline, delimiter, textDelimiter);
                data.add(datacells); // put many rows into ArrayList data
            }
        } while (dataline != null);

        in.close();
        in = null;
        dataline = null;

        setData(xlsFile, data);
        data = null;
    }
    
    /**
     * Builds a workbook from a delimited stream, one sheet row per input line in reading order.
     * Any value that Double.valueOf accepts is stored as a number cell, so "3.5" and "1e3" become
     * numbers, while "1,234" or "abc" fall back to string cells. Closing the reader also closes
     * dataStream; outStream is written but left open.
     */
    public static void convertDelimitedToExcel(OutputStream outStream, InputStream dataStream, String delimiter, String textDelimiter) throws IOException, FileNotFoundException {
        BufferedReader in = new BufferedReader(new InputStreamReader(dataStream));
        
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        HSSFRow row = null;
        HSSFCell cell = null;

        HSSFCellStyle textStyle = wb.createCellStyle();
        textStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("General"));
        
        String dataline = null;
        int x = 0;
        do {
            dataline = in.readLine();
            if (dataline != null) {
                dataline = dataline.replace('\n', ' ').replace('\r', ' ').replace('\f', ' ').trim();
                List datacells = getList(dataline, delimiter, textDelimiter);
                
                // x counts only lines actually read, so sheet rows run without gaps from 0.
                row = sheet.createRow(x);
                for (int y = 0; y < datacells.size(); y++) {
                    String value = (String) datacells.get(y);
                    cell = row.createCell((short) y);
                    try {
                       // A NumberFormatException here signals a non-numeric value, and the catch
                       // keeps it as text.
                       double dVal = Double.valueOf((String)value).doubleValue();
                       cell.setCellValue(dVal);
                       textStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("Number"));
                    } catch(NumberFormatException ex) {
                       cell.setCellValue(value);
                    }
                    cell.setCellStyle(textStyle);
                    value = null;
                }

                datacells = null;
                x++;
            }
            
        } while (dataline != null);

        in.close();
        in = null;
        dataline = null;

        // Nothing reaches outStream until the input is fully read.
        wb.write(outStream);
        wb = null;
        textStyle = null;
        sheet = null;
        row = null;
        cell = null;
    }
    
    
    /**
     * Writes a typed workbook from a CSV file whose first line holds the column names. The first
     * pass counts the lines and takes colNum from the header. The second pass fills a table that
     * is then written below the header in sheet row 0. fieldTypes needs at least colNum entries. A
     * data row with more values than the header throws ArrayIndexOutOfBoundsException, and a
     * shorter row leaves null slots.
     */
    public static void convertDelimitedToExcel(File fileXls, File fileCsv, List fieldTypes, String delimiter, String textDelimiter) throws IOException, FileNotFoundException {
        OutputStream outStream = new FileOutputStream(fileXls);
        InputStream inStream = new FileInputStream(fileCsv);

        BufferedReader in = new BufferedReader(new InputStreamReader(inStream));

        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        HSSFRow row = null;
        HSSFCell cell = null;
        String dataline = null;
        
        // first pass: count the rows and read the header names from the first line
        List keyNameLst = new ArrayList();
        int colNum = 0; int rowNum = 0;
        do {
            dataline = in.readLine();
            if (dataline != null) {
                rowNum++;
                // Only the header line is split in this pass; later lines are just counted, so
                // rowNum includes the header.
                if(rowNum == 1){
                  dataline = dataline.replace('\n', ' ').replace('\r', ' ').replace('\f', ' ').trim();

                  List dataRow = getList(dataline, delimiter, textDelimiter);
                  colNum = dataRow.size();

                  for (int i=0; i<colNum; i++) {
                      String keyNameStr = (String) dataRow.get(i);
                      keyNameLst.add(keyNameStr);
                  }
                }
            }
        } while (dataline != null);

        in.close(); dataline = null;
        // The table has rowNum rows, but only the first rowNum-1 are filled because the header is
        // not stored in it. An empty file gives a 0 by 0 table and a sheet with an empty header
        // row.
        Object dataTable[][] = new Object[rowNum][colNum];

        System.out.println("\n\nRecords Table row, col num = "+rowNum + " , "+colNum) ;
        // A column-count mismatch is only printed, and processing goes on.
        if (colNum != fieldTypes.size()) System.out.println("Convert CSV TO XLS ERROR: number of field and field value mismatch in convertDelimitedToExcel");
        StringBuffer patternStrBuf = new StringBuffer("###,###,##0");
        DecimalFormat dpattern = new DecimalFormat();
        // The first reader was closed, so the file is opened again to read the data from the
        // start.
        inStream = new FileInputStream(fileCsv);
        in = new BufferedReader(new InputStreamReader(inStream));
        List dataRow =null;
        // The header was already captured in keyNameLst, so this line is read and dropped.
        dataline = in.readLine(); //first line of csv, skip
        for (int i=0; i<rowNum-1; i++) {
            dataline = in.readLine();
            if (dataline != null) {
                dataline = dataline.replace('\n', ' ').replace('\r', ' ').replace('\f', ' ').trim();
                dataRow = getList(dataline, delimiter, textDelimiter);
                for (int j=0; j<dataRow.size(); j++) {
                    String dataVal = (String) dataRow.get(j);
                    // Values are stored unconverted; numeric parsing happens while the sheet is
                    // written.
                    dataTable[i][j] = new String(dataVal);
                }
                dataRow = null;
            }
            dataline = null;
        }
        in.close();
        System.out.println("before Write to the XLS file\n");
        //write the first row, header first
        row = sheet.createRow((short) 0);
        String fieldName = null;
        for (int j=0; j<colNum; j++) {
            cell = row.createCell((short) j);
            fieldName = (String) keyNameLst.get(j);
            cell.setCellValue(fieldName);
        }

        //now write data row
        String dataVal = null; Long fieldType = null;
        for (int i=0; i<rowNum-1; i++) {
          row = sheet.createRow(i+1);
          for (int j=0; j<colNum; j++) {
            cell = row.createCell((short) j);
            dataVal = (String) dataTable[i][j];
            fieldType = (Long) fieldTypes.get(j);
            if (fieldType==JspFunctions.QUANTITY || fieldType == JspFunctions.PRICE || fieldType== JspFunctions.COST || fieldType==JspFunctions.CURRENCY)
            {
                Number numVal = 0;
                // The pattern is rebuilt for each cell, with one zero for each character after the
                // first dot. For "1,234.50" the dot is at index 5 and the length is 8, so 8 - 1 -
                // 5 = 2 zeros give "###,###,##0.00", which parses to 1234.5. Values without a dot
                // use "###,###,##0".
                patternStrBuf = new StringBuffer("###,###,##0");
                if (dataVal.indexOf(".")!=-1) {
                    int decimalLen = dataVal.length() - 1 - dataVal.indexOf(".");
                    patternStrBuf.append('.');
                    for (int m=0; m<decimalLen; m++)
                        patternStrBuf.append('0');
                }
                dpattern.applyPattern(patternStrBuf.toString());

                try {
                    // DecimalFormat.parse reads from the start of the text and may stop before its
                    // end, so "12abc" gives 12. Only text with no number at its start throws
                    // ParseException, and the cell then gets 0.
                    numVal = dpattern.parse(dataVal);
                } catch (ParseException pe) {
                    System.out.println("I've catched this parseException. Can't parse this cell value as DOUBLE type! So set it to zero");
                    numVal = new Double(0);
                }
                // parse returns a Long for whole values and a Double otherwise, and both become a
                // double for the cell.
                Double doubleNumVal = numVal.doubleValue();
                cell.setCellValue((double)doubleNumVal);
                if (fieldType == JspFunctions.QUANTITY) {
                    System.out.println("j= "+j+" data type is JspFunction.Quantity type");
                } else if (fieldType == JspFunctions.PRICE) {
                    System.out.println("j= "+j+" data type is JspFunction.PRICE type");
                } else if (fieldType == JspFunctions.COST) {
                    System.out.println("j= "+j+" data type is JspFunction.COST type");
                } else if (fieldType == JspFunctions.CURRENCY) {
                    System.out.println("j= "+j+" data type is JspFunction.CURRENCY type");
                }
            } else {
              // Columns of any other type keep the text as read.
              cell.setCellValue(dataVal);
            }

          } // end j
        }
        in = null;
        dataTable = null;
        dataline = null;
        dataRow = null;
        keyNameLst = null;
        wb.write(outStream);
        wb= null;
        sheet = null;
        row = null;
        cell = null;
    }

    /**
     * Writes a workbook to fileXls from an in-memory table. tableHeaders fill sheet row 0, and
     * dataTable[r] fills sheet row r+1. colNum comes from fieldTypes, so tableHeaders and each row
     * of dataTable need at least that many entries. Each column's type decides how its strings are
     * parsed and which cell style they get. A null entry becomes an empty string cell whatever its
     * type.
     */
    public static void createXLSFromList(File fileXls,  List<String> tableHeaders, String[][] dataTable, List<Long> fieldTypes) throws IOException, FileNotFoundException {
        OutputStream outStream = new FileOutputStream(fileXls);
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        HSSFRow xlsrow = null;
        HSSFCell xlscell = null;
        HSSFDataFormat dataFormat = wb.createDataFormat();
        HSSFCellStyle textStyle = wb.createCellStyle();
        textStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("General"));
        String dataline = null;

        StringBuffer patternStrBuf = new StringBuffer("###,###,##0");
        DecimalFormat dpattern = new DecimalFormat();

        int rowNum = dataTable.length;
        int colNum = fieldTypes.size();

        //write the headers
        xlsrow = sheet.createRow((short) 0);
        for (int j=0; j<colNum; j++) {
            xlscell = xlsrow.createCell((short) j);
            xlscell.setCellValue(tableHeaders.get(j));
        }
        // cell styles for the numeric field types, using built-in format indexes
        HSSFCellStyle cellStyleInteger = wb.createCellStyle();
        // Each numeric type gets its own style object, created once per workbook and shared by
        // every cell of that type.
        cellStyleInteger.setDataFormat((short) 38);

        HSSFCellStyle cellStyleQuantity = wb.createCellStyle();
        cellStyleQuantity.setDataFormat((short) 40);

        HSSFCellStyle cellStyleCurrency = wb.createCellStyle();
        cellStyleCurrency.setDataFormat((short) 8);
        HSSFCellStyle cellStyleCost = wb.createCellStyle();
        // Cost cells use a custom format with four decimal places, showing negatives in red
        // parentheses.
        cellStyleCost.setDataFormat(dataFormat.getFormat("$#,##0.0000;[Red]($#,##0.0000)"));
        HSSFCellStyle cellStylePrice = wb.createCellStyle();
        // Price cells use the same built-in format index as currency cells.
        cellStylePrice.setDataFormat((short) 8);
        HSSFCellStyle cellStylePercent = wb.createCellStyle();
        cellStylePercent.setDataFormat((short) 10);

        //now write data row
        String dataVal = null;
        for (int row=0; row<rowNum; row++) {
          xlsrow = sheet.createRow(row+1);

          for (int col=0; col<colNum; col++) {
            dataVal = dataTable[row][col];
            xlscell = xlsrow.createCell((short) col);

            // Null is checked first, so none of the type branches below receive a null value.
            if (dataVal== null) {
                xlscell.setCellValue("");
                System.out.println("\nThis field value is null, change it to empty");
            } else if (fieldTypes.get(col)== JspFunctions.INTEGER) {
                Number numVal = 0;
                // Integer columns drop everything from the first dot, without rounding: "12.9"
                // becomes 12 and "-3.7" becomes -3.
                if (dataVal.indexOf(".")!=-1) {
                    int dotIndex = dataVal.indexOf(".");
                    dataVal = (String) dataVal.substring(0,dotIndex);
                }
                try {
                    numVal = new Integer(dataVal);
                } catch (NumberFormatException nfe) {
                    System.out.println("NumberFormatException. Can't parse this cell at("+row+","+col+")"+"value as Integer type! Val Str ="+dataVal) ;
                    // Text Integer cannot parse, such as "1,000" or ".5" (which is left as an
                    // empty string), is written as 0.
                    numVal = new Integer(0);
                }
                Integer intNumVal = (Integer)numVal.intValue();
                xlscell.setCellValue((double)intNumVal.doubleValue());
                xlscell.setCellStyle(cellStyleInteger);
            } else if (fieldTypes.get(col)==JspFunctions.QUANTITY || fieldTypes.get(col) == JspFunctions.PRICE || fieldTypes.get(col)== JspFunctions.COST || fieldTypes.get(col)==JspFunctions.CURRENCY)
            {
                Number numVal = 0;
                patternStrBuf = new StringBuffer("###,###,##0");
                // Same decimal-aware pattern as in the CSV conversion: "19.990" gets three zeros
                // and parses to 19.99.
                if (dataVal.indexOf(".")!=-1) {
                    int decimalLen = dataVal.length() - 1 - dataVal.indexOf(".");
                    patternStrBuf.append('.');
                    for (int m=0; m<decimalLen; m++)
                        patternStrBuf.append('0');
                }
                dpattern.applyPattern(patternStrBuf.toString());

                try {
                    numVal = dpattern.parse(dataVal);
                } catch (ParseException pe) {
                    System.out.println("parseException Can't parse this cell at("+row+","+col+")"+"value as DOUBLE type! Val Str ="+dataVal);
                    numVal = new Double(0);
                }
                Double doubleNumVal = numVal.doubleValue();
                xlscell.setCellValue((double)doubleNumVal.doubleValue());
                // The stored number is computed the same way for all four types; only the applied
                // style differs.
                if (fieldTypes.get(col) == JspFunctions.QUANTITY) {
                    xlscell.setCellStyle(cellStyleQuantity);
                } else if (fieldTypes.get(col) == JspFunctions.PRICE) {
                    xlscell.setCellStyle(cellStylePrice);
                } else if (fieldTypes.get(col) == JspFunctions.COST) {
                    xlscell.setCellStyle(cellStyleCost);
                } else if (fieldTypes.get(col) == JspFunctions.CURRENCY) {
                    xlscell.setCellStyle(cellStyleCurrency);
                }
            } else if (fieldTypes.get(col)== JspFunctions.PERCENT) {
                Number numVal = 0;
                try {
                    // Percent text is divided by 100 before storing, so "12.5" is stored as 0.125.
                    // Unparseable text gives 0.
                    numVal = new Double(dataVal)/100;
                } catch (NumberFormatException nfe) {
                    System.out.println("NumberFormatException. Can't parse this cell at("+row+","+col+")"+"value as Double type for Percent format! Val Str ="+dataVal) ;
                    numVal = new Double(0);
                }
                xlscell.setCellValue((double)numVal.doubleValue());
                xlscell.setCellStyle(cellStylePercent);
            } else if (fieldTypes.get(col) == JspFunctions.PO) {
               textStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("General"));
               // PO columns store the string JspFunctions.fmtPoNumber returns for the value
               // instead of the raw text.
               xlscell.setCellValue(JspFunctions.fmtPoNumber(dataVal));
            } else {
               textStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("General"));
               xlscell.setCellValue(dataVal);
            }
          } // end col
        } //end row

        // All rows are built in memory and written to the stream in one call at the end.
        wb.write(outStream);
        wb = null;
        textStyle = null;
        sheet = null;
        xlsrow = null;
        xlscell = null;
    }
}
