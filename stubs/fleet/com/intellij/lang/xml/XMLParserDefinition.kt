// Stand-in for the host editor's API: the XML parser definition.
package fleet.com.intellij.lang.xml

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.psi.xml.XmlTokenType

open class XMLParserDefinition(private val html: Boolean = false) {
  fun createLexer(project: Any?): XmlLexer = XmlLexer(html)

  val whitespaceTokens = TokenSet(XmlTokenType.XML_WHITE_SPACE, TokenType.WHITE_SPACE)

  /** Empty: the grammar builds comments. */
  val commentTokens = TokenSet()
}
