// Stand-in for the host editor: the document with undo, the block-comment toggle and the aspect registry.
package host

import andel.undo.UndoGroupAttributes
import andel.undo.UndoGroupKey
import fleet.ast.CommentNodeAspect
import fleet.ast.NodeAspectProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.siblings
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.LanguageSupport
import fleet.frontend.lang.NodeAspectKey

class AspectRegistry : AspectsRegistrar, NodeAspectProvider {
  private val aspects = HashMap<NodeAspectKey, () -> Any>()

  override fun register(key: NodeAspectKey, aspect: () -> Any) {
    aspects[key] = aspect
  }

  override fun getAspect(id: Any, type: Any): Any? = aspects[NodeAspectKey(id, type)]?.invoke()
}

class Document(text: String, private val language: LanguageSupport) {
  var text = text
    private set
  private val linkedEditor = language.linkedEditor()

  private class Change(val start: Int, val removed: String, val inserted: String, val mergeAlways: Boolean)

  private val changes = ArrayList<Change>()

  /** Replaces [start]..[end], then tells the linked editor, which may change the new text further. */
  fun replace(start: Long, end: Long, newText: String, group: UndoGroupKey? = null) {
    val before = language.parser.parse(text)
    val merge = group?.toAttributes()?.get(UndoGroupAttributes.mergeAlways) == true
    changes += Change(start.toInt(), text.substring(start.toInt(), end.toInt()), newText, merge)
    text = text.replaceRange(start.toInt(), end.toInt(), newText)
    linkedEditor.edited(before, start, end, newText) { s, e, t, key -> replace(s, e, t, key) }
  }

  /** Undoes the last change, and with it each change before that merges into the one before it. */
  fun undo() {
    while (changes.isNotEmpty()) {
      val change = changes.removeAt(changes.size - 1)
      text = text.replaceRange(change.start, change.start + change.inserted.length, change.removed)
      if (!change.mergeAlways) return
    }
  }

  /** Wraps [start]..[end] in a block comment, or, inside a comment, unwraps that comment. */
  fun toggleBlockComment(start: Long, end: Long, aspects: NodeAspectProvider) {
    val commenter = language.commenter
    val prefix = commenter.blockCommentPrefix
    val suffix = commenter.blockCommentSuffix
    val leaf = language.parser.parse(text).leafByOffset(start)
    val isComment = { node: SyntaxNode -> aspects.getAspect(CommentNodeAspect, node.type) != null }
    if (leaf == null || !isComment(leaf)) {
      val inner = text.substring(start.toInt(), end.toInt())
        .replace(prefix, commenter.commentedBlockCommentPrefix).replace(suffix, commenter.commentedBlockCommentSuffix)
      return replace(start, end, prefix + inner + suffix)
    }
    val from = leaf.siblings(false, true).takeWhile(isComment).last().startOffset
    val to = leaf.siblings(true, true).takeWhile(isComment).last().endOffset
    val inner = text.substring(from.toInt(), to.toInt()).removePrefix(prefix).removeSuffix(suffix)
      .replace(commenter.commentedBlockCommentPrefix, prefix).replace(commenter.commentedBlockCommentSuffix, suffix)
    replace(from, to, inner)
  }
}
