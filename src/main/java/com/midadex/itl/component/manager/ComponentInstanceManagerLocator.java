package com.midadex.itl.component.manager;

import com.midadex.itl.service.ServiceLocator;
import com.midadex.itl.util.Logger;

import java.lang.reflect.Constructor;

import javax.xml.namespace.QName;

/**
 * A locator for instances of ComponentInstanceManager.
 */
public class ComponentInstanceManagerLocator extends ServiceLocator<ComponentInstanceManager> {

  /**
   * System property naming a ComponentInstanceManagerLocator subclass to use instead of this
   * class; it is read again on every create call.
   */
  public static final String COMPONENT_INSTANCE_LOCATOR_CLASS_NAME = 
      "com.midadex.itl.component.manager.classname.locator";
  
  /**
   * Create a locator that can locate a ComponentInstanceManager at the provided host and port.
   */
  protected ComponentInstanceManagerLocator(String hostname, int port) {
    // The port type name here, plus getServiceName and getPortName, must match the published
    // service.
    super(hostname, port, Constants.PORT_TYPE_NAME);
  }

  
  @Override
  protected QName getPortName() {
    return new QName(Constants.XML_NAMESPACE, Constants.PORT_NAME);
  }


  @Override
  protected Class<ComponentInstanceManager> getServiceClass() {
    return ComponentInstanceManager.class;
  }


  @Override
  protected QName getServiceName() {
    return new QName(Constants.XML_NAMESPACE, Constants.SERVICE_NAME);
  }


  
  /**
   * Create a locator instance that can locate a ComponentInstanceManager. Uses Reflection to 
   * create the implementation class named by the system property COMPONENT_INSTANCE_LOCATOR_CLASS_NAME, or 
   * an instance of ComponentInstanceManagerLocator if the first step is unsuccessful.
   * @return an instance of ComponentInstanceManagerLocator or an instance of the class set by the system 
   * property described by the constant COMPONENT_INSTANCE_LOCATOR_CLASS_NAME.
   */
  public static ComponentInstanceManagerLocator create(String hostname, int port) {
    Logger logger = Logger.getLogger(ComponentInstanceManagerLocator.class);
    String classname = System.getProperty(COMPONENT_INSTANCE_LOCATOR_CLASS_NAME);
    // An unset or empty property goes straight to the default locator.
    if (classname != null && classname.length() > 0) {
      try {
        Class<?> clazz = Class.forName(classname);
        // getConstructor finds only public constructors, so a subclass must declare a public
        // (String, int) one; this class's protected constructor does not qualify.
        Constructor<?> constructor = clazz.getConstructor(String.class, int.class);
        return (ComponentInstanceManagerLocator)constructor.newInstance(hostname, port);
      } catch(Exception e) {
        logger.warn("Error creating ComponentInstanceManager locator class (" + classname 
            + "), using default locator", e);
      }
    }
    return new ComponentInstanceManagerLocator(hostname, port);
    
  }
  
}
