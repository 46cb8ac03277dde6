package com.midadex.itl.component.manager;

/**
 * An enumeration that indicates the current status of a component instance.
 * 
 */
public enum ComponentInstanceStatus {
  /** Component is known and is considered to be running. */
  RUNNING, 
  /** Component is known and is not running. */
  STOPPED,
  /** Component instance failed to start or has stopped unexpectedly. */
  FAILED,
  /** Component instance is known but the type is unknown. */
  COMPONENT_TYPE_NOT_RESOLVED
}
