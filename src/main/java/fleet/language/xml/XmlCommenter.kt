/*
 * Configures XML commenting: only block comments, delimited by <!-- and -->, with no line comment
 * prefix or token type, forced indentation and node type verification skipped.
 */
package fleet.language.xml

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.frontend.lang.commenter.IndentedCommenter

class XmlCommenter : IndentedCommenter<IElementType> {
  override val lineCommentPrefix: String? = null
  override val blockCommentPrefix: String = "<!--"
  override val blockCommentSuffix: String = "-->"
  /**
   * Comment delimiters found inside a block being commented are written in these entity-escaped
   * forms.
   */
  override val commentedBlockCommentPrefix: String = "&lt;!&ndash;"
  override val commentedBlockCommentSuffix: String = "&ndash;&gt;"
  override val lineCommentTokenType: IElementType? = null
  override val blockCommentTokenType: IElementType? = XmlTokenType.XML_COMMENT_CHARACTERS
  override fun forceIndentedLineComment(): Boolean = true
  override val skipNodeTypeVerification: Boolean = true
}
