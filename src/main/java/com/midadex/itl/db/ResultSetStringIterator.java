package com.midadex.itl.db;

import com.midadex.itl.ItlRuntimeException;
import com.midadex.itl.util.CloseableIterator;
import com.midadex.itl.util.DatabaseUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.NoSuchElementException;

import org.apache.commons.lang.NullArgumentException;

/**
 * An Iterator interface wrapper for a simple String query
 *
 */
public class ResultSetStringIterator implements CloseableIterator<String> {

  private final ResultSet mResultSet;
  private final int mColumn;
  /**
   * Holds one row of lookahead; null means exhausted, so a NULL value in the column also ends
   * iteration.
   */
  private String mNext;

  /**
   * Creates a ResultSetStringIterator with a positioned <em>resultSet</em> that returns Strings from the specified
   * <em>column</em>.  Please note that the <em>column</em> uses a 1-based positioning as per the JDBC spec.
   * @param resultSet positioned before the first row present in resultSet
   * @param column the index of the ResultSet's column that will be returned by iteration
   */
  public ResultSetStringIterator(ResultSet resultSet, int column) {
    if(resultSet == null) {
      throw new NullArgumentException("resultSet");
    }
    mResultSet = resultSet;
    mColumn = column;
    // Reads the first row now so hasNext() is accurate before the first next(); an SQLException
    // surfaces as ItlRuntimeException.
    setNext();
  }

  // creates an iterator without elements
  public ResultSetStringIterator() {
    // mNext is null, so hasNext() is false from the start.
    mResultSet = null;
    mColumn = -1;
    mNext = null;
  }

  @Override
  public boolean hasNext() {
    return mNext != null;
  }

  @Override
  public String next() {
    if(hasNext()) {
      String retVal = mNext;
      // Advances before returning, so a database error can surface from next() after the value was
      // already read.
      setNext();
      return retVal;
    }
    throw new NoSuchElementException("Does not have a next element");
  }

  private void setNext() {
    try {
      if (mResultSet.next()){
        mNext = mResultSet.getString(mColumn);
      } else {
        mNext = null;
      }
    } catch (SQLException e) {
      throw new ItlRuntimeException(e);
    }
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException("Remove is not supported for ResultSetStringIterator");
  }

  @Override
  public void close() {
    // Callers should close even when iteration stops early, to release the ResultSet.
    DatabaseUtils.safeClose(mResultSet);
  }

}
