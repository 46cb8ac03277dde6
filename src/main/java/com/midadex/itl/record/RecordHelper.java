package com.midadex.itl.record;

/**
 * Static utility methods to assist in working with records.
 *
 */
public class RecordHelper {
	/**
	 * Is this record an instruction to delete all records in the subcollection?
	 * @return true if the record is of this type, false if not
	 */
	public static boolean isDeleteAll(Record record) {
		// A delete that carries no property besides the action applies to everything, not to one
		// record.
		return isDelete(record) && record.getNumPropertyValues() == 1;
	}

	/**
	 * Is this record a delete instruction?
	 *
	 * @param record the record to check
	 *
	 * @return true if the record is of delete type, false if not
	 */
	public static boolean isDelete(Record record) {
		if (!record.hasProperty(RecordConstants.RECORD_ACTION_PROP)) {
			return false;
		}
		// More than one action value throws IllegalArgumentException here, outside the try below.
		PropertyValue pv = record.getPropertySingleValue(RecordConstants.RECORD_ACTION_PROP);

		try {
			// valueOf matches exact, case-sensitive enum names. An unknown value is treated as not
			// a delete.
			return RecordType.valueOf(pv.getValue()).equals(RecordType.DELETE);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Does this record is either default to an upsert, provides a valid value
	 * of "UPSERT" or "DELETE", but never multiple such properties.
	 *
	 * @param record the record to verify
	 *
	 * @return true if the record has a valid action, false otherwise
	 */
	public static boolean hasValidAction(Record record) {
		PropertyValue[] pv =
		  record.getPropertyValues(RecordConstants.RECORD_ACTION_PROP);
		// When it defaults back to upsert
		if (pv.length == 0) return true;
		// More than one action value is invalid even if each one is a valid name.
		if (pv.length != 1) return false;

		try {
			RecordType.valueOf(pv[0].getValue());
			return true;
		} catch (IllegalArgumentException e1) {
			return false;
		}
	}

	/**
	 * Helper method to determine what the <tt>Midadex.Action</tt> property value
	 * is in a record.
	 *
	 * @param record the record to get action type
	 * @return  the action type, null if there is no action
	 */
	public static String getActionPropertyValue(Record record) {
		String action = null;
		if (record.hasProperty(RecordConstants.RECORD_ACTION_PROP)) {
			// Throws IllegalArgumentException if the record has several action values.
			action = record.getPropertySingleValue(RecordConstants.RECORD_ACTION_PROP).getValue();
		}
		return action;
	}

	/**
	 * Helper method that creates a {@link Record} with the <tt>Midadex.Action</tt>
	 * property name/value pair, set to a {@link RecordType#DELETE} type.
	 *
	 * @return a newly built delete-all type record
	 */
	public static Record createDeleteAllRecord() {
		Record record = new Record();
		record.addPropertyValue(new PropertyValue(RecordConstants.RECORD_ACTION_PROP, RecordType.DELETE.name()));
		return record;
	}
}
