package com.midadex.itl.recordstore;

import com.midadex.itl.record.Record;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The response of a readRecordsById call.
 *
 */
@XmlRootElement
public class ReadRecordsByIdResponse {
  private List<Record> mRecords;

  /**
   * Gets the Records.
   *
   * @return the Records.
   */
  @XmlElement(name = "record")
  @XmlElementWrapper(required = true)
  public List<Record> getReturn() {
    // The wrapper element is "return", with one record element per Record. The list is held as
    // given.
    return mRecords;
  }

  /**
   * Sets the Records.
   *
   * @param records  the Records.
   */
  public void setReturn(final List<Record> records) {
    mRecords = records;
  }
}
