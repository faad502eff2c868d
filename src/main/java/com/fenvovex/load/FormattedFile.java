/*
 * Drives the load of one input file into the database through an entity delegator. Subclasses
 * supply the record source (fileInit, hasNextRecord, getNextRecord). loadTheFile takes each
 * record, has every FormattedField add its part through getFieldsFromRecord, lets saveDbRecords
 * create one row per DestinationRecord, and finally runs the post-create property setters. The
 * counts and errorText are shared across these calls: loadTheFile resets successCount and
 * recordCount at its start, while none of the load methods clear errorText. Static helpers read
 * streams into strings, copy a stream to a local file and build instances reflectively.
 */
package com.fenvovex.load;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SunbeltMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

/**
 * A FormattedFile reads records from an input file and writes them to the
 * database, one record per destination table.
 */
public abstract class FormattedFile extends SunbeltMap{
	private List<FormattedField> fields = new ArrayList<FormattedField>();
	private List<RelatedTable> relatedTables = new ArrayList<RelatedTable>();
	
	private InputStream inStream;
	private BaseValue entity;
	private String entityPk;
	private String fileName;
	private String tableName;
	private String errorText = "";
	private int recordCount;
	private int successCount;
	private boolean generatePk = true;
	private boolean relatedOnly = false;

	private GenericDelegator delegator;	
	
	/**
	 * After all records are loaded, each entry's property name is invoked as a setter on this
	 * object.
	 */
	private List<MethodCall> postCreateFunctions = new ArrayList<MethodCall>();	

	/**
	 * Starts as null; addDestination creates the list on first use, and saveDbRecords iterates it,
	 * so a destination must be added or set before loading.
	 */
	private List<DestinationRecord> destinations;
	

	abstract public Object getNextRecord();
	
	abstract public boolean hasNextRecord();
	
	/**
	 * Sets up file for parsing, returns true if recs exist
	 */
	abstract public boolean fileInit();
	
	/**
	 * Create the an application specific file based on file contents
	 */
	abstract public Map createFile();
	
	
	public FormattedFile(){
		
	}
	public FormattedFile(GenericDelegator del,InputStream inStream, String table,String fileName){		
		this.inStream = inStream;
		this.tableName = table;
		this.fileName = fileName;
		this.delegator = del;
    }
	

	/**
	 * Writes the record map of each destination table to the database through the delegator
	 */
	public Map saveDbRecords(Map recMap){

		// For each destination, the recMap argument is replaced by the map stored on this object
		// under that destination's table name, and that map is what the delegator creates.
		// successCount rises once per created row, so two destinations for one record can add two.
		try{
			for(DestinationRecord dest: getDestinations()){
				recMap = (Map)get(dest.getTableName());
				System.out.println("\nFormattedFile.saveDbRecords() table: "+dest.getTableName()+" \nrec: "+recMap);
				GenericValue created = getDelegator().create(dest.getTableName(),recMap);
				if(created!=null){
					successCount++;
				}
				
			}
		}catch(Exception e){
			
			// A failure stops the remaining destinations for this record, and its message becomes
			// errorText.
			errorText = e.getMessage();
			e.printStackTrace();
		}
		
			
		// errorText carries over from earlier records and from getFieldsFromRecord, so once it is
		// set, every later call also returns the loadError map; an empty map means success.
		if(!errorText.isEmpty()){		
			return MapMaker.get("loadError","Failed to load record: "+recordCount+"  "+errorText);
		}else{
			return new HashMap();
		}	
	}
	
	/**
	 * Use FormattedFields to parse out of one row into a map of form
	   <tableName> <field name>  <value>
	   to be used as a database record in saveDbRecords()
	 */
	public Map getFieldsFromRecord(Object record){

		Map recMap = new HashMap();
		
		System.out.println("FormattedFile.getFieldsFromRecord() related tables: "+relatedTables+"\nRecord: "+record);
		
		// Fields run in list order. The first field that fails stops the rest, copies its error
		// into errorText and yields an empty map.
		for(FormattedField field:getFields()){			
			if(!field.setDbRec(recMap,record)){
				errorText = field.getErrorText();
				return new HashMap();
			}else{
				System.out.println("FormattedFile.getFieldsFromRecord() recMap: "+recMap);
			}
		}
				
		
		return recMap;
		
	}
	

