package com.midadex.itl.component.manager;

/**
 * Constants used by the Component classes
 */
public class Constants {

	/**
	 * Must equal the XmlSchema namespace in package-info character for character, including the
	 * trailing slash.
	 */
	public static final String XML_NAMESPACE = "http://manager.component.itl.midadex.com/";
	public static final String PORT_TYPE_NAME = "ComponentInstanceManager"; // interface name.
	public static final String SERVICE_NAME = "ComponentInstanceManagerService"; // QName exposed in WSDL.
	public static final String PORT_NAME = "ComponentInstanceManagerPort"; // actual published binding.

}
