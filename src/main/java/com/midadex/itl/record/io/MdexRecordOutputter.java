package com.midadex.itl.record.io;

import com.midadex.itl.record.MdexRecord;

/**
 * An interface for classes that accept MdexRecord objects as input.
 */
public interface MdexRecordOutputter {

  /**
   * Outputs the given MDEX record.
   *
   * @param mdexRecord an MDEX record to output
   */
  void outputRecord(MdexRecord mdexRecord);

  /**
   * Closes this MDEX record outputter.
   */
  void close();
}
