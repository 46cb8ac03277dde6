package com.midadex.itl.db;

import com.midadex.itl.ItlRuntimeException;
import com.midadex.itl.util.DatabaseUtils;
import com.midadex.itl.util.Logger;
import com.midadex.itl.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.hsqldb.jdbc.JDBCDataSource;

/**
 * Manages a reference to the embedded HSQLDB, as well as making a set of utility methods
 * available.  The embedded database must be shut down in order to release its files.
 * Periodic calls to method defragIfLimitExceeded() can be made to keep the size of the
 * data file below its limit.
 */
public class Database {
  private final Logger mLogger = LoggerFactory.getLogger(getClass());
  private final JDBCDataSource mDataSource;
  private File mDatabaseFile;
  private int mMaxDbFileSize; // in gigabytes
  private double mDefragLimit;

  public static final String ITL_NAMESPACE = "com.midadex.itl.";
  public static final String DB_SPECIFIER = "db.";
  public static final String HSQLDB_SPECIFIER = "hsqldb.";
  public static final String HSQLDB_CACHE_FILE_SCALE_PROP = HSQLDB_SPECIFIER + "cache_file_scale";
  public static final String HSQLDB_DEFRAG_LIMIT_PROP = HSQLDB_SPECIFIER + "defrag_limit";
  private static final String HSQLDB_DEFAULT_TABLE_TYPE_PROP = HSQLDB_SPECIFIER + "default_table_type";
  private static final String HSQLDB_WRITE_DELAY_PROP = HSQLDB_SPECIFIER + "write_delay";
  private static final String HSQLDB_MAX_MEMORY_ROWS_PROP = HSQLDB_SPECIFIER + "result_max_memory_rows";
  public static final String HSQLDB_CACHE_FREE_COUNT_PROP = HSQLDB_SPECIFIER + "cache_free_count";
  /**
   * Also sets the default size limit: 2 * 8 = 16 GB.
   */
  public static final int DEFAULT_CACHE_FILE_SCALE = 8;
  private static final String DEFAULT_WRITE_DELAY = "false";
  private static final String DEFAULT_TABLE_TYPE = "cached";
  private static final String DEFAULT_MAX_MEMORY_ROWS = "50000";
  private static final String DEFAULT_CACHE_FREE_COUNT = "4096";

  public static final int DEFAULT_DEFRAG_LIMIT = 25;  //default value of hsqldb.defrag_limit
  static final int MAX_DEFRAG_LIMIT = 75;  //maximum allowed value of hsqldb.defrag_limit
  static final double FORCED_DEFRAG_LIMIT = 0.75;  // Used to provide a warning on exceeding 75% of the limit and also to force a defrag
  /**
   * The same message is used for a non-numeric value and for an out-of-range one.
   */
  static final String INVALID_DEFRAG_LIMIT_ERROR = HSQLDB_DEFRAG_LIMIT_PROP +
      " must be a positive integer not more than " + MAX_DEFRAG_LIMIT;

  /**
   * Creates the Database using the specified <em>databaseDir</em> as the location of the embedded
   * HSQLDB database files for connections to this instance.  The <em>dbName</em> is used as a convention
   * for formatting the HSQLDB system properties looked for.  The properties must be formatted as
   * <code>com.midadex.itl.[dbName].db.[property]=[value]</code> where the [property] maps to one of
   * the HSQLDB connection properties.
   * @param databaseDir directory where the dbName.* HSQLDB database files are located
   * @param dbName name used as a convention for formatting the look-up of HSQLDB system properties
   * @param hsqldbPropDefaults default system properties to apply if not explicitly specified
   */
  public Database(File databaseDir, String dbName, Map<String, String> hsqldbPropDefaults) {
    // Only configures the data source; no connection is opened until startup or createConnection.
    mDataSource = new JDBCDataSource();
    mDatabaseFile = new File(databaseDir, "db.data");
    // Provisional values; parsePropertiesAndCreateUrl replaces both from the properties and
    // db.script.
    mMaxDbFileSize = 2 * DEFAULT_CACHE_FILE_SCALE; //default is 2 * default cache file scale size
    mDefragLimit = DEFAULT_DEFRAG_LIMIT;
    // Adds to and removes from hsqldbPropDefaults, so the caller's map must be mutable and is
    // changed.
    String url = parsePropertiesAndCreateUrl(databaseDir, dbName, hsqldbPropDefaults);
    mDataSource.setUrl(url);
    mLogger.debug("Embedded DB connection URL: " + url);
    mDataSource.setUser("SA");
    mDataSource.setPassword("");
}

