package com.midadex.itl.recordstore;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The response of a listGenerations call.
 */
@XmlRootElement
public class ListGenerationsResponse {
  /**
   * Held as given, not copied. Null until setReturn is called.
   */
  private List<GenerationInfo> mGenerations;

  /**
   * Gets the Generation information.
   *
   * @return the Generation information.
   */
  @XmlElement(name = "generationInfo")
  @XmlElementWrapper(required = true)
  public List<GenerationInfo> getReturn() {
    // The wrapper element is "return", holding one generationInfo element per entry.
    return mGenerations;
  }

  /**
   * Sets the Generation information.
   *
   * @param generations the Generation information.
   */
  public void setReturn(final List<GenerationInfo> generations) {
    mGenerations = generations;
  }
}
