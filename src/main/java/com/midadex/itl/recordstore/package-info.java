/**
 * Places this package's JAXB types in the Record Store namespace and qualifies their elements.
 */
@XmlSchema(namespace = "http://recordstore.itl.midadex.com/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.midadex.itl.recordstore;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
