package com.midadex.itl.db;

import java.sql.ResultSet;

/**
 * Interface for executing prepared statements.
 */
public interface PreparedStatementExecutor {

  /**
   * Releases the underlying statement; the executor is not usable afterwards.
   */
  void close();

  /**
   * Arguments bind to the ? placeholders in order, starting at JDBC index 1.
   */
  int executeUpdate(Object... arguments);

  int executeQueryWithIntResult(Object... arguments);

  long executeQueryWithLongResult(Object... arguments);

  String executeQueryWithStringResult(Object... arguments);

  /**
   * The caller owns the returned ResultSet and must close it.
   */
  ResultSet executeAndReturnResultSet(Object... arguments);

  void execute(Object... arguments);

  /**
   * Executes an SQL statement that will result in something that is
   * interpreted as an int and will return the resultant ID
   *
   * @param arguments ? values, in order
   * @return the int 
   */
  int executeUpdateWithIntKeyResult(Object... arguments);

  /**
   * Executes an SQL statement that will result in an AI id and will return
   * the resultant ID
   *
   * @param arguments ? values in order
   * @return the ID
   */
  long executeUpdateWithLongKeyResult(Object... arguments);
}