  /**
   * Simple "at-start" call to the Database to verify that it can connect
   * (and thereby establish new database if needed).  Note that
   * establishing the {@code Database} instance does not guarantee a
   * successful connection, and subsequent database-related calls may
   * fail due to a valid lock on the files.
   * @throws SQLException if there was a problem connecting to or creating the embedded HSQLDB database.
   */
  public void startup() throws SQLException {
    Connection connection = createConnection();
    connection.close();
  }

  /**
   * Checks whether the specified tableName exists in the embedded HSQLDB database.
   * @param tableName table to check for existence
   * @return whether the table exists in database
   * @throws SQLException if errors occurred while connecting to the database
   */
  public boolean tableExists(String tableName) throws SQLException {
    // Each check opens its own connection and closes it in finally, even when the check throws.
    Connection connection = createConnection();
    try {
      return DatabaseUtils.tableExists(connection, tableName);
    } finally {
      DatabaseUtils.safeClose(connection);
    }
  }

  /**
   * Checks whether the specified sequenceName exists in the embedded HSQLDB database.
   * @param sequenceName sequence to check for existence
   * @return whether the sequence exists in database
   * @throws SQLException if errors occurred while connecting to the database
   */
  public boolean sequenceExists(String sequenceName) throws SQLException {
    Connection connection = createConnection();
    try {
      return DatabaseUtils.sequenceExists(connection, sequenceName);
    } finally {
      DatabaseUtils.safeClose(connection);
    }
  }

  /**
   * Creates a new database connection with autocommit off. The caller is responsible for closing this
   * <code>Connection</code>.
   * @return a new <code>Connection</code> to the embedded HSQLDB database
   * @throws SQLException if a connection could not be established
   */
  public Connection createConnection() throws SQLException {
    // Autocommit is off, so callers must commit their changes explicitly.
    return createConnection(false);
  }

  /**
   * Creates a new database connection. The caller is responsible for closing this
   * <code>Connection</code>.
   * @param autoCommit whether to set the new connections autocommit setting to true or false
   * @return a new <code>Connection</code> to the embedded HSQLDB database
   * @throws SQLException if a connection could not be established
   */
  public Connection createConnection(boolean autoCommit) throws SQLException {
    Connection connection =  mDataSource.getConnection();
    connection.setAutoCommit(autoCommit);
    return connection;
  }

  /**
   * Issues SHUTDOWN through a fresh connection, which closes the embedded database and releases
   * its files.
   */
  public void shutdown() throws SQLException {
    Connection connection = createConnection();
    Statement statement = null;
    try {
      statement = connection.createStatement();
      statement.execute("SHUTDOWN");
    } finally {
      DatabaseUtils.safeClose(statement);
      DatabaseUtils.safeClose(connection);
    }
  }

  public String getUrl() {
    return mDataSource.getUrl();
  }

  public String getUser() {
    return mDataSource.getUser();
  }

  /**
   * Changes only which file's size defragIfLimitExceeded measures; the connection URL is
   * unaffected.
   */
  void setDatabaseFile(File dbFile) {
    mDatabaseFile = dbFile;
  }

  /**
   * Checks the size of the embedded database file and runs a database defrag
   * once it reaches 75% of the maximum size.
   * @return whether a defrag was executed
   * @throws SQLException if errors occurred while connecting to the database
   */
  public synchronized boolean defragIfLimitExceeded() throws SQLException {
    // File.length() is 0 for a missing file, so no defrag runs before the data file exists.
    long sizeOfDbFile = mDatabaseFile.length();
    // This needs long arithmetic: scale 8 gives 16 GB = 17,179,869,184 bytes, beyond int range. A
    // defrag is then forced from 12 GB (0.75 * 16 GB).
    long maxSizeOfDbFile =  mMaxDbFileSize * 1024L * 1024L * 1024L; //max size in Gb

    mLogger.info("Size of embedded database: " + sizeOfDbFile/1024L + " kb");

    //Close to the maximum database file size, enforce a defrag
    if(sizeOfDbFile >=  maxSizeOfDbFile * FORCED_DEFRAG_LIMIT){
      //Try to reclaim as much space as possible now
      Connection connection = createConnection();
      Statement statement = null;
      // The connection exists only for the defrag and is closed in finally, even if CHECKPOINT
      // DEFRAG fails.
      try {
        statement = connection.createStatement();
        statement.execute("CHECKPOINT DEFRAG");
      } finally {
        DatabaseUtils.safeClose(statement);
        DatabaseUtils.safeClose(connection);
      }
      mLogger.info("Size of embedded database after defragment: " + mDatabaseFile.length()/1024L + " kb");

      // Notify user that this is a serious condition.  If the defrag didn't get below 75%, we are
      // in danger of rendering the database unusable...
      if(mDatabaseFile.length() >=  maxSizeOfDbFile * FORCED_DEFRAG_LIMIT) {
        mLogger.warn("Size of embedded database is close to the limit of " + mMaxDbFileSize +
            "Gb. Once the limit is reached, the database becomes unusable. Results of crawls will be lost");
      }

      // Returns true whenever a defrag ran, even if the file is still above the threshold.
      return true;
    }

    return false;
  }

