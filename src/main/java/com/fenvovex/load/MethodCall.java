/*
 * Names a property-based method together with the table it applies to, an argument value and a
 * type code (PRE, POST, POPULATE, GETTER or SETTER). The static helpers search a list of such
 * calls for the first one of a given type and return its property name.
 */
package com.fenvovex.load;

import java.util.List;

public class MethodCall {
	public static final int PRE = 0;
	public static final int POST = 1;
	public static final int POPULATE = 2;	
	public static final int GETTER = 3;
	public static final int SETTER = 4;
	
	/**
	 * New instances default to the GETTER type, with empty table and property names.
	 */
	private int      methodType = GETTER;
	private String   propertyName = "";
	private String   tableName = "";
	private Object      argValue;
	
	public MethodCall(){}
	
	public MethodCall(String propertyName,int methodType) {
		this.methodType = methodType;
		this.propertyName = propertyName;
	}
	public MethodCall(String   tableName,String   propertyName, Object argValue,int methodType) {
		this.methodType = methodType;
		this.propertyName = propertyName;
		this.tableName = tableName;
		this.argValue = argValue;
	}
	
	
	/**
	 * Runnable only when both the table name and the property name are non-empty.
	 */
	public boolean isRunnable(){
		if(tableName.isEmpty()){
			return false;
		}
		
		if(propertyName.isEmpty()){
			return false;
		}
		
		return true;
	}
	
	public Object doRun(){
		if(isRunnable()){
			
		}
		
		return null;
	}

	
	public static String getPreMethod(List<MethodCall> methods){
		return getMethod(methods,PRE);
	}
	public static String getPostMethod(List<MethodCall> methods){
		return getMethod(methods,POST);
	}
	public static String getPopulatetMethod(List<MethodCall> methods){
		return getMethod(methods,POPULATE);
	}
	public static String getGetterMethod(List<MethodCall> methods){
		return getMethod(methods,GETTER);
	}
	public static String getSetterMethod(List<MethodCall> methods){
		return getMethod(methods,SETTER);
	}
	
	/**
	 * A type counts as present only if its first matching entry has a non-empty property name;
	 * e.g. a SETTER entry named "" gives false even when a later SETTER entry has a name.
	 */
	public static boolean hasMethod(List<MethodCall> methods,int type){
		return !getMethod(methods,type).isEmpty();
	}
	
	/**
	 * Returns the property name of the first entry of that type, or an empty string when none
	 * matches; the list must not be null.
	 */
	public static String getMethod(List<MethodCall> methods,int type){
		for(MethodCall method:methods){
			if(method.getMethodType()==type)
				return method.getPropertyName();
		}
		return "";
	}
	
	public int getMethodType() {
		return methodType;
	}

	public void setMethodType(int methodType) {
		this.methodType = methodType;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Object getArgValue() {
		return argValue;
	}

	public void setArgValue(Object argValue) {
		this.argValue = argValue;
	}

	
}
