/*
 * Opens SQL Server connections through the jTDS JDBC driver and runs statements on them.
 * connection() stores its result in the static conn used by executeQuery, executeNonQuery and
 * executeUpdate, so it has to succeed before those are called. getConnObject instead hands a
 * separate connection to the caller for executeQueryConn. Failures are caught: connecting yields
 * false or null, and queries print a stack trace and yield null or 0.
 */
package org.pridefen.red;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class ClsSQLConnection {
	   String driver = "net.sourceforge.jtds.jdbc.Driver";
/**
 * Static, so it is shared by every instance and replaced by each successful connection() call.
 */
static Connection conn;
   
   public static String Uname = "";
   public static String Pwd = "";
   public static String serverName = "";
   public static String dbName = "";
   
   
   public boolean connection(String serverIp, String dbname, String uname,String pwd) {

	      boolean status = false;
	      try {
	         // Loading the driver class lets DriverManager open the jtds URL.
	         Class.forName(driver).newInstance();
	         String connUrl = "jdbc:jtds:sqlserver://" + serverIp + ";databaseName="+dbname+";user=" + uname + ";password=" + pwd;
	         conn = DriverManager.getConnection(connUrl);
	         status = true;
	      } catch (Exception e) {
	      }

	      // Any failure returns false and leaves conn unchanged.
	      return status;
	   }
	   
	   public Connection getConnObject(String serverIp, String dbname, String uname,String pwd) {

		      Connection con1 = null;
		      try {
		         Class.forName(driver).newInstance();
		         String connUrl = "jdbc:jtds:sqlserver://" + serverIp + ";databaseName="+dbname+";user=" + uname + ";password=" + pwd;
		         con1 = DriverManager.getConnection(connUrl);
		      } catch (Exception e) {
		      }

		      return con1;
		   }
	   
	public ResultSet executeQuery(String query)
    {
        ResultSet rs = null;
         
        try {
            Statement sta = conn.createStatement();
            rs = sta.executeQuery(query);
        } 
        
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return rs;
    }
	
	
	public ResultSet executeQueryConn(String query,Connection pconn)
    {
        ResultSet rs = null;
         
        try {
            // Runs on the caller's connection, such as one from getConnObject, rather than on
            // conn.
            Statement sta = pconn.createStatement();
            rs = sta.executeQuery(query);
        } 
        
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
        return rs;
    }
	
 public void executeNonQuery(String query)
    {
        try {
            Statement sta = conn.createStatement();
            sta.execute(query);
        } 
        
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }
 
 public int executeUpdate(String query)
 {
	 int rowCount=0;
      
     try {
         Statement sta = conn.createStatement();
         rowCount=sta.executeUpdate(query);
     } 
     
     catch (Exception ex) 
     {
         ex.printStackTrace();
     }
     // 0 comes back both on failure and when no row changed.
     return rowCount;
 }	
}