  /**
   * Parses the System.properties - specifically those with a
   * "com.midadex.itl.[dbName].db.[property]=[value]" format, where "property" is a valid HSQLDB
   * database property - and sets up the database connection properties.
   * @param databaseDir directory storing the embedded HSQLDB database files
   * @param dbName name used in look-up of System properties
   * @param defaults default System properties to apply
   * @return database URL to pass into data source
   */
  private String parsePropertiesAndCreateUrl(File databaseDir, String dbName, Map<String, String> defaults) {
    // This must run before the loop so that defaults overridden by system properties can be
    // removed. Each property then appears in the URL only once.
    populateDefaults(defaults);
    // Example: dbName "crawl" gives "com.midadex.itl.crawl.db.";
    // "com.midadex.itl.crawl.db.hsqldb.write_delay" becomes "hsqldb.write_delay".
    final String dbNamespace = ITL_NAMESPACE + dbName + "." + DB_SPECIFIER;

    // cache_file_scale & defrag_limit of an existing database are read from its db.script file
    // and take precedence over the system properties.
    int cacheFileScale = DEFAULT_CACHE_FILE_SCALE;
    int defragLimit = DEFAULT_DEFRAG_LIMIT;
    // -1 means "not found in db.script"; only positive values from the script override later.
    int fileScaleFromScript = -1;
    int defragLimitFromScript = -1;
    File scriptFile = new File(databaseDir,"db.script");
    // A non-numeric value after SET FILES SCALE or SET FILES DEFRAG throws NumberFormatException
    // out of the constructor. The IOException handler does not catch it.
    if (scriptFile.exists()) {
      try {
        @SuppressWarnings("unchecked")
        List<String> lines = FileUtils.readLines(scriptFile);
        for(String line : lines) {
          if(line.startsWith("SET FILES SCALE")) {
            fileScaleFromScript = Integer.parseInt(line.substring("SET FILES SCALE".length()).trim());
          }
          if(line.startsWith("SET FILES DEFRAG")) {
        	defragLimitFromScript = Integer.parseInt(line.substring("SET FILES DEFRAG".length()).trim());
          }
        }
      } catch (IOException e) {
          //Do nothing. The values from the system properties or the defaults are used.
      }
    }

    Properties systemProps = System.getProperties();
    StringBuffer sb = new StringBuffer();
    // The path ends in /db, so HSQLDB names its files db.* in databaseDir, matching db.data and
    // db.script.
    sb.append("jdbc:hsqldb:file:").append(databaseDir).append("/db");
    for(String prop: systemProps.stringPropertyNames()) {
      // Only hsqldb.* properties under this namespace are passed on; all others are ignored.
      if(prop.startsWith(dbNamespace + HSQLDB_SPECIFIER)) {
        String hsqldbProp = prop.substring(dbNamespace.length());
        String value = systemProps.getProperty(prop);

        // add to connection string
        sb.append(";" + hsqldbProp + "=" + value);
        mLogger.info("Using non default database config property: " + hsqldbProp + "=" + value);

        // remove any value for this property from the defaults
        defaults.remove(hsqldbProp);

        // Only powers of 2 pass. For 8, log2 = 3 and 2^3 = 8, so it matches. For 12, log2 ≈ 3.58
        // rounds to 4 and gives 16, so it is rejected. Non-numeric values are rejected too.
        if(prop.equals(dbNamespace + HSQLDB_CACHE_FILE_SCALE_PROP)){
          try{
            cacheFileScale = Integer.parseInt(value);
            if (cacheFileScale != (int)Math.pow(2, Math.round(Math.log(cacheFileScale) / Math.log(2))))
            {
                throw new NumberFormatException();
            }
          }
          catch (NumberFormatException e)
          {
        	throw new ItlRuntimeException("hsqldb.cache_file_scale must be power of 2.",e);
          }
        } else if(prop.equals(dbNamespace + HSQLDB_DEFRAG_LIMIT_PROP)) {
          try {
            defragLimit = Integer.parseInt(value);
          } catch(NumberFormatException e) {
        	throw new ItlRuntimeException(INVALID_DEFRAG_LIMIT_ERROR,e);
           }
           if (defragLimit <= 0 || defragLimit > MAX_DEFRAG_LIMIT) {
               throw new ItlRuntimeException(INVALID_DEFRAG_LIMIT_ERROR);
           }

        } else if (scriptFile.exists()) {
          //check against existing script    
          mLogger.warn("This database config property might conflict with value previously set in db.script: " + hsqldbProp + "=" + value);
        }
      }
    }

    // Checking cache_file_scale conflict with db.script
    if (fileScaleFromScript > 0 && fileScaleFromScript != cacheFileScale) {
      // A warning is logged only when a non-default value was requested, but the script value wins
      // either way.
      if(cacheFileScale != DEFAULT_CACHE_FILE_SCALE){
        mLogger.warn("com.midadex.itl.db." + HSQLDB_CACHE_FILE_SCALE_PROP+" " +
                      "was set up earlier: " + fileScaleFromScript + " " +
                      "Its current value is ignored: " + cacheFileScale);
      }
      // Example: script scale 16 with property 8 means 16 is used, and the size limit becomes 32
      // GB.
      cacheFileScale = fileScaleFromScript;
    }
    //Checking defrag_limit conflict with db.script
    if (defragLimitFromScript > 0 && defragLimitFromScript != defragLimit) {
        if(defragLimit != DEFAULT_DEFRAG_LIMIT){
          mLogger.warn("com.midadex.itl.db." + HSQLDB_DEFRAG_LIMIT_PROP+" " +
                        "was set up earlier: " + defragLimitFromScript + " " +
                        "Its current value is ignored: " + defragLimit);
        }
        // As with the file scale, the value already recorded in db.script wins over the system
        // property.
        defragLimit = defragLimitFromScript;
    }

    //max db size in Gb is twice the cache file scale
    mMaxDbFileSize = cacheFileScale * 2;

    mDefragLimit=defragLimit;

    // Default values so that they can be added to the connection string
    for (String prop:defaults.keySet()){
      // Only defaults that no system property overrode are left to append here.
      sb.append(";" + prop + "=" + defaults.get(prop));
    }

    return sb.toString();
  }

