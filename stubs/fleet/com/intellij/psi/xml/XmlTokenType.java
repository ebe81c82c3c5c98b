// Stand-in for the host editor's API: the XML lexer's token types.
package fleet.com.intellij.psi.xml;

import fleet.com.intellij.psi.TokenType;
import fleet.com.intellij.psi.tree.IElementType;
import fleet.com.intellij.psi.tree.TokenSet;

/**
 * Declares only part of the platform's XML token types; the platform interface has others as well,
 * such as the CDATA and processing-instruction tokens.
 */
public interface XmlTokenType {
  IElementType XML_START_TAG_START = new IElementType("XML_START_TAG_START", null, true);
  IElementType XML_END_TAG_START = new IElementType("XML_END_TAG_START", null, true);
  IElementType XML_TAG_END = new IElementType("XML_TAG_END", null, true);
  IElementType XML_EMPTY_ELEMENT_END = new IElementType("XML_EMPTY_ELEMENT_END", null, true);
  IElementType XML_NAME = new IElementType("XML_NAME", null, true);
  IElementType XML_TAG_NAME = new IElementType("XML_TAG_NAME", null, true);
  IElementType XML_EQ = new IElementType("XML_EQ", null, true);
  IElementType XML_ATTRIBUTE_VALUE_START_DELIMITER = new IElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER", null, true);
  IElementType XML_ATTRIBUTE_VALUE_TOKEN = new IElementType("XML_ATTRIBUTE_VALUE_TOKEN", null, true);
  IElementType XML_ATTRIBUTE_VALUE_END_DELIMITER = new IElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER", null, true);
  IElementType XML_WHITE_SPACE = new IElementType("XML_WHITE_SPACE", null, true);
  IElementType XML_REAL_WHITE_SPACE = new IElementType("XML_REAL_WHITE_SPACE", null, true);
  IElementType XML_DATA_CHARACTERS = new IElementType("XML_DATA_CHARACTERS", null, true);
  IElementType XML_ENTITY_REF_TOKEN = new IElementType("XML_ENTITY_REF_TOKEN", null, true);
  IElementType XML_CHAR_ENTITY_REF = new IElementType("XML_CHAR_ENTITY_REF", null, true);
  IElementType XML_COMMENT_START = new IElementType("XML_COMMENT_START", null, true);
  IElementType XML_COMMENT_CHARACTERS = new IElementType("XML_COMMENT_CHARACTERS", null, true);
  IElementType XML_COMMENT_END = new IElementType("XML_COMMENT_END", null, true);
  IElementType XML_DOCTYPE_START = new IElementType("XML_DOCTYPE_START", null, true);
  IElementType XML_DOCTYPE_PUBLIC = new IElementType("XML_DOCTYPE_PUBLIC", null, true);
  IElementType XML_DOCTYPE_SYSTEM = new IElementType("XML_DOCTYPE_SYSTEM", null, true);
  IElementType XML_DOCTYPE_END = new IElementType("XML_DOCTYPE_END", null, true);

  TokenSet COMMENTS = new TokenSet(XML_COMMENT_START, XML_COMMENT_CHARACTERS, XML_COMMENT_END);
  TokenSet WHITESPACES = new TokenSet(XML_WHITE_SPACE, XML_REAL_WHITE_SPACE, TokenType.WHITE_SPACE);
}
