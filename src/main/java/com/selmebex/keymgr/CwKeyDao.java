/*
 * Stores, reads, soft-deletes and pages through key records in the cwkeys table over a Tomcat JDBC
 * connection pool. initialize must run once before anything else: it reads the four connection
 * settings from ConfigurationMgr and initDataSource turns them into the pool. Each data method
 * borrows a connection, prepares one of the static SQL strings, binds values from or into a CwKey,
 * then closes the statement and connection. An SQLException is logged, not thrown, so callers see
 * 0, an unchanged object, a partly filled array or null instead. The two bulk reads page by id:
 * rows with id above minId, in ascending id order, capped at recordCount.
 */
package com.selmebex.keymgr;

import com.selmebex.cwcommon.ConfigurationMgr;
import com.selmebex.cwcommon.Logger;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public class CwKeyDao {
	/**
	 * Connection settings filled by initialize and copied into the pool by initDataSource; they
	 * stay null until initialize runs.
	 */
	String dbUrl;
	String dbUsername;
	String dbPassword;
	String dbDriver;
	
	/**
	 * Created only by initDataSource; every data method calls getConnection on it, so calling one
	 * before initialize fails with a NullPointerException.
	 */
	DataSource datasource;
	
	final static String propertyFile= "CwKeyStore.properties";
	Logger logger = new Logger(this.getClass());

	/**
	 * Looks up one key by the keyRingId, keyId and version triple, bound in that order by read;
	 * status is not tested, so soft-deleted rows are found too.
	 */
	final static String readSql ="SELECT id, deKey, createTime, meKeyProvider,"
			+ " meKeyConnectionString, updateTime, expirationTime from CwKeys WHERE keyRingId = ?"
			+ " and keyId = ?"
			+ " and version = ?";
	
	/**
	 * Keyset paging: passing the last id of one page as the next minId fetches the following page,
	 * e.g. minId 0 with limit 5 then minId 5 when ids run 1 to 5.
	 */
	final static String bulkReadSql ="SELECT id, deKey, keyRingId, keyId, version, status, createTime, meKeyProvider,"
			+ " meKeyConnectionString, updateTime, expirationTime, description from cwkeys WHERE id > ? " + 
			" order by id ASC LIMIT ? ";
	/**
	 * Only description and updateTime can change; the row is chosen by its numeric id.
	 */
	final static String updateSql=
			"UPDATE cwkeys SET description = ? , updateTime=NOW() "
		    + " WHERE id =?";
	
	/**
	 * Soft delete: the row remains and only status drops to 0, which the optional status filter of
	 * bulkRead can exclude.
	 */
	final static String deleteSql =
			"UPDATE cwkeys SET status=0, updateTime=NOW() WHERE id =? ";

	/**
	 * status is fixed at 1 and all three timestamps come from the database clock, so
	 * expirationTime is always one year after createTime; the seven placeholders match the binding
	 * order in create.
	 */
	final static String createSql="INSERT into cwkeys (keyRingId, keyId, version, deKey,"
			+ " meKeyProvider, meKeyConnectionString, status, description, createTime,"
			+ "updateTime, expirationTime)"
			+ " VALUES (?"
			+" , ?, ?, ?, ?, ?, 1, ?, NOW(), NOW(), NOW() + INTERVAL 1 YEAR)";

	// each optional criterion is bound twice: "(column = ? or ? is null)" matches everything when the value is null
	final static String bulkReadSelectSql = "SELECT id, deKey, keyRingId,  keyId, version, status, createTime, meKeyProvider, "
			+ " meKeyConnectionString, updateTime, expirationTime, description  from cwkeys WHERE id > ? "
			+ " and (status =? or ? is null)"
			+ " and (createTime > ? or ? is null)"
			+ " and (createTime < ? or ? is null)"
			+ " and (updateTime > ? or ? is null)"
			+ " and (updateTime < ? or ? is null)"
			+ " and (expirationTime > ? or ? is null)"
			+ " and (expirationTime < ? or ? is null)"
			+ " and (keyRingId =? or ? is null)"
			+ " and (keyId =? or ? is null)"
			+ " and (version =? or ? is null)"
			+ " order by id ASC LIMIT ? ";
	
	 /**
	  * Reads the four connection settings, then builds the pool. Any failure is printed and
	  * rethrown as IllegalStateException, so no call runs on a null datasource.
	  */
	 public void initialize()
	  { 
		  try 
		  {
			   ConfigurationMgr cfgMgr=ConfigurationMgr.getInstance();
			  
			  // All four values are read before initDataSource, which copies them into the pool
			  // properties; any exception from these lookups reaches the catch below.
			  dbDriver =cfgMgr.retrieveConfiguration("SelmeBex", "keyMgr", "jdbc.driver").getValue();
			  dbUrl =cfgMgr.retrieveConfiguration("SelmeBex", "keyMgr", "jdbc.url").getValue();
			  dbUsername =cfgMgr.retrieveConfiguration("SelmeBex", "keyMgr", "jdbc.username").getValue();
			  dbPassword = cfgMgr.retrieveConfiguration("SelmeBex", "keyMgr", "jdbc.password").getValue();
			  
			  initDataSource();
		 } //try
		  catch (Exception ex) 
		  {
			  ex.printStackTrace();
			  // Wrapping keeps the failure unchecked while still stopping the caller, so a failed
			  // initialize does not silently leave a null datasource.
			  throw new IllegalStateException("CwKeyDao could not be initialized", ex);
		  }//catch
	 }
	  
	 /**
	  * Copies the connection fields into a fresh pool and replaces any previous datasource; it
	  * must run after the fields are set, which initialize guarantees.
	  */
	 public void initDataSource() throws Exception 
	  {
		 PoolProperties poolProperties = new PoolProperties();
		 poolProperties.setUrl(dbUrl);
		 poolProperties.setDriverClassName(dbDriver);
		 poolProperties.setUsername(dbUsername);
		 poolProperties.setPassword(dbPassword);
		 poolProperties.setJmxEnabled(true);
		 poolProperties.setTestWhileIdle(false);
		 // Each borrowed connection is checked with SELECT 1, but validationInterval skips the
		 // check if that connection passed one in the last 30 seconds.
		 poolProperties.setTestOnBorrow(true);
		
		 poolProperties.setValidationQuery("SELECT 1");
		poolProperties.setTestOnReturn(false);
		poolProperties.setValidationInterval(30000);
		poolProperties.setTimeBetweenEvictionRunsMillis(30000);
		// At most 10 connections are open at once; a caller waits up to 10 seconds for one, and
		// minIdle is set equal to that maximum.
		poolProperties.setMaxActive(10);
		poolProperties.setInitialSize(2);	
		poolProperties.setMaxWait(10000);
		// In seconds: with removeAbandoned on, a connection held past 60 seconds is reclaimed, and
		// logAbandoned records where it was borrowed.
		poolProperties.setRemoveAbandonedTimeout(60);
    	poolProperties.setMinEvictableIdleTimeMillis(30000);
		poolProperties.setMinIdle(10);
		poolProperties.setLogAbandoned(true);
		poolProperties.setRemoveAbandoned(true);
		// ConnectionState caches connection state to avoid repeated driver calls;
		// StatementFinalizer closes statements still open when a connection is returned.
		poolProperties.setJdbcInterceptors(
		  "org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;"+
		  "org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer");
	    datasource = new DataSource();
	    datasource.setPoolProperties(poolProperties);
	   }
	 
	 

	 
	 /**
	  * Returns the executeUpdate count, 1 for an inserted row, or 0 if getting the connection,
	  * preparing or executing threw; the database id is not read back into cwKey.
	  */
	 public int create(CwKey cwKey)
	 {
		 int result=0;
		 PreparedStatement stmt = null;
		 try (java.sql.Connection connection = datasource.getConnection();)
		 {
			 try 
			 {
				 stmt = connection.prepareStatement(createSql);
				 stmt.setString(1,cwKey.getKeyRingId());
				 stmt.setString(2,cwKey.getKeyId());
				 stmt.setString(3,cwKey.getVersion());
				 stmt.setString(4,cwKey.getKey());
				 stmt.setString(5,cwKey.getMasterKeyProvider());
				 stmt.setString(6,cwKey.getMasterKeyConnectionString());
				 stmt.setString(7,cwKey.getDescription());
				 result=stmt.executeUpdate();
				 logger.log("CwKeyDao::create created " + result + " rows");
			  }
			 finally
		       {
			    // stmt is still null here when prepareStatement itself threw.
			    if(stmt !=null)
			     {
			    	 stmt.close();
			     }
		      }
		 }
		 catch (SQLException se) 
		 {
		  logger.exception(se);
		 }
		 logger.log (" CwKeyDao::create leaving");
		 
		 return result;
	}
	
	/**
	 * Needs cwKey.getId() from an earlier read; returns rows changed, 0 when no row has that id or
	 * on an SQL error.
	 */
	public int update(CwKey cwKey)
	 {
		 int result=0;
		 PreparedStatement stmt = null;
		 try (java.sql.Connection connection = datasource.getConnection() ;)
		 {
			 try 
			  {
				
				 stmt = connection.prepareStatement(updateSql);
				 stmt.setString(1,cwKey.getDescription());
				 stmt.setInt(2,cwKey.getId());
				
				 result=stmt.executeUpdate();
				 logger.log("CwKeyDao::update updated " + result + " rows");

			  }
			 finally
		       {
			    if(stmt !=null)
			     {
			    	 stmt.close();
			     }
		      }
		 }
		 catch (SQLException se) 
		 {
		  logger.exception(se);
		 }
		 logger.log (" CwKeyDao::update leaving");
		 
		 return result;
	}

	
	/**
	 * Marks the row by id as status 0 rather than removing it; returns the update count or 0 on
	 * error.
	 */
	public int delete(CwKey cwKey)
	 {
		 int result=0;
		 PreparedStatement stmt = null;
		 try (java.sql.Connection connection = datasource.getConnection() ;)
		 {
			 try 
			  {
				
				 stmt = connection.prepareStatement(deleteSql);
				 logger.log("CwKeyDao::delete called for " + cwKey);
				 stmt.setInt(1,cwKey.getId());
				 result=stmt.executeUpdate();
				 logger.log("CwKeyDao::delete deletd " + result + " rows");

				
			  }
			 finally
		       {
			    if(stmt !=null)
			     {
			    	 stmt.close();
			     }
		      }
		 }
		 catch (SQLException se) 
		 {
		  logger.exception(se);
		 }
		 logger.log (" CwKeyDao::delete leaving");
		 
		 return result;
	}
	
	
	/**
	 * Fills the caller's object in place and returns it; when nothing matches, the same object
	 * comes back with only its search fields set, and null signals more than one match.
	 */
	public CwKey read(CwKey cwKey)
	{
		PreparedStatement stmt = null;
		logger.log("CwKeyDao::read called for " + cwKey);
		
		try (java.sql.Connection connection = datasource.getConnection() ;)
		 {
			 try 
			  {
				
				 stmt = connection.prepareStatement(readSql);
				 stmt.setString(1,cwKey.getKeyRingId());
				 stmt.setString(2,cwKey.getKeyId());
				 stmt.setString(3,cwKey.getVersion());
				 ResultSet rs=stmt.executeQuery();
				
				 // Only the first row is copied; its id is what update and delete later need.
				 if(rs.next())
				 {
					 cwKey.setId(rs.getInt("id"));
					 cwKey.setKey(rs.getString("deKey"));
					 cwKey.setMasterKeyProvider(rs.getString("meKeyProvider"));
					 cwKey.setCreateTime(rs.getTimestamp("createTime"));
					 cwKey.setUpdateTime(rs.getTimestamp("updateTime"));
					 cwKey.setExpirationTime(rs.getTimestamp("expirationTime"));
				 }
			   
				 // A second rs.next() only detects duplicates; rows past the second are never
				 // read.
				 if (rs.next())
				 {
					//Error - multiple rows returned
					logger.error("CwKeyDao::read returning multiple rows");
					cwKey=null;
				 }
					
				
			  }
			 finally
		       {
			    if(stmt !=null)
			     {
			    	 // Closing the statement also closes its result set under JDBC, so rs needs no
			    	 // close of its own.
			    	 stmt.close();
			     }
		      }
		 }
		 catch (SQLException se) 
		 {
		  logger.exception(se);
		 }
		 logger.log (" CwKeyDao::read leaving");
		 
		 return cwKey;
	 }

	/**
	 * Returns an array of exactly recordCount slots; because LIMIT uses the same number the rows
	 * always fit, and unused slots stay null, e.g. recordCount 5 with 3 rows gives three keys then
	 * two nulls. Status is not filtered here.
	 */
	public CwKey[] bulkReadAll(int minId, int recordCount)
	{
		PreparedStatement stmt = null;
		// A negative recordCount throws NegativeArraySizeException here, before any query runs.
		CwKey[] result = new CwKey[recordCount];
		
		logger.log("CwKeyDao::bulkRead called for minId " + minId + " recordCount - " + recordCount);
		
		try (java.sql.Connection connection = datasource.getConnection() ;)
		 {
			 try 
			  {
				
				 stmt = connection.prepareStatement(bulkReadSql);
				 stmt.setInt(1,minId);
				 stmt.setInt(2, recordCount);
				 
				 ResultSet rs=stmt.executeQuery();
				 
				 CwKey cwKey;
				 int count = 0;
				 while (rs.next())
				 {
				   cwKey = new CwKey();
				   
				   cwKey.setKey(rs.getString("deKey"));
				   cwKey.setMasterKeyProvider(rs.getString("meKeyProvider"));
				   cwKey.setCreateTime(rs.getTimestamp("createTime"));
				   cwKey.setUpdateTime(rs.getTimestamp("updateTime"));
				   cwKey.setExpirationTime(rs.getTimestamp("expirationTime"));
				   cwKey.setId(rs.getInt("id"));
				   cwKey.setKeyRingId(rs.getString("keyRingId"));
				   cwKey.setKeyId(rs.getString("keyId"));
				   cwKey.setVersion(rs.getString("version"));
				   cwKey.setStatus(rs.getInt("status"));
				   cwKey.setMasterKeyProvider(rs.getString("meKeyProvider"));
				   cwKey.setMasterKeyConnectionString(rs.getString("meKeyConnectionString"));
				   cwKey.setDescription(rs.getString("description"));
				   
				   
				  // count never passes recordCount because the query returns at most that many
				  // rows.
				  result[count]=cwKey;
				  count++;
				 }
				 
			
				
			  }
			 finally
		       {
			    if(stmt !=null)
			     {
			    	 stmt.close();
			     }
		      }
		 }
		 catch (SQLException se) 
		 {
		  logger.exception(se);
		 }
		 logger.log (" CwKeyDao::read leaving");
		 
		 return result;
	 }

	
	//TODO - instead of passing individual search criteria, we could create a search object and pass that.
	public CwKey[] bulkRead(int minId, int recordCount, Integer status, java.util.Date createTimeBegin, java.util.Date createTimeEnd,
			java.util.Date updateTimeBegin, java.util.Date updateTimeEnd, java.util.Date expirationTimeBegin, java.util.Date expirationTimeEnd,
			String keyRingId, String keyId, String version)
	{
		PreparedStatement stmt = null;
		CwKey[] result;
		int count=0;
		// Sized for the page limit; a negative recordCount throws IllegalArgumentException here.
		ArrayList<CwKey> keys=new ArrayList<>(recordCount);
		
		logger.log("CwKeyDao::bulkRead called for " + " minId " + minId + " recordCount " + recordCount
				+ " status " + status + " createTimeBegin " + createTimeBegin + " createTimeEnd " + createTimeEnd
				+ " updateTimeBegin " + updateTimeBegin + " updateTimeEnd " + updateTimeEnd 
				+ " expiryTimeBegin " + expirationTimeBegin + " expiryTimeEnd " + expirationTimeEnd
				+ " keyRingId " + keyRingId  + " keyId " + keyId + " version " + version);
		
		try (java.sql.Connection connection = datasource.getConnection() ;)
		 {
			 try 
			  {
				 stmt = connection.prepareStatement(bulkReadSelectSql);
				 // Parameter 1 has no null branch, so paging by id always applies.
				 stmt.setInt(1,minId);  //note that minId is always specified
				 // Parameters 2 and 3 form one status pair: with status 1 the test is status = 1
				 // or 1 is null, which keeps only status 1 rows; a typed NULL makes the second
				 // test true for all rows.
				 if (status == null) 
				 {
					 stmt.setNull(2,java.sql.Types.INTEGER, null);  //if the status was null, then the where criteria should always be true
					 stmt.setNull(3,java.sql.Types.INTEGER, null);
				 }
				 else
				 {
					 stmt.setInt(2, status);
					 stmt.setInt(3, status);
				 }
			    
			    // Each date criterion fills two adjacent parameters; bounds are strict, so a row
			    // created exactly at createTimeBegin is excluded, and the Date is converted
			    // through its millisecond value.
			    if (createTimeBegin != null)
			    {
				    stmt.setTimestamp(4, new java.sql.Timestamp(createTimeBegin.getTime()));
				    stmt.setTimestamp(5, new java.sql.Timestamp(createTimeBegin.getTime()));
			    }
			    else
			    {
					 stmt.setTimestamp(4, null);  //if the dates were null, then the where criteria should always be true
					 stmt.setTimestamp(5, null);
			    }

			    if (createTimeEnd != null)
			    {
				    stmt.setTimestamp(6, new java.sql.Timestamp(createTimeEnd.getTime()));
				    stmt.setTimestamp(7, new java.sql.Timestamp(createTimeEnd.getTime()));
			    }
			    else
			    {
					 stmt.setTimestamp(6, null);  //if the dates were null, then the where criteria should always be true
					 stmt.setTimestamp(7, null);
			    }
			    
			    if (updateTimeBegin != null)
			    {
				    stmt.setTimestamp(8, new java.sql.Timestamp(updateTimeBegin.getTime()));
				    stmt.setTimestamp(9, new java.sql.Timestamp(updateTimeBegin.getTime()));
			    }
			    else
			    {
					 stmt.setTimestamp(8, null);  //if the dates were null, then the where criteria should always be true
					 stmt.setTimestamp(9, null);
			    }
			    
			    if (updateTimeEnd != null)
			    {
				    stmt.setTimestamp(10, new java.sql.Timestamp(updateTimeEnd.getTime()));
				    stmt.setTimestamp(11, new java.sql.Timestamp(updateTimeEnd.getTime()));
			    }
			    else
			    {
					 stmt.setTimestamp(10, null);  //if the dates were null, then the where criteria should always be true
					 stmt.setTimestamp(11, null);
			    }
			    
			    if (expirationTimeBegin != null)
			    {
				    stmt.setTimestamp(12, new java.sql.Timestamp(expirationTimeBegin.getTime()));
				    stmt.setTimestamp(13, new java.sql.Timestamp(expirationTimeBegin.getTime()));
			    }
			    else
			    {
					 stmt.setTimestamp(12, null);  //if the dates were null, then the where criteria should always be true
					 stmt.setTimestamp(13, null);
			    }
 
			    if (expirationTimeEnd != null)
			    {
				    stmt.setTimestamp(14, new java.sql.Timestamp(expirationTimeEnd.getTime()));
				    stmt.setTimestamp(15, new java.sql.Timestamp(expirationTimeEnd.getTime()));
			    }
			    else
			    {
					 stmt.setTimestamp(14, null);  //if the dates were null, then the where criteria should always be true
					 stmt.setTimestamp(15, null);
			    }
			    // Each string fills both placeholders of its pair, so the equality test and the
			    // null test always see the same value.
			    stmt.setString(16, keyRingId);
			    stmt.setString(17, keyRingId);
			    stmt.setString(18, keyId);
			    stmt.setString(19, keyId);
			    stmt.setString(20, version);
			    stmt.setString(21,  version);
				 // Parameter 22 is the LIMIT, the same number used to size the list.
				 stmt.setInt(22, recordCount);
				 
				 // Shows the bound statement as text only if the driver's toString includes
				 // parameter values.
				 logger.debug(stmt.toString());
				 
				 ResultSet rs=stmt.executeQuery();
				 CwKey cwKey;
				 // Rows arrive in ascending id order, so the last element's id is the minId for
				 // the next page.
				 while (rs.next())
				 {
				   cwKey = new CwKey();
				   
				   cwKey.setKey(rs.getString("deKey"));
				   cwKey.setMasterKeyProvider(rs.getString("meKeyProvider"));
				   cwKey.setCreateTime(rs.getTimestamp("createTime"));
				   cwKey.setUpdateTime(rs.getTimestamp("updateTime"));
				   cwKey.setExpirationTime(rs.getTimestamp("expirationTime"));
				   cwKey.setId(rs.getInt("id"));
				   cwKey.setKeyRingId(rs.getString("keyRingId"));
				   cwKey.setKeyId(rs.getString("keyId"));
				   cwKey.setVersion(rs.getString("version"));
				   cwKey.setStatus(rs.getInt("status"));
				   cwKey.setMasterKeyProvider(rs.getString("meKeyProvider"));
				   cwKey.setMasterKeyConnectionString(rs.getString("meKeyConnectionString"));
				   cwKey.setDescription(rs.getString("description"));
				   
				  keys.add(cwKey);
				  count++;
				 }
				 
			
				
			  }
			 finally
		       {
			    if(stmt !=null)
			     {
			    	 stmt.close();
			     }
		      }
		 }
		 catch (SQLException se) 
		 {
		  logger.exception(se);
		 }
		 logger.log (" CwKeyDao::read leaving");
		 
		 
		 
		 // Returns an array of exactly count keys, or null both when nothing matched and when the
		 // query failed; callers must check for null.
		 if (count > 0)
		 {
			 result = new CwKey[count];
			 result = keys.toArray(result);
		     return result;


		 }
		 else
			 return null;
		 
	}
	
	
	/**
	 * Manual check: initializes the pool, then asks bulkRead for up to 5 keys with status 1 and
	 * the given keyRingId, keyId and version, logging each one.
	 */
	public static void main(String[] args) throws IOException 
	 {
		try 
		{
			Logger logger=new Logger(CwKeyDao.class);
		
			CwKeyDao dao=new CwKeyDao();
			CwKey ck = new CwKey();
			ck.setKey("abcd2");
			ck.setKeyId("abcd2");
			ck.setMasterKeyProvider("AWS");
			ck.setKeyRingId("abcd2");
			ck.setVersion("1.1");
			
			dao.initialize();
			
			// minId 1 means the row with id 1 itself is skipped; the six null dates leave every
			// time range open.
			CwKey result[] = dao.bulkRead(1, 5, 1, null,  null,null,null,null,null, "abcd2", "abcd2", "1.1"); 
			// The null test is needed because bulkRead returns null rather than an empty array.
			for (int i=0; result != null && i<result.length; i++)
			 {
				logger.debug(result[i].toString());
			 }
			
		} //try
		catch (Exception ex) 
		{
			System.out.println(ex);
			ex.printStackTrace();
		}
	 } //main
	
	
}
