/*
 * Splits a name node's text at its last colon into namespace, colon and local-name highlighting
 * tokens, each with absolute offsets computed from the node's start offset.
 */
package fleet.language.xml

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.lang.intellij.common.HighlightingNodeExtender
import fleet.lang.intellij.common.HighlightingToken
import fleet.lang.intellij.common.getElementType

internal class NameNodeExtender : HighlightingNodeExtender {
  override fun extend(node: SyntaxNode): List<HighlightingToken> {
    // The last colon wins: text "a:b:c" at offset 10 gives namespace "a:b" at 10..13, colon at
    // 13..14 and name "c" at 14..15.
    val index = node.text.lastIndexOf(':')
    if (index >= 0) {
      return listOf(
        HighlightingToken(NAMESPACE, node.text.subSequence(0, index), startOffset = node.startOffset, endOffset = node.startOffset + index),
        HighlightingToken(COLON, ":", startOffset = node.startOffset + index, endOffset = node.startOffset + index + 1),
        HighlightingToken(node.getElementType(), node.text.subSequence(index + 1, node.text.length), startOffset = node.startOffset + index + 1, endOffset = node.startOffset + node.text.length)
      )
    }
    else {
      // A name without a colon adds no extra tokens.
      return emptyList()
    }
  }

  companion object {
    val COLON: IElementType = object : IElementType(":", null, false) {}
    val NAMESPACE: IElementType = object : IElementType("namespace", null, false) {}
  }
}
