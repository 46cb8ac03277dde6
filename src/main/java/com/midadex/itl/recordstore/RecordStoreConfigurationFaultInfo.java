package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * The class RecordStoreConfigurationFaultInfo represents exceptions by containing an 
 * array of RecordStoreConfigurationError's. This can be used to communicate detailed
 * errors for an invalid configuration.
 */
@XmlType(name = "recordStoreConfigurationFault")
public class RecordStoreConfigurationFaultInfo extends RecordStoreFaultInfo {

    /** Array of Errors that cause this exception. */
    private RecordStoreConfigurationError[] mErrors;

    /**
     * Constructor with no parameter.
     */
    public RecordStoreConfigurationFaultInfo() {
        // Needed by JAXB. It leaves the message empty and the errors null.
        this("");
    }

    /**
     * Constructor with message.
     *
     * @param message a string message.
     */
    public RecordStoreConfigurationFaultInfo(final String message) {
        this(message, null);
    }

    /**
     * Constructor with message and an array of errors.
     *
     * @param message a string message.
     * @param errors an array of RecordStoreConfigurationError.
     */
    public RecordStoreConfigurationFaultInfo(final String message, final RecordStoreConfigurationError[] errors) {
        super(message);
        // The array reference is kept, not copied.
        this.mErrors = errors;
    }

    /**
     * Sets the errors.
     *
     * @param errors the new errors
     */
    public void setErrors(final RecordStoreConfigurationError[] errors) {
        this.mErrors = errors;
    }


    /**
     * Gets the errors.
     *
     * @return the errors
     */
    @XmlElementWrapper
    @XmlElement(required = true, name = "error")
    public RecordStoreConfigurationError[] getErrors() {
        // May be null when built without errors, even though the schema marks the element
        // required.
        return mErrors;
    }

}
