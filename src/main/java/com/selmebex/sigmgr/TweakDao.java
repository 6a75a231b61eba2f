/*
 * Stores and reads rows of the tweaks table through a pooled JDBC DataSource, keyed by an integer
 * tweakId and looked up by sigId. initialize must run first: it loads the driver, URL and
 * credentials from ConfigurationMgr and builds the pool that every data method borrows from. Each
 * data method opens its own connection and statement in try-with-resources, so each call returns
 * its connection to the pool when it ends. create, update, expire and addComment log SQLException
 * and return the affected row count, while bulkRead rethrows it and getTweakBySigId wraps it;
 * getIfExistsElsePut combines the lookup with create.
 */
package com.selmebex.sigmgr;

import com.selmebex.cwcommon.ConfigurationMgr;
import com.selmebex.cwcommon.Logger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public class TweakDao {
	 
	  String dbUrl;
	  String dbUsername;
	  String dbPassword;
	  String dbDriver;
	  Connection conn;
	  PreparedStatement readStmt;
	  PreparedStatement updateStmt;
	  PreparedStatement expireStmt;
	  PreparedStatement createStmt;
	  ResultSet resultSet;
	  Logger logger=new Logger(this.getClass());
	  /**
	   * Set only by initDataSource; every data method calls getConnection on it, so calling one
	   * before initialize fails when it reaches this reference.
	   */
	  DataSource datasource;
	  
	  /**
	   * getTweakBySigId selects every column here but copies only tweak and status into the
	   * result.
	   */
	  final static String readSql="SELECT tweakId, tweak, status, keyContext, createTime, updateTime, expirationTime from tweaks WHERE sigId = ? ";
	  final static String readTweakSql="SELECT tweak  from tweaks WHERE sigId = ? and expirationTime < NOW() and status > 0";
	  // each optional filter is bound twice: once for the comparison, once for the "is null" bypass
	  final static String bulkReadSelectSql="SELECT tweakId, sigId, tweak, status, keyContext, createTime,  updateTime, expirationTime, comment from tweaks WHERE tweakId > ? " +
 
	            " and (sigId =? or ? is null) and (status =? or ? is null)" +
               " and (keyContext like ? or ? is null)" +
               " and (createTime > ? or ? is null) and (createTime < ? or ? is null)" +
               " and (updateTime > ? or ? is null) and (updateTime < ? or ? is null)" +
               " and (expirationTime > ? or ? is null) and (expirationTime < ? or ? is null)" +
	 
			   " order by tweakId ASC LIMIT ? ";
        
      /**
       * Changes only sigId and tweak; status, keyContext and expirationTime keep their stored
       * values.
       */
      final static String updateSql="UPDATE tweaks SET sigId=?, tweak=?, updateTime=NOW()  WHERE tweakId =?";    
      /**
       * Marks every row with the given sigId as expired by setting status to 0 and both timestamps
       * to the database clock; the comment handling is the same as in addCommentSql.
       */
      final static String expireSql="UPDATE tweaks SET status=0, updateTime=NOW(), expirationTime=NOW(), comment = IFNULL(concat(comment, ?), ?) WHERE sigId =? ";    
      /**
       * In MySQL concat returns NULL when comment is NULL, so IFNULL stores the second parameter
       * (the bare text) on the first comment and appends the stamped first parameter after that;
       * with text x then y, the column holds x, then x followed by a pipe, the formatted time, a
       * space, y and a pipe.
       */
      final static String addCommentSql="UPDATE tweaks SET updateTime=NOW(), comment = IFNULL(concat(comment, ?), ?) WHERE sigId =? ";      
      /**
       * New rows start with status 1 and an expiration a hundred years after creation; tweakId
       * comes from the database function NextVal, so the caller's tweakId is not used.
       */
      final static String createSql="INSERT into tweaks (tweakId, sigId, tweak, status, keyContext, createTime,updateTime, expirationTime) VALUES" +                                                                                                                             
                                                           " (NextVal('tweaks'), ? , ?, 1, ?, NOW(), NOW(), NOW() + INTERVAL 100 YEAR)";      

     /**
      * Used to stamp comments in expire and addComment; DateTimeFormatter is immutable, so one
      * static instance can serve concurrent calls.
      */
     static DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

      public TweakDao() {
       }
        
      
      /**
       * Config lookups must run before initDataSource, which reads these fields. Any failure is
       * printed and rethrown as IllegalStateException, so no call runs on a null datasource.
       */
      public void initialize() { 
          try {
              logger.info("TweakDao::initialize begins");
              ConfigurationMgr cfgMgr = ConfigurationMgr.getInstance();
              dbDriver = cfgMgr.retrieveConfiguration("SelmeBex", "sigMgr", "jdbc.driver").getValue();
              dbUrl = cfgMgr.retrieveConfiguration("SelmeBex", "sigMgr", "jdbc.url").getValue();
              dbUsername = cfgMgr.retrieveConfiguration("SelmeBex", "sigMgr", "jdbc.username").getValue();
              dbPassword = cfgMgr.retrieveConfiguration("SelmeBex", "sigMgr", "jdbc.password").getValue();
              initDataSource();
              logger.info(new StringBuilder(" dbUrl ").append(dbUrl).toString());
              logger.info("TweakDao::initialize ends");            

          }
          catch (Exception e) {
              e.printStackTrace();
              throw new IllegalStateException("TweakDao could not be initialized", e);
          }
      }
      

      /**
       * Reads dbUrl, dbDriver, dbUsername and dbPassword, so these must be set first, as
       * initialize does; calling it again replaces the pool held in datasource.
       */
      public void initDataSource() throws Exception{
          logger.log("TweakDao::initDataSource begins");
          PoolProperties p = new PoolProperties();
          p.setUrl(dbUrl);
          p.setDriverClassName(dbDriver);
          p.setUsername(dbUsername);
          p.setPassword(dbPassword);
          p.setJmxEnabled(true);
          p.setTestWhileIdle(false);
          // Each borrowed connection is checked with the validation query before use, so a
          // connection dropped by the server is discarded rather than handed to a DAO method.
          p.setTestOnBorrow(true);
          p.setValidationQuery("SELECT 1");
          p.setTestOnReturn(false);
          // A connection that passed validation within the last 30000 ms is not checked again,
          // which limits the extra SELECT 1 round trips under load.
          p.setValidationInterval(30000);
          p.setTimeBetweenEvictionRunsMillis(30000);
          // At most 10 connections are open at once; a borrower waits up to maxWait, 10000 ms,
          // before getConnection throws.
          p.setMaxActive(10);
          p.setInitialSize(2);
          p.setMaxWait(10000);
          p.setRemoveAbandonedTimeout(60);
          p.setMinEvictableIdleTimeMillis(30000);
          // minIdle equals maxActive, so the evictor keeps up to 10 idle connections instead of
          // closing them down to the initial 2.
          p.setMinIdle(10);
          p.setLogAbandoned(true);
          // A connection held longer than removeAbandonedTimeout, 60 seconds, is reclaimed, and
          // logAbandoned logs where it was borrowed.
          p.setRemoveAbandoned(true);
          // ConnectionState caches connection settings such as autocommit to skip repeated driver
          // calls; StatementFinalizer closes statements still open when a connection goes back to
          // the pool.
          p.setJdbcInterceptors("org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;"+
            "org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer");
          this.datasource = new DataSource();
          this.datasource.setPoolProperties(p);
          logger.log("TweakDao::initDataSource ends");      
    }
  
       
   /**
    * Takes sigId, tweak text and keyContext from the argument and returns the insert count, which
    * is 1 on success and 0 when the insert throws SQLException.
    */
   public int create(Tweak tweak ) {
	  logger.log("TweakDao::create begins"); 
      int num=0;
      logger.log(" TweakDao::create  tweak "+tweak );  
    try (Connection conn = this.datasource.getConnection();){              
      try (PreparedStatement createStmt=conn.prepareStatement(createSql);){       
           createStmt.setString(1, tweak.getSigId());
           createStmt.setString(2, tweak.getTweak());
           createStmt.setString(3, tweak.getKeyContext());
           num=createStmt.executeUpdate();
           logger.log("TweakDao::create created "+num+" rows");     
      }  
    }
    catch(SQLException se) {
     logger.exception(se);
    }
    logger.log(" TweakDao::create ends"); 
    return num;
   } 

   /**
    * Finds the row by tweak.getTweakId(); returns 0 both when no row has that id and when the
    * statement fails, so callers cannot tell these cases apart by the result.
    */
   public int update(Tweak tweak ) {
	      int num=0;
         logger.log("TweakDao::update called for "+tweak);

     try (Connection conn = this.datasource.getConnection();
           PreparedStatement updateStmt=conn.prepareStatement(updateSql);){       
            
           updateStmt.setString(1, tweak.getSigId());
           updateStmt.setString(2, tweak.getTweak());
           updateStmt.setInt(3, tweak.getTweakId());
           num=updateStmt.executeUpdate();
            logger.log("TweakDao::update updated "+num+" rows");
 
         }        
       catch(SQLException se) {
       logger.exception(se);
      }
      logger.log(" TweakDao::update leaving");
      return num;
   } 

  /**
   * Pages through rows in ascending tweakId after minTweakId, returning at most recordCount rows
   * or null when none match; a caller gets the next page by passing the last tweakId returned,
   * e.g. 0 then 5 after ids 1 to 5. Every null filter is left out of the query.
   */
  public Tweak [] bulkRead(int minTweakId, int recordCount, String sigId, Integer status, String keyContext, Date createTimeBegin, Date createTimeEnd, Date updateTimeBegin, Date updateTimeEnd, Date expirationTimeBegin, Date expirationTimeEnd) throws SQLException{
	     Tweak rtnVal[]=null;	  	  
	     // recordCount only sizes the list's initial capacity here; the row limit itself is bound
	     // as the final parameter.
	     ArrayList<Tweak> drList=new ArrayList<Tweak>(recordCount);
	     int i=0;
	     logger.log(new StringBuilder("TweakDao::bulkRead called for minId ").append(minTweakId).append(" recordCount - ").append(recordCount).
	    		 append(" status - ").append(status).append(" keyContext - ").append(keyContext).append(" sigId - ").append(sigId).
	    		 append( " createTimeBegin - ").append(createTimeBegin).append(" createTimeEnd - ").append(createTimeEnd).
	    		 append( " updateTimeBegin - ").append(updateTimeBegin).append(" updateTimeEnd - ").append(updateTimeEnd).
	    		 append( " expirationTimeBegin - ").append(expirationTimeBegin).append(" expirationTimeEnd - ").append(expirationTimeEnd).toString());
	   try (Connection conn = this.datasource.getConnection();
	        PreparedStatement bulkReadStmt=conn.prepareStatement(bulkReadSelectSql);){       
	         // The lower bound is exclusive, so passing 0 starts from the first positive tweakId.
	         bulkReadStmt.setInt(1, minTweakId);
 
	        // Both copies of each filter get the same value: with sigId null the equality is
	        // unknown but the is null test is true, so the condition passes for every row.
	        bulkReadStmt.setString(2, sigId);
	        bulkReadStmt.setString(3, sigId);


	        // Status is an Integer so that null can mean no filter; it is bound as a typed SQL
	        // NULL because setInt cannot take null.
	        if(status == null) {
	           bulkReadStmt.setNull(4, java.sql.Types.INTEGER, null);
	           bulkReadStmt.setNull(5, java.sql.Types.INTEGER, null);
	        } 
	        else {
	           bulkReadStmt.setInt(4, status);  
	           bulkReadStmt.setInt(5, status); 
	        }

	        if(keyContext == null) {
	             bulkReadStmt.setString(6, null);
	             bulkReadStmt.setString(7, null);
	        } 
	        else {
	        // keyContext is a prefix match: a value of abc becomes abc% and matches abc, abcd and
	        // abc-1.
	        bulkReadStmt.setString(6,  keyContext+"%");
	        bulkReadStmt.setString(7,  keyContext+"%");
	        }

            // All six time bounds are exclusive, since the query uses strict greater than and less
            // than; each Date is converted to a Timestamp at millisecond precision.
            if(createTimeBegin != null) {
               bulkReadStmt.setTimestamp(8, new java.sql.Timestamp(createTimeBegin.getTime()));
               bulkReadStmt.setTimestamp(9, new java.sql.Timestamp(createTimeBegin.getTime()));
            }
            else {
               bulkReadStmt.setTimestamp(8, null);
               bulkReadStmt.setTimestamp(9, null);
            }
            if(createTimeEnd != null) {
               bulkReadStmt.setTimestamp(10, new java.sql.Timestamp(createTimeEnd.getTime()));
               bulkReadStmt.setTimestamp(11, new java.sql.Timestamp(createTimeEnd.getTime()));
            } 
            else {
               bulkReadStmt.setTimestamp(10, null);
               bulkReadStmt.setTimestamp(11, null);
            }
            if(updateTimeBegin != null) {
               bulkReadStmt.setTimestamp(12, new java.sql.Timestamp(updateTimeBegin.getTime()));
               bulkReadStmt.setTimestamp(13, new java.sql.Timestamp(updateTimeBegin.getTime()));
            }
            else {
                bulkReadStmt.setTimestamp(12, null);
                bulkReadStmt.setTimestamp(13, null);
            }
            if(updateTimeEnd != null) {
               bulkReadStmt.setTimestamp(14, new java.sql.Timestamp(updateTimeEnd.getTime()));
               bulkReadStmt.setTimestamp(15, new java.sql.Timestamp(updateTimeEnd.getTime()));
            }
            else {
               bulkReadStmt.setTimestamp(14, null);
               bulkReadStmt.setTimestamp(15, null);
            }
			if(expirationTimeBegin != null ) {
              bulkReadStmt.setTimestamp(16, new java.sql.Timestamp(expirationTimeBegin.getTime()));
              bulkReadStmt.setTimestamp(17, new java.sql.Timestamp(expirationTimeBegin.getTime()));
            }
			else {
              bulkReadStmt.setTimestamp(16, null);
              bulkReadStmt.setTimestamp(17, null);
            }
			if(expirationTimeEnd != null ) {
               bulkReadStmt.setTimestamp(18, new java.sql.Timestamp(expirationTimeEnd.getTime()));
               bulkReadStmt.setTimestamp(19, new java.sql.Timestamp(expirationTimeEnd.getTime()));
			}
            else {
               bulkReadStmt.setTimestamp(18, null);
               bulkReadStmt.setTimestamp(19, null);
            }
	        // LIMIT caps the page size; with order by tweakId ASC this yields the lowest matching
	        // ids above minTweakId.
	        bulkReadStmt.setInt(20, recordCount);
	        logger.debug(bulkReadStmt.toString());
	        // The ResultSet is not in the resource list, but closing the statement at the end of
	        // the try block also closes its ResultSet under JDBC rules.
	        ResultSet rs=bulkReadStmt.executeQuery();
	        while (rs.next()) {
	           // The tweak column is selected but not copied, so bulk-read objects carry metadata
	           // and comment but no tweak text.
	           Tweak dr=new Tweak();
	           dr.setTweakId(rs.getInt("tweakId"));
	           dr.setSigId(rs.getString("sigId"));
	           dr.setStatus(rs.getInt("status"));
	           dr.setKeyContext(rs.getString("keyContext"));
	           dr.setCreateTime(rs.getTimestamp("createTime"));
	           dr.setUpdateTime(rs.getTimestamp("updateTime"));
	           dr.setExpirationTime(rs.getTimestamp("expirationTime"));
	           dr.setComment(rs.getString("comment"));
	           drList.add(dr);
	           i++;
	        }
	        // An empty result gives null rather than an empty array, so callers must check for
	        // null before reading the length.
	        if(i>0) {
	          rtnVal=new Tweak[i];
	          drList.toArray(rtnVal);
	         }
	        else {
	          rtnVal=null;
	         }
	      logger.info("DataRequestDao::bulkRead returning "+i+" rows");
	      } 
	   catch(SQLException se) {
	      logger.exception(se);
	      throw se;
	      }
	   logger.log(" DataRequestDao::bulkRead leaving");
	   return rtnVal;  
   } 
 
   /**
    * Returns the number of rows expired for sigId, which can exceed 1 when several rows share it,
    * and 0 when none match or the update fails.
    */
   public int expire(String sigId, String comment) {
	      int num=0;
          logger.log("TweakDao::expire called for "+sigId);

      try (Connection conn = this.datasource.getConnection();
           PreparedStatement expireStmt=conn.prepareStatement(expireSql);){ 
            // The appended part is wrapped in pipes with the time in yyyy/MM/dd HH:mm:ss from the
            // JVM clock, while updateTime comes from the database clock.
            expireStmt.setString(1, "|"+dateFormat.format(LocalDateTime.now())+" "+ comment+"|"); 
            // Used only when the stored comment is NULL, so the first comment on a row carries no
            // pipes or time stamp.
            expireStmt.setString(2, comment); 
            expireStmt.setString(3, sigId); 
            num=expireStmt.executeUpdate();
            logger.log("TweakDao::expire updated "+num+" rows");
            }        
      catch(SQLException se) {
         logger.exception(se);
      }
      logger.log(" TweakDao::expire leaving");
      return num;
   } 
   /**
    * Same comment handling as expire but leaves status and expirationTime unchanged; returns the
    * count of rows with that sigId, or 0 on failure.
    */
   public int addComment(String sigId, String comment) {
	      int num=0;
          logger.log("TweakDao::expire called for "+sigId);

      try (Connection conn = this.datasource.getConnection();
           PreparedStatement addCommentStmt=conn.prepareStatement(addCommentSql);){ 
            addCommentStmt.setString(1, "|"+dateFormat.format(LocalDateTime.now())+" "+ comment+"|"); 
            addCommentStmt.setString(2, comment); 
            addCommentStmt.setString(3, sigId); 
            num=addCommentStmt.executeUpdate();
            logger.log("TweakDao::expire updated "+num+" rows");
            }        
      catch(SQLException se) {
         logger.exception(se);
      }
      logger.log(" TweakDao::expire leaving");
      return num;
   } 
  
   /**
    * Returns null when no row exists. When more than one row shares the sigId, or on SQLException,
    * it throws IllegalStateException, so that no caller takes the sigId for absent.
    * Only sigId, tweak and status are filled in.
    */
   public Tweak getTweakBySigId(String sigId){
      logger.log("TweakDao::getTweakBySigId called for "+sigId);   
      Tweak rtnTweak=null;   
   try (Connection conn = this.datasource.getConnection();
       PreparedStatement readStmt=conn.prepareStatement(readSql);){       
      readStmt.setString(1,  sigId);
      // The ResultSet closes with the statement when the try block ends.
      ResultSet rs=readStmt.executeQuery();                                                                                                                  
      // The first row fills the result; the check below then reads one row further to find a
      // duplicate.
      if (rs.next()) { 
         rtnTweak=new Tweak();    
         rtnTweak.setSigId(sigId);
         rtnTweak.setTweak(rs.getString("tweak"));
         rtnTweak.setStatus(rs.getInt("status"));
      } 
      // A second row means the sigId is ambiguous, so no tweak is returned.
      if (rs.next()) {      
          logger.error("TweakDao::read returning multiple rows");
          throw new IllegalStateException("TweakDao::read found multiple rows for sigId " + sigId);
      }
     }
     catch(SQLException se) {
     logger.exception(se);
     throw new IllegalStateException("TweakDao::read failed for sigId " + sigId, se);
     }
     logger.log(" TweakDao::read leaving");   
      return rtnTweak;
   }
   /**
    * A sigId already present, at any status, is returned as stored and tweakStr and keyContext are
    * ignored; otherwise a new row is inserted and the built object is returned, with no tweakId
    * because the database assigns it.
    */
   public Tweak getIfExistsElsePut(String sigId, String tweakStr, String keyContext) {
	      logger.log(" TweakDao::getIfExistsElsePut entering - sigId "+sigId);
	      // An IllegalStateException from a duplicate or failed lookup passes through here, so no
	      // insert is attempted in that case.
	      Tweak rtnTweak=getTweakBySigId(sigId); 
	      if(rtnTweak==null) {
	    	  rtnTweak=new Tweak();
	    	  rtnTweak.setSigId(sigId);
	    	  rtnTweak.setTweak(tweakStr);
	    	  rtnTweak.setKeyContext(keyContext);
	    	  // Mirrors the status literal that createSql inserts, once the row is stored.
	    	  if (create(rtnTweak) > 0)
	    	      rtnTweak.setStatus(1);
	      }
	      logger.log(" TweakDao::getIfExistsElsePut leaving");
	      return rtnTweak;
	   }

   /**
    * Runs a manual check: initializes from configuration, appends a comment to sigId 1234, then
    * prints up to five rows whose updateTime falls before the given day.
    */
   public static void main(String[] args) throws IOException {
	    DateTimeFormatter formatter_yyyy_MM_dd = DateTimeFormatter.ofPattern("yyyy-MM-dd"); 
        try {
        	TweakDao dao=new TweakDao();
        	Tweak ck = new Tweak();
        	ck.setSigId("abcd");
        	ck.setTweak("abcd1");
          	dao.initialize();
        	dao.addComment("1234", "test Expiration");
        	// The java.sql.Date is accepted because it extends java.util.Date; only updateTimeEnd
        	// is set, so every other filter is skipped.
        	Tweak dr[]=dao.bulkRead(0, 5, null, null, null, null, null, null, java.sql.Date.valueOf(LocalDate.parse("2018-12-10", formatter_yyyy_MM_dd)), null, null);
        	// The null check on dr is needed because bulkRead returns null rather than an empty
        	// array when no rows match.
        	for(int i=0; dr!=null && i<dr.length; i++) {
        		if(dr[i]!=null)
        		    System.out.println(dr[i].toString());
        	}
         }
         catch(Exception e) {
              System.out.println(e);
              e.printStackTrace();
          }
   }
}
