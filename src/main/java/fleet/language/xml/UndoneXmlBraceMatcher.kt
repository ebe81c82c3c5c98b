/*
 * Decides whether an XML tag that may lack its close tag is balanced, by counting same-named open
 * tags against matching close tags. The entry method counts the tag and its same-named ancestors,
 * then walks the tokens after the tag's start. Along the way it skips complete nested elements
 * through the recursive findEndOfTag and consumes matching close tags.
 */
package fleet.language.xml

import fleet.ast.NodeAspectProvider
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.firstLeaf
import fleet.com.jetbrains.lang.syntax.next

object UndoneXmlBraceMatcher {
  internal fun isUndoneXmlTagBalanced(tag: SyntaxNode, caretPosition: Long, aspectProvider: NodeAspectProvider): Boolean {
    // When the caret is inside the name, only the typed prefix counts: a caret at 3 in "div"
    // starting at 1 gives "di".
    val name: CharSequence = tryGetTagNameElement(tag, aspectProvider).let { name ->
      if (name == null) {
        ""
      }
      else if (caretPosition in name.startOffset..<name.endOffset) {
        name.text.subSequence(0, (caretPosition - name.startOffset).toInt())
      }
      else {
        name.text
      }
    }
    var balance = 1
    var cursor = tag.parent()
    // Each directly enclosing ancestor with the same name adds one open tag; the climb stops at
    // the first node that has a different name or is not a tag.
    while (aspectProvider.isTagDeclaration(cursor)) {
      val parentName = cursor.xmlTagName()
      if (parentName?.contentEquals(name) == true) {
        balance++
        cursor = cursor.parent()
      }
      else {
        break
      }
    }

    // Balance is at least 1 here, so a tag with no recognizable body start is reported as
    // unbalanced.
    val bodyStart = tryGetBodyStart(tag) ?: return balance == 0
    var current = bodyStart
    while (true) {
      current = thisOrNext(current) { node ->
        node.type == XmlTokenType.XML_END_TAG_START || node.type == XmlTokenType.XML_START_TAG_START
      } ?: return balance == 0

      when (current.type) {
        XmlTokenType.XML_END_TAG_START -> {
          val tagName = tryGetTagName(current, aspectProvider) ?: ""
          // A matching close tag cancels one open tag, so <a><a>…</a></a>, which starts at 2,
          // reaches 0; any other close tag ends the scan.
          if (name.contentEquals(tagName)) {
            balance--
            current = current.nextNonXmlWs { node ->
              node.type == XmlTokenType.XML_TAG_END
            }?.let(SyntaxNode::nextNonXmlWsToken) ?: return balance == 0
          }
          else {
            return balance == 0
          }
        }

        XmlTokenType.XML_START_TAG_START -> {
          // Complete nested elements are skipped as a whole, so their own close tags are never
          // counted.
          current = findEndOfTag(current, 0, aspectProvider) ?: return balance == 0
        }

        else -> Unit
      }
    }
  }

  /**
   * Returns the node after this element's closing token, or null when the close tag is absent or
   * mismatched.
   */
  private fun findEndOfTag(endOfTagStart: SyntaxNode, recDepth: Int, nodeAspectProvider: NodeAspectProvider): SyntaxNode? {
    // Nesting deeper than 100 levels gives up with null, which makes the caller stop scanning.
    if (recDepth > 100) {
      return null
    }
    var current = endOfTagStart
    val tagName = tryGetTagName(current, nodeAspectProvider) ?: ""
    current = tryGetBodyStart(current) ?: return null
    while (true) {
      when (current.type) {
        XmlTokenType.XML_EMPTY_ELEMENT_END -> return current.next()
        XmlTokenType.XML_END_TAG_START -> {
          val endTagName = tryGetTagName(current, nodeAspectProvider)
          if (endTagName?.contentEquals(tagName) == true) {
            return current.nextNonXmlWs { node ->
              node.type == XmlTokenType.XML_TAG_END
            }?.next()
          }
          else {
            return null
          }
        }

        XmlTokenType.XML_START_TAG_START -> {
          current = findEndOfTag(current, recDepth + 1, nodeAspectProvider) ?: return null
        }
        else -> {
          current = current.next() ?: return null
        }
      }
    }
  }

  private fun tryGetTagName(
    cursor: SyntaxNode,
    nodeAspectProvider: NodeAspectProvider,
  ): CharSequence? {
    return tryGetTagNameElement(cursor, nodeAspectProvider)?.text
  }

  /**
   * Finds the first node after a start tag's name: the token after '>', the '/>' token itself, or
   * whatever else follows the name.
   */
  private fun tryGetBodyStart(tag: SyntaxNode): SyntaxNode? {
    val startTagStart = tag.firstLeaf() ?: tag
    if (startTagStart.type != XmlTokenType.XML_START_TAG_START) return null
    var current = startTagStart.nextToken() ?: return null
    if (current.isTagName()) {
      current = current.nextToken() ?: return null
    }
    return when (current.type) {
      XmlTokenType.XML_TAG_END -> {
        current.nextToken()
      }
      XmlTokenType.XML_EMPTY_ELEMENT_END -> {
        current
      }
      else -> {
        current
      }
    }
  }

  private fun tryGetTagNameElement(tag: SyntaxNode, aspectProvider: NodeAspectProvider): SyntaxNode? {
    return when {
      aspectProvider.isTagDeclaration(tag) ->
        tag.firstChild()

      tag.type == XmlTokenType.XML_START_TAG_START -> tag
      tag.type == XmlTokenType.XML_END_TAG_START -> tag
      else -> null
    }?.nextNonXmlWsSibling()
      ?.takeIf(SyntaxNode::isTagName)
  }

  private fun thisOrNext(node: SyntaxNode, f: (SyntaxNode) -> Boolean): SyntaxNode? {
    return when {
      f(node) -> node
      else -> node.nextNonXmlWs(f)
    }
  }
}
