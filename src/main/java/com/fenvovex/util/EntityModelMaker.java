/*
 * Reads table and column metadata over a JDBC connection to Informix and writes three OFBiz-style
 * XML files into one directory: an entity model, an entity group list and a field type list. The
 * constructor does all of the work. It first prints the catalogs, schemas and table types, then
 * walks each base table (or one named table) and its columns. Each column's JDBC type is mapped to
 * a field type name, an SQL type and a Java type. Those field types gather in a map that is
 * written out to the third file only after the other two are closed.
 */
package com.fenvovex.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
*<p><b>Title:Generate EntityModels</b></p>
<p><b>Description:</b> Generate the entity models to meet OFBiz's schema.
**/

public class EntityModelMaker {

  /**
   * onlyTableName holds a table name or the literal "null" for all tables, and full "Y" fills the
   * entity-name and field name attributes. The first two file names are appended straight onto
   * tmpDir, so tmpDir needs a trailing separator for them to land inside it.
   */
  public EntityModelMaker(String onlyTableName,String full,String tmpDir,String url,String username, String password) {
      try {

       String docRoot = tmpDir;
      // Loading the driver class lets DriverManager resolve the Informix URL; if the class is
      // absent, the ClassNotFoundException falls to the catch below.
      Class.forName("com.informix.jdbc.IfxDriver");
      Connection con = DriverManager.getConnection(url, username, password);
      DatabaseMetaData dmd = con.getMetaData();
      ResultSet rs = dmd.getCatalogs();
      while (rs.next()) {
        // TABLE_CAT String
        //   => table catalog (may be null)
        System.out.println("CATALOG: " + rs.getString("TABLE_CAT"));
      }
      rs.close();
      rs = dmd.getSchemas();
      while (rs.next()) {
        // 1. TABLE_SCHEM String 		// schema name
        // 2. TABLE_CATALOG String		// catalog name
        System.out.println("Schema: [" + rs.getString("TABLE_SCHEM") + "]");
      }
      rs.close();
      rs = dmd.getTableTypes();
      while (rs.next()) {
        System.out.println("Table type: [" + rs.getString("TABLE_TYPE") + "]");
      }
      BufferedWriter out = new BufferedWriter(new FileWriter(docRoot + "entitymodel.xml") );
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
          out.newLine();
        out.write("<!DOCTYPE entitymodel PUBLIC \"-//OFBiz//DTD Entity Model//EN\" \"http://www.ofbiz.org/dtds/entitymodel.dtd\">");
          out.newLine();
          out.newLine();
       out.write("<entitymodel>");
          out.newLine();
        out.write("    <title>Entity of an Open For Business Project Component</title>");
          out.newLine();
        out.write("    <description>None</description>");
          out.newLine();
        out.write("    <copyright>Copyright (c) 2002 The Open For Business Project - www.ofbiz.org</copyright>");
          out.newLine();
        out.write("    <author>None</author>");
          out.newLine();
        out.write("    <version>1.0</version>");
          out.newLine();
          out.newLine();

      // The group file is opened alongside the model file so both can be written one table at a
      // time in the same loop.
      BufferedWriter group = new BufferedWriter(new FileWriter(docRoot + "entitygroup.xml") );
          group.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
          group.newLine();
        group.write("<!DOCTYPE entitygroup PUBLIC \"-//OFBiz//DTD Entity Group//EN\" \"http://www.ofbiz.org/dtds/entitygroup.dtd\">") ;
          group.newLine();
        group.write("<entitygroup>") ;
          group.newLine();
          group.newLine();

      // Keyed by field type name, so a later column of the same type replaces the earlier entry
      // rather than adding a duplicate.
      HashMap fieldNames = new HashMap();
      // Closes the table-type result set before rs is reused for the table list.
      rs.close();
      //getTables takes catalog, schema pattern, table name pattern and table types
      String[] tableTypes = { "TABLE" };
      // The command line cannot pass a Java null, so the word "null" stands for it; a null name
      // pattern matches every table.
      if(onlyTableName.equals("null")){onlyTableName = null; }
      rs =  dmd.getTables("", null, onlyTableName, tableTypes);

      String columnType = "";
      // Post-increment prints 1 for the first table, then 2, and so on.
      int tableCount = 1;
      FieldType ftype;
      String entityName = "";
      String fieldName = "";

      while (rs.next()) {
        String tableName = rs.getString("TABLE_NAME");
        // The uppercased name is also the one passed to getColumns below.
        tableName = tableName.toUpperCase();
        entityName = "";
        if(full.equals("Y")){ entityName = tableName.toUpperCase(); }
        System.out.println(tableCount++ + " Table: [" + tableName + "]");

           group.write("    <entity-group group=\"com.fenvovex\" entity=\"" + tableName + "\" />");
           group.newLine();
           out.write("    <entity entity-name=\"" + entityName + "\"\n" +
                  "        table-name=\"" + tableName.toUpperCase() + "\"\n" +
                  "        package-name=\"com.fenvovex\"\n" +
                  "        title=\"" + tableName + "\"\n" +
                  "        no-auto-stamp=\"true\" >" );
           out.newLine();
        // "%" matches every column of the table.
        ResultSet rs2 = dmd.getColumns("", null, tableName, "%");

        int columnCount = 0;


        while(rs2.next())
        {
          String columnName = rs2.getString("COLUMN_NAME");
          columnName = columnName.toUpperCase();
          fieldName = "";
          if(full.equals("Y")){ fieldName = columnName.toUpperCase(); }
          int columnSize = rs2.getInt("COLUMN_SIZE");
          short dataType = rs2.getShort("DATA_TYPE");
          String typeName = rs2.getString("TYPE_NAME");
          int decimalDigits = rs2.getInt("DECIMAL_DIGITS");
          String javaType = "";
          String sqlType = "";

          // Worked example: DECIMAL with size 10 and 2 decimal digits gives type "numeric10x2",
          // SQL "decimal(10,2)" and Java Double; CHAR of size 20 gives "char20" and "char(20)".
          switch(dataType)
          {
          case Types.CHAR:
            columnType ="char"+columnSize;
            javaType = "String";
            sqlType = "char("+columnSize + ")";
            break;
          case Types.DECIMAL:
            columnType ="numeric"+ columnSize+"x"+decimalDigits;
            javaType = "Double";
            sqlType = "decimal(" + columnSize + "," + decimalDigits + ")";
            break;
          case Types.TIMESTAMP:
            columnType ="date-time";
            javaType = "java.sql.Timestamp";
            sqlType = "TIMESTAMP";
            break;
          case Types.DATE:
            columnType ="date";
            javaType = "java.sql.Date";
            sqlType = "DATE";
            break;
          case Types.INTEGER:
          // Type name matching is case-sensitive, so "smallint" gives numeric-smallint but
          // "SMALLINT" or "integer" falls through to plain numeric.
          case Types.SMALLINT:
          //ints and smallints share one mapping, told apart by type name
          if(typeName.equals("smallint")){
            columnType="numeric-smallint";

          }else if(typeName.equals("int")){
            columnType="numeric-int";

          }else{
            columnType ="numeric";
          }
          javaType = "Long";
          sqlType = "numeric";
          break;
          case Types.DOUBLE:
            columnType ="floating-point";
            javaType = "Double";
            sqlType = "DOUBLE";
            break;
          default:
            System.out.println("ERROR: Undefined type: " + dataType + " " + typeName);
            break;
          }

          //keyed by field type, so each type is listed only once
          fieldNames.put(columnType,new FieldType(columnType,sqlType,javaType));

          
          // With full other than "Y", fieldName is empty and only col-name identifies the column.
          out.write( "        <field name=\"" + fieldName + "\" col-name=\"" + columnName.toUpperCase() + "\" type=\"" + columnType + "\" ></field> ");
          out.newLine();
       }
       out.write("    </entity>");
       out.newLine();
       out.newLine();
     }
     out.newLine();
     out.write("</entitymodel>");
     out.newLine();
     // Closing flushes the buffered writer; without it, trailing content may never reach the file.
     out.close();
     group.newLine();
     group.write("</entitygroup>");
     group.newLine();
     group.close();
     // Written only after the table loop, so the map already holds every type any column produced.
     BufferedWriter ftOut = new BufferedWriter(new FileWriter(docRoot + "/fieldtype.xml"));
     ftOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
               ftOut.newLine();
     ftOut.write("<!DOCTYPE fieldtypemodel PUBLIC \"-//OFBiz//DTD Field Type Model//EN\" \"http://www.ofbiz.org/dtds/fieldtypemodel.dtd\">");
               ftOut.newLine();
               ftOut.newLine();

     ftOut.write("<fieldtypemodel>");
                    ftOut.newLine();
            ftOut.newLine();
     // HashMap iteration order is unspecified, so the order of field-type-def lines can differ
     // between runs.
     Collection c1 = fieldNames.values();
     Iterator ii = c1.iterator();
     while(ii.hasNext()){
       ftype = (FieldType)ii.next();
       ftOut.write("<field-type-def type=\"" + ftype.ofbType + "\" sql-type=\"" + ftype.sqlType + "\" java-type=\"" + ftype.javaType + "\"></field-type-def>");
       ftOut.newLine();
     }



     ftOut.newLine();
     ftOut.newLine();


     ftOut.write("</fieldtypemodel>");

      ftOut.close();

    } catch (Exception e) {
      // Any failure from loading the driver, connecting, reading metadata or writing files ends up
      // here; the constructor then returns normally.
      System.out.println("WORKING: "+e.getMessage());
      e.printStackTrace();

    }
  }
  /**
   * Arguments in order: table name or "null", full flag, output directory, JDBC URL, user name,
   * password; fewer than six throw ArrayIndexOutOfBoundsException.
   */
  public static void main( String[] args ) {

      new EntityModelMaker(args[0],args[1],args[2],args[3],args[4],args[5]);

  }
  /**
   * One row of fieldtype.xml, holding the OFBiz type name with its SQL and Java types.
   */
  private class FieldType {
    public String javaType; //(String, Long, java.sql.Date, ...)
    public String ofbType;//OFBiz field type name
    public String sqlType;//(char(X), TIMESTAMP, etc..)

    /**
     * Parameter order (ofbType, sqlType, javaType) differs from the field order, so callers must
     * follow the parameters.
     */
    public FieldType(String ofbType, String sqlType, String javaType){
      this.javaType = javaType;
      this.ofbType = ofbType;
      this.sqlType = sqlType;

    }
  }
}
