package com.midadex.itl.recordstore;

import java.util.List;

import javax.xml.ws.WebFault;

/**
 * Exception class that is thrown when the configuration is invalid.
 */
@WebFault(name = "recordStoreConfigurationFault")
public class RecordStoreConfigurationException extends RecordStoreException {

    /** Serial version id. */
    private static final long serialVersionUID = 617374090374646434L;

    /**
     * Constructor with a list containing the errors.
     *
     * @param errors a list of errors.
     */
    public RecordStoreConfigurationException(final List<RecordStoreConfigurationError> errors) {
        // The list must be non-null, because toArray needs its size. An empty list gives the
        // default message and an empty error array. The message is built twice with identical
        // text.
        this(getErrorMessage(errors),
             new RecordStoreConfigurationFaultInfo(
                getErrorMessage(errors),
                errors.toArray(new RecordStoreConfigurationError[errors.size()])),
             null);
    }


    /**
     * Constructor with an error message and an exception detail.
     *
     * @param message a string message.
     * @param faultDetail an instance of RecordStoreConfigurationFaultInfo.
     */
    public RecordStoreConfigurationException(final String message, final RecordStoreConfigurationFaultInfo faultDetail) {
        super(message, faultDetail, null);
    }


    /**
     * Constructor with an error message, an exception detail, and a cause.
     *
     * @param message a string message.
     * @param faultDetail an instance of RecordStoreConfigurationFaultInfo.
     * @param cause a cause exception.
     */
    public RecordStoreConfigurationException(final String message, final RecordStoreConfigurationFaultInfo faultDetail, final Throwable cause) {
        super(message, faultDetail, cause);
    }


    /**
     * Overriding the toString method.
     *
     * @return a string message.
     */
    @Override
    public String toString() {
        // Only the message is returned, with no class name prefix, so a multi-error message prints
        // as its lines.
        return getMessage();
    }


    /**
     * Get the fault information as a RecordStoreConfigurationFaultInfo object.
     *
     * @return an instance of RecordStoreConfigurationFaultInfo
     */
    @Override
    public RecordStoreConfigurationFaultInfo getFaultInfo() {
        // The cast holds because every constructor here accepts only the configuration fault type.
        // A null fault detail makes this return null and getErrors throw.
        return (RecordStoreConfigurationFaultInfo) super.getFaultInfo();
    }


    /**
     * Gets the errors.
     *
     * @return the errors
     */
    public RecordStoreConfigurationError[] getErrors() {
        return getFaultInfo().getErrors();
    }

    /**
     * Returns the concatenation of all the RecordStoreConfigurationError.
     * 
     * @param errors list of Record Store configuration errors
     * @return String message that contains concatenating error messages.
     */
    private static String getErrorMessage(final List<RecordStoreConfigurationError> errors) {
        // A null or empty list gets a generic message rather than an empty string.
        if (errors == null || errors.size() == 0) {
            return "Invalid recordstore configuration.";
        }
        final StringBuilder sb = new StringBuilder();
        // Messages are joined by newlines with no trailing one: ["a", "b"] gives "a\nb".
        boolean first = true;
        for (RecordStoreConfigurationError error: errors) {
            if (!first) {
                sb.append("\n");
            }
            sb.append(error.getErrorMessage());
            first = false;
        }
        return sb.toString();
    }
}
