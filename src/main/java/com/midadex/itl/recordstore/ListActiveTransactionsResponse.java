package com.midadex.itl.recordstore;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The response listing the active transactions.
 */
@XmlRootElement
public class ListActiveTransactionsResponse {
  /**
   * Held as given, not copied. Null until setReturn is called.
   */
  private List<TransactionInfo> mTransactions;

  /**
   * Gets the transaction information.
   *
   * @return the transaction information.
   */
  @XmlElement(name = "transactionInfo")
  @XmlElementWrapper(required = true)
  public List<TransactionInfo> getReturn() {
    // The getter name makes the wrapper element "return", holding one transactionInfo element per
    // entry.
    return mTransactions;
  }

  /**
   * Sets the transaction information.
   *
   * @param transactions The transaction information.
   */
  public void setReturn(final List<TransactionInfo> transactions) {
    mTransactions = transactions;
  }
}
