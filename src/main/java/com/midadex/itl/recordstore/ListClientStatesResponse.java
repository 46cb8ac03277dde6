package com.midadex.itl.recordstore;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The response listing the client states.
 */
@XmlRootElement
public class ListClientStatesResponse {
  /**
   * Held as given, not copied. Null until setReturn is called.
   */
  private List<ClientStateInfo> mClientStates;

  /**
   * Gets the client states.
   *
   * @return the Client states.
   */
  @XmlElement(name = "clientState")
  @XmlElementWrapper(required = true)
  public List<ClientStateInfo> getReturn() {
    // The wrapper element is "return", holding one clientState element per entry.
    return mClientStates;
  } 

  /**
   * Sets the client states.
   *
   * @param clientStates The client states of the response.
   */
  public void setReturn(final List<ClientStateInfo> clientStates) {
    mClientStates = clientStates;
  }
}
