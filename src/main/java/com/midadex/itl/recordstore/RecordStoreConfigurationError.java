package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A single error found in a Record Store configuration.
 */
@XmlType
public class RecordStoreConfigurationError {

    /** The error message. */
    private String mErrorMessage;


    /**
     * Constructor.
     */
    public RecordStoreConfigurationError() {
    }


    /**
     * Constructor with error message as a parameter.
     *
     * @param errorMessage error message
     */
    public RecordStoreConfigurationError(final String errorMessage) {
        mErrorMessage = errorMessage;
    }


    /**
     * Getter for error message.
     *
     * @return error message.
     */
    @XmlElement(required = true)
    public String getErrorMessage() {
        return mErrorMessage;
    }


    /**
     * Setter for error message.
     *
     * @param errorMessage the new error message
     */
    public void setErrorMessage(final String errorMessage) {
        mErrorMessage = errorMessage;
    }


    /*
    * equals and hashcode implementations.
    */
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Requires a non-null message; hashCode throws NullPointerException otherwise. It agrees
        // with equals, since both depend only on the message text.
        return mErrorMessage.hashCode();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        // obj is not of type RecordStoreConfigurationError
        try {
            // Behaves like instanceof, so subclasses count as equal and a null obj returns false.
            if (!Class.forName(RecordStoreConfigurationError.class.getCanonicalName()).isInstance(obj)) {
                return false;
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("RecordStoreConfigurationError class could not be loaded.", e);
        }

        final RecordStoreConfigurationError rsConfigError = (RecordStoreConfigurationError) obj;
        // For strings, compareTo == 0 holds exactly when equals does. Both messages must be
        // non-null.
        return this.mErrorMessage.compareTo(rsConfigError.getErrorMessage()) == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return mErrorMessage;
    }
}