	/**
	 * Loads every record of the file into the database, then runs the post create functions.
	 * Returns the record, success and reject counts and any load error.
	 */
	public Map loadTheFile(){
		System.out.println("\nFormattedFile.loadTheFile() Start: "+getFileName());

		// Collects the loadError entry from each record; putAll keeps only the most recent message
		// under that key, and the three counts are added after the loop.
		Map returnMap = new HashMap();

		Map recMap = new HashMap();
		
		
		
		successCount = 0;
		recordCount = 0;


			try{
				System.out.println("FormattedFile.loadTheFile() has next: "+hasNextRecord());

				while(hasNextRecord()){
					if(doGeneratePk()){
					}
					recMap = getFieldsFromRecord(getNextRecord());								
					returnMap.putAll(saveDbRecords(recMap));
					
					System.out.println("FormattedFile.loadTheFile() count: "+recordCount+"  "+entity);

				}
				
				String propertyName = "";
				System.out.println("FormattedFile.loadTheFile() post functions: "+postCreateFunctions.size());
				// Post-create entries with an empty property name are skipped. The others are
				// called through BaseValue.callSetter on this object with a null argument, and a
				// failure in one is printed without stopping the rest.
				for(MethodCall postCreate: postCreateFunctions) {
					System.out.println("FormattedFile.loadTheFile() post function: "+postCreate.getPropertyName());
					propertyName = postCreate.getPropertyName();
					if(!propertyName.isEmpty()){
						try{
							
							BaseValue.callSetter(this,propertyName,null);
							System.out.println("FormattedFile.loadTheFile() ran record post function: "+propertyName);
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					
				}
			}catch(Exception e){
				// An exception while reading or parsing records ends the loop and is reported
				// under loadError; the counts below are still returned.
				returnMap.put("loadError",e.getMessage());
				System.out.println("FormattedFile.loadTheFile() ERROR: "+e.getMessage());
				e.printStackTrace();
			}
			returnMap.put("recordCount",recordCount);
			returnMap.put("successCount",successCount);
			// Derived from the two counts, e.g. recordCount 10 and successCount 8 give a
			// rejectCount of 2.
			returnMap.put("rejectCount",(recordCount-successCount));
			
			
			System.out.println("FormattedFile.loadTheFile() End: "+returnMap);
			System.out.println("FormattedFile.loadTheFile() Errors: "+getErrorText());
			return returnMap;


	}

	/**
	 * Adds a destination with an empty primary key, no key generation and an empty method list,
	 * creating the list on first use.
	 */
	public void addDestination(String tableName){
		if(destinations == null){
			destinations = new ArrayList<DestinationRecord>();
		}
		destinations.add(new DestinationRecord(tableName,"",false,new ArrayList()));
		}
	public void addDestination(String tableName,String primaryKey,boolean generatePk,List methods){
		if(destinations == null){
			destinations = new ArrayList<DestinationRecord>();
		}
		destinations.add(new DestinationRecord(tableName,primaryKey,generatePk,methods));
		}
	public List<DestinationRecord> getDestinations() {
		return destinations;
	}
	public void setDestinations(List<DestinationRecord> destinations) {
		this.destinations = destinations;
	}
	public void addField(FormattedField field){
		getFields().add(field);
	}
	public InputStream getInStream() {
		return inStream;
	}
	public void setInStream(InputStream inStream) {
		this.inStream = inStream;
	}

	public Object getEntity() {
		return entity;
	}
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(int count){
		successCount = count;
	}
	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public void setEntity(BaseValue entity) {
		this.entity = entity;
	}
	public String getEntityPk() {
		return entityPk;
	}

	public void setEntityPk(String entityPk) {
		this.entityPk = entityPk;
	}
	public List<FormattedField> getFields() {
		return fields;
	}
	public void setFields(List<FormattedField> fields) {
		this.fields = fields;
	}
	public boolean doGeneratePk() {
		return generatePk;
	}
	public void setGeneratePk(boolean generatePk) {
		this.generatePk = generatePk;
	}
	public List<RelatedTable> getRelatedTables() {
		return relatedTables;
	}

	/**
	 * Recreates the list if setRelatedTables left it null.
	 */
	public void addRelatedTable(RelatedTable rt) {
		if(relatedTables == null){
			relatedTables = new ArrayList<RelatedTable>();
		}		
		this.relatedTables.add(rt);
	}
	public void setRelatedTables(List<RelatedTable> relatedTables) {
		this.relatedTables = relatedTables;
	}


	public boolean isRelatedOnly() {
		return relatedOnly;
	}

	public void setRelatedOnly(boolean relatedOnly) {
		this.relatedOnly = relatedOnly;
	}

	public String getErrorText() {
		return errorText;
	}

	/**
	 * Appends the text with a trailing newline, whereas setErrorText replaces the whole value.
	 */
	public void addError(String errorText) {
		this.errorText += errorText+"\n";
	}
	
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}


	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public GenericDelegator getDelegator() {
		return delegator;
	}

	public void setDelegator(GenericDelegator delegator) {
		this.delegator = delegator;
	}	
	
	/////////////////////////////////////////////////
    // static functions
    /////////////////////////////////////////////////

    public static String getFileAsString(String filePath){
    	String content = null;
    	
    	
    	
    	// Returns the whole file through the stream overload, or null if the file cannot be opened
    	// or read.
    	try{
        	FileInputStream inStream = new FileInputStream(filePath);
        	return getFileAsString(inStream);    		
    	}catch(Exception e){
    		
    	}
        
        
    	return content;

    }
    
    /**
     * Prints the file, then builds a string in which the comma-separated parts of each line are
     * quoted, e.g. a,b becomes "a","b", with the lines joined without separators. The result is
     * printed, and the method always returns false.
     */
    public static boolean readFile(String filePath){
    	String newFileString = "";
    	
    	try{
        	FileInputStream inStream = new FileInputStream(filePath);
        	System.out.println("Start file: \n"+getFileAsString(inStream));
        	BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
        	for (String line = br.readLine(); line != null; line = br.readLine()) {
        		line = "\""+line.replaceAll(",","\",\"")+"\"";
        	       newFileString = newFileString+line;
        	     }
    		
    	}catch(Exception e){
    		System.out.println("Error reading file: "+e.getMessage()+"  path: "+filePath);
    		e.printStackTrace();
    	}
    	
    	System.out.println("End file: "+newFileString);
    	return false;
    }
    /**
     * Reads as many bytes as available() reports, in a single read, and decodes them with the
     * platform default charset; returns null if an exception occurs.
     */
    public static String getFileAsString(InputStream inStream){
    	String content = null;


    	
    	try{
        	int x=inStream.available();
            byte b[]=new byte[x];

            inStream.read(b);

            content = new String(b);    		
    	}catch(Exception e){
    		System.out.println("Error getting file as string: "+e.getMessage());
    		System.out.println("Error getting file as string, in stream: "+inStream);

    		e.printStackTrace();
    	}
        
        
    	return content;

    }
    
    /**
     * Copies the stream to the path in 4096-byte chunks until read returns 0 or -1, and closes
     * both streams when the copy completes. The File object is returned even when the copy failed.
     */
    public static File saveToLocalFile(InputStream inStream,String localDestination){
    	File fread = new File(localDestination);
    	try{
    	    // Open an output stream
    	    FileOutputStream fout = new FileOutputStream (localDestination);


    	    // Transfer bytes from in to out
    	    byte[] buffer = new byte[4096];
    	    int read = -1;

    	    while ((read = inStream.read(buffer)) > 0) {
    	      fout.write(buffer, 0, read);
    	    }

    	    inStream.close();
    	    fout.close();
        
    	}catch(Exception e){
    		System.out.println("Error saving to local file: "+inStream+" loc: "+localDestination);
    		e.printStackTrace();
    	}
    	return fread;
    }
    
	/**
	 * Creates an instance of the class through its no-argument constructor, null on failure
	 */
	public static Object getInstance(Class theClass){
		return getInstance(theClass, null);
	}   	
	
	/**
	 * Creates an instance of the class through the constructor taking the value's type,
	 * or the no-argument constructor when the value is null; null on failure
	 */
	public static Object getInstance(Class theClass,Object instanceValue){
		Object o = null;
		Class[] classArgs = new Class[]{};
		Object[] args = new Object[] {};
		
		// The constructor is looked up by the value's exact runtime class, e.g. a String value
		// needs a constructor taking String. A constructor declared only for a supertype is not
		// found, so the error is printed and null is returned.
		if(instanceValue != null){
			classArgs = new Class[1];
			classArgs[0] = instanceValue.getClass();
			args = new Object[1];
			args[0] = instanceValue;
		}
		
		try{
			o = theClass.getConstructor(classArgs).newInstance(args);
		}catch(Exception e){
			System.out.println("getInstance() ERROR: "+e.toString()+"  class: "+theClass.getName()+"   val: "+instanceValue+"   args: "+(args.length>0?args[0]:args)+"  classArgs: "+(classArgs.length>0?classArgs[0]:classArgs));
		}
		return o;
	}
	public List<MethodCall> getPostCreateFunctions() {
		return postCreateFunctions;
	}
	public void setPostCreateFunctions(List<MethodCall> postCreateFunctions) {
		this.postCreateFunctions = postCreateFunctions;
	}

	
}