  /**
   * Populates default values for some default HSQLDB connection properties.
   * @param defaults Map of default properties to accept or modify.
   */
  private void populateDefaults (Map<String, String> defaults) {
    // Entries already in the caller's map take precedence; only missing keys get the built-in
    // defaults.
    if(!defaults.containsKey(HSQLDB_DEFAULT_TABLE_TYPE_PROP)) {
      defaults.put(HSQLDB_DEFAULT_TABLE_TYPE_PROP, DEFAULT_TABLE_TYPE);
    }
    if(!defaults.containsKey(HSQLDB_WRITE_DELAY_PROP)) {
      defaults.put(HSQLDB_WRITE_DELAY_PROP, DEFAULT_WRITE_DELAY);
    }
    if(!defaults.containsKey(HSQLDB_MAX_MEMORY_ROWS_PROP)) {
      defaults.put(HSQLDB_MAX_MEMORY_ROWS_PROP, DEFAULT_MAX_MEMORY_ROWS);
    }
    if(!defaults.containsKey(HSQLDB_CACHE_FILE_SCALE_PROP)) {
      defaults.put(HSQLDB_CACHE_FILE_SCALE_PROP, Integer.toString(DEFAULT_CACHE_FILE_SCALE));
    }
    if(!defaults.containsKey(HSQLDB_DEFRAG_LIMIT_PROP)) {
      defaults.put(HSQLDB_DEFRAG_LIMIT_PROP, Integer.toString(DEFAULT_DEFRAG_LIMIT));
    }
    if(!defaults.containsKey(HSQLDB_CACHE_FREE_COUNT_PROP)) {
      defaults.put(HSQLDB_CACHE_FREE_COUNT_PROP, DEFAULT_CACHE_FREE_COUNT);
    }
  }
}
