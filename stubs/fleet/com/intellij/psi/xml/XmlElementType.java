// Stand-in for the host editor's API: the XML and HTML element types.
package fleet.com.intellij.psi.xml;

import fleet.com.intellij.psi.tree.IElementType;

/**
 * Declares only nine of the platform interface's element types.
 */
public interface XmlElementType {
  IElementType XML_DOCUMENT = new IElementType("XML_DOCUMENT", null, true);
  IElementType HTML_DOCUMENT = new IElementType("HTML_DOCUMENT", null, true);
  IElementType XML_TAG = new IElementType("XML_TAG", null, true);
  IElementType HTML_TAG = new IElementType("HTML_TAG", null, true);
  IElementType XML_ATTRIBUTE = new IElementType("XML_ATTRIBUTE", null, true);
  IElementType XML_ATTRIBUTE_VALUE = new IElementType("XML_ATTRIBUTE_VALUE", null, true);
  IElementType XML_TEXT = new IElementType("XML_TEXT", null, true);
  IElementType XML_COMMENT = new IElementType("XML_COMMENT", null, true);
  IElementType XML_ENTITY_REF = new IElementType("XML_ENTITY_REF", null, true);
}
