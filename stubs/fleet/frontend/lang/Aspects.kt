// Stand-in for the host editor's API: the node aspects a language registers.
package fleet.frontend.lang

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey

data class NodeAspectKey(val id: Any, val type: Any)

interface AspectsRegistrar {
  fun register(key: NodeAspectKey, aspect: () -> Any)
}

/** An entry of the structure outline. */
interface PresentableNodeAspect {
  fun id(node: SyntaxNode): String?
  fun presentation(node: SyntaxNode): String
  fun canContainsPresentableChildren(node: SyntaxNode): Boolean
  fun icon(node: SyntaxNode): ThemeKey<String>? = null

  companion object Id
}

interface FoldableNodeAspect {
  /** The folded range, end exclusive, or null where the node does not fold. */
  fun foldRange(node: SyntaxNode): LongRange?
  val placeholder: String

  companion object Id
}

/** Folds a multi-line node between its [prefix] and [suffix]. */
class MultilineNodeFolding(private val prefix: String, placeholder: String?, private val suffix: String) : FoldableNodeAspect {
  override val placeholder: String = placeholder ?: "..."

  override fun foldRange(node: SyntaxNode): LongRange? =
    if (!node.text.contains('\n')) null else node.startOffset + prefix.length until node.endOffset - suffix.length
}

enum class NodeIndentGuideAspect {
  Declaration;

  companion object Id
}

interface WordNodeAspect {
  /** The word range, end exclusive, at [offset] in [node]. */
  fun wordRange(node: SyntaxNode, offset: Long): LongRange?

  companion object
}
