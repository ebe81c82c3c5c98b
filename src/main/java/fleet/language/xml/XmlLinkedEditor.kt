package fleet.language.xml

import andel.undo.UndoGroupKey
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.lang.LinkedEditor

/**
 * Mirrors an edit inside or at the end of a tag's start or end name into the other name, as one
 * undo step with the edit. Its own change comes back to it while Applying and is ignored.
 */
internal class XmlLinkedEditor : LinkedEditor {
  private var state = SyncState.Tracking

  override fun edited(root: SyntaxNode, start: Long, end: Long, text: String, apply: (Long, Long, String, UndoGroupKey) -> Unit) {
    if (state == SyncState.Applying) return
    val name = listOfNotNull(root.leafByOffset(start), root.leafByOffset(start - 1)).firstOrNull {
      it.isTagName() && it.parent().isTag() && start >= it.startOffset && end <= it.endOffset
    } ?: return
    val tag = name.parent() ?: return
    val startName = tag.name() ?: return
    val closingName = tag.closingName() ?: return
    if (startName.text.toString() != closingName.text.toString()) return
    val other = if (name == startName) closingName else startName
    // The mirror after the edit moves by the edit's change in length.
    val shift = if (other.startOffset >= end) text.length - (end - start) else 0
    val from = other.startOffset + (start - name.startOffset) + shift
    state = SyncState.Applying
    try {
      apply(from, from + (end - start), text, LinkedEditGroupKey)
    }
    finally {
      state = SyncState.Tracking
    }
  }
}
