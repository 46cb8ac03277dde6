package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Each subclass must be listed here so that JAXB binds it as its own type wherever only the base
 * fault type is referenced; a new fault info class left out would lose its extra fields.
 */
@XmlType(name = "recordStoreFault")
@XmlSeeAlso({ ConcurrentWriteFaultInfo.class,
              InvalidRecordFaultInfo.class,
              ConcurrentClientStateModificationFaultInfo.class,
              InvalidGenerationFaultInfo.class,
              TransactionNotFoundFaultInfo.class,
              ReadCursorNotFoundFaultInfo.class,
              WriteNotAllowedFaultInfo.class,
              TransactionStateFaultInfo.class,
              RecordStoreConfigurationFaultInfo.class })
public class RecordStoreFaultInfo {

	/**
	 * The message of the RecordStoreException instance to which the fault
	 * information applies to.
	 */
	private String mMessage;

	/**
	 * It is a requirement of JAX-WS that a default constructor be defined.
	 */
	public RecordStoreFaultInfo() {
		// nothing to do
	}

	/**
	 * Creates a new RecordStoreFaultInfo object with the given message.
	 * @param message the fault message
	 */
	public RecordStoreFaultInfo(final String message) {
		mMessage = message;
	}

	/**
	 * Returns the detailed error message associated with this exception.
	 * 
	 * @return the error message
	 */
	@XmlElement(required = true)
	public String getMessage() {
		// Marked required in the generated schema, so the message is always emitted as an element.
		return mMessage;
	}

	/**
	 * Sets the detailed error message associated with this exception.
	 * @param message the new error message
	 */
	public void setMessage(final String message) {
	    mMessage = message;
	}
	
}
