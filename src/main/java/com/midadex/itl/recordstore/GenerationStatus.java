/*
 * The lifecycle states a generation can report in GenerationInfo.
 */
package com.midadex.itl.recordstore;

public enum GenerationStatus {
  STARTED, COMPLETED, BEING_CLEANED;
}
