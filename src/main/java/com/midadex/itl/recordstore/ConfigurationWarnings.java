package com.midadex.itl.recordstore;

import com.midadex.itl.util.IdentityUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * A wrapper class for Record Store configuration to wrap a list of configuration warnings.
 */
@XmlType
public class ConfigurationWarnings {

  /**
   * Never null after the no-argument constructor. The other constructor keeps whatever list it is
   * given.
   */
  private List<RecordStoreConfigurationStatus> mConfigurationStatusList;

  /**
   * Constructs an empty ConfigurationWarnings object.
   */
  public ConfigurationWarnings() {
    mConfigurationStatusList = new ArrayList<RecordStoreConfigurationStatus>();
  }

  /**
   * Constructs the ConfigurationWarnings object.
   *
   * @param configStatusList warnings list
   */
  public ConfigurationWarnings(
      final List<RecordStoreConfigurationStatus> configStatusList) {

    // Stores the caller's list itself, not a copy. Later changes through either reference are seen
    // by both, and addStatus throws if that list is unmodifiable.
    mConfigurationStatusList = configStatusList;
  }

  /**
   * Gets the warnings list.
   *
   * @return warnings list
   */
  @XmlElementWrapper
  @XmlElement(name = "recordStoreConfigurationStatus")
  public List<RecordStoreConfigurationStatus> getConfigurationStatusList() {
    return mConfigurationStatusList;
  }

  /**
   * Add another warning.
   *
   * @param status the warning status to add
   */
  public void addStatus(final RecordStoreConfigurationStatus status) {
    mConfigurationStatusList.add(status);
  }

  /**
   * Add all of the given warnings to this warning list
   *
   * @param statusList the list of warnings to add
   */
  public void addAllStatus(final List<RecordStoreConfigurationStatus> statusList) {
    // statusList must be non-null. Duplicates are kept.
    mConfigurationStatusList.addAll(statusList);
  }

  @Override
  public int hashCode() {
    // Hash, equality and toString rest on the list alone.
    return IdentityUtils.nullSafeHashCode(mConfigurationStatusList);
  }

  @Override
  public boolean equals(final Object other) {
    if (other instanceof ConfigurationWarnings) {
      final ConfigurationWarnings otherWarnings = (ConfigurationWarnings)other;
      return IdentityUtils.nullSafeEquals(
          mConfigurationStatusList,
          otherWarnings.mConfigurationStatusList);
    }
    return false;
  }

  @Override
  public String toString() {
    return mConfigurationStatusList.toString();
  }

}
