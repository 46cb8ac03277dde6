/**
 * Places this package's JAXB types in the service XML namespace, with qualified element names.
 */
@XmlSchema(namespace = "http://manager.component.itl.midadex.com/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.midadex.itl.component.manager;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
