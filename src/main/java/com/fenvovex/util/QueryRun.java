package com.fenvovex.util;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * java -cp myJarFile.jar com.fenvovex.util.QueryRun <url> <username> <password> <schemachange_sql> <driver>
 * A password of NONE means an empty password.
 * Gets a connection to the database, reads in the file, and runs the statements - one statement
 * (terminated by ';') at a time.
 */
public class QueryRun {

	/**
	 * The file is split on every ';', including one inside a quoted string. Trailing text after
	 * the last ';' is never run. Bytes are read one by one as single-byte characters.
	 */
	public QueryRun( String url, String username, String password, String schemaChange, String driver ) {

		try {
			Class.forName( driver );
			Connection con = DriverManager.getConnection( url, username, password );
			FileInputStream in = new FileInputStream( schemaChange );
			StringBuffer query = new StringBuffer();
			Statement statement = con.createStatement();

			int value = 0;
			while ((value = in.read()) != -1) {
				if (value == (int)';') {
					System.out.println( "QUERY: " + query );
					try {
						statement.execute( query.toString() );
					} catch (SQLException se) {
						System.out.println( "SQL ERROR: " + se.getMessage() );
					}
					query = new StringBuffer();
				}
				else {
					query.append( (char)value );
				}
			}

		} catch (Exception e) {
			System.out.println( "EXCEPTION: " + e.getMessage() );
			e.printStackTrace();
		}
	}

	public static void main( String[] args ) {
		String urlIn = args[0];
		String un = args[1];
		String pwd = args[2];
		if (pwd.equalsIgnoreCase( "NONE" )) {
			pwd = "";
		}
		String schemaChge = args[3];
		String driver = args[4];
		
		new QueryRun( urlIn, un, pwd, schemaChge, driver );
	}

}
