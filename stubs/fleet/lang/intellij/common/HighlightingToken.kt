// Stand-in for the host editor's API: highlighting extenders that split a leaf into finer tokens.
package fleet.lang.intellij.common

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** A leaf whose parent is the extended leaf's parent. */
class HighlightingToken(type: IElementType, text: CharSequence, startOffset: Long, endOffset: Long) :
  TreeNode(type, text, startOffset, endOffset)

fun interface HighlightingNodeExtender {
  fun extend(node: SyntaxNode): List<HighlightingToken>
}

fun SyntaxNode.getElementType(): IElementType = type as IElementType

class IntellijHighlightingLexerExtender(private val extenders: List<Pair<IElementType, HighlightingNodeExtender>>) {
  internal fun extend(node: TreeNode) {
    node.children.forEach(::extend)
    val extender = extenders.firstOrNull { it.first == node.type }?.second ?: return
    if (node.children.isEmpty()) node.highlightingTokens = extender.extend(node).onEach { it.parentNode = node.parentNode }
  }
}

/** Marks `TODO` to the end of its line as [COMMENT_TODO]. */
class TodoNodeExtender : HighlightingNodeExtender {
  override fun extend(node: SyntaxNode): List<HighlightingToken> {
    val text = node.text.toString()
    val start = text.indexOf("TODO").takeIf { it >= 0 } ?: return emptyList()
    val end = start + text.substring(start).lineSequence().first().trimEnd().length
    return listOf(Triple(0, start, node.getElementType()), Triple(start, end, COMMENT_TODO), Triple(end, text.length, node.getElementType()))
      .filter { it.first < it.second }
      .map { (from, to, type) -> HighlightingToken(type, text.substring(from, to), node.startOffset + from, node.startOffset + to) }
  }

  companion object {
    val COMMENT_TODO: IElementType = IElementType("COMMENT_TODO", null, false)
  }
}
