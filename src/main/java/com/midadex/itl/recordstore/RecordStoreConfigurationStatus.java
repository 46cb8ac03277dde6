package com.midadex.itl.recordstore;

/**
 * This class represents the general status of the RecordStore configuration.
 */
public enum RecordStoreConfigurationStatus {

    /** Old recordstore data was deleted. */
    DATA_DELETED("Old recordstore data was deleted."),

    /** The generation cleaner was disabled. */
    CLEANER_DISABLED("The generation cleaner was disabled."),

    /** The RecordStore will only hold the latest generation. */
    MULTIPLE_GENERATIONS_DISABLED("The RecordStore will only hold the latest generation.");


    /** Warning message. */
    private final String mDescription;


    /**
     * Constructor that accepts the description for the warning.
     *
     * @param description description of the warning
     */
    private RecordStoreConfigurationStatus(final String description) {
        // Each constant carries a fixed warning text; getDescription only returns it.
        this.mDescription = description;
    }


    /**
     * Getter for the warning message.
     *
     * @return warning message
     */
    public String getDescription() {
        return mDescription;
    }
}
