package com.midadex.itl.recordstore;

import javax.xml.ws.WebFault;

/**
 * This fault name matches the XmlType name of ConcurrentClientStateModificationFaultInfo. Keep the
 * two in step.
 */
@WebFault(name = "concurrentClientStateModificationFault")
public class ConcurrentClientStateModificationException extends RecordStoreException {

  /**
   * Sibling exceptions use the same value. Changing it stops previously serialized instances from
   * being read.
   */
  public static final long serialVersionUID = 20080324120604L;

  public ConcurrentClientStateModificationException(final String message) {
    // Copies the message into a new fault info so the fault detail carries the same text.
    this(message, new ConcurrentClientStateModificationFaultInfo(message), null);
  }

  public ConcurrentClientStateModificationException(final String message,
      final ConcurrentClientStateModificationFaultInfo faultDetail) {
    this(message, faultDetail, null);
  }

  /**
   * Creates the exception.
   *
   * @param clientId The id of the client whose state was being modified
   * @param currentTxnId The transaction that failed
   * @param txnId The id of the other active transaction
   * @param genId The read generation already saved by the other transaction
   */
  public ConcurrentClientStateModificationException(final ClientId clientId,
      final TransactionId currentTxnId, final TransactionId txnId, final GenerationId genId) {
    // All four arguments must be non-null. The generation is printed through its toString.
    this("Transaction " + currentTxnId.getId() +
        " failed because another active Transaction " + txnId.getId() +
        " has already saved Read Generation " + genId +
        " for Client " + clientId.getId());
  }

  /**
   * Creates the exception.
   *
   * @param clientId The id of the client whose state was being modified
   * @param currentTxnId The transaction that failed
   */
  public ConcurrentClientStateModificationException(final ClientId clientId,
      final TransactionId currentTxnId) {
    this("Transaction " + currentTxnId.getId() +
        " failed because a later transaction has modified Client " + clientId.getId());
  }

  public ConcurrentClientStateModificationException(final String message,
      final ConcurrentClientStateModificationFaultInfo faultDetail, final Throwable cause) {
    super(message, faultDetail, cause);
  }


  @Override
  public ConcurrentClientStateModificationFaultInfo getFaultInfo() {
    // The cast holds because every constructor passes this subtype or null.
    return (ConcurrentClientStateModificationFaultInfo)super.getFaultInfo();
  }
}
