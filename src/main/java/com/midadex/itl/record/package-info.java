/**
 * Places this package's JAXB-mapped types in the namespace also held in
 * RecordConstants.XML_NAMESPACE, and qualifies their elements with that namespace.
 */
@XmlSchema(namespace = "http://record.itl.midadex.com/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.midadex.itl.record;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
