package fleet.language.xml

import fleet.ast.NodeAspectProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.TypedHandler

/**
 * On '>' closes the tag with its end tag, unless the leaf refuses it, the tag is a void HTML tag, or
 * the tag is already balanced by an end tag.
 */
internal object XmlTypedHandler : TypedHandler {
  override fun typed(root: SyntaxNode, offset: Long, c: Char, aspects: NodeAspectProvider): String? {
    if (c != '>') return null
    val leaf = root.getLeafUnderTheCaret(offset) ?: return null
    val tag = getTag(leaf, root, offset) ?: return null
    val name = tag.xmlTagName() ?: return null
    if (!leaf.canEndTagBeInsertedIntoLeaf(offset) || tag.isSingletonHtmlTag() ||
        UndoneXmlBraceMatcher.isUndoneXmlTagBalanced(tag, offset, aspects)) {
      return null
    }
    return "</$name>"
  }
}
