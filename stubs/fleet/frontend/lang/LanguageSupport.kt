// Stand-in for the host editor's API: what a language hands the editor.
package fleet.frontend.lang

import andel.undo.UndoGroupKey
import boringFormatter.breaker.CustomReplacerRulesSet
import boringFormatter.breaker.LineBreakRulesSet
import boringFormatter.breaker.SpacerRulesSet
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.ast.NodeAspectProvider
import fleet.ast.Parser
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.commenter.IndentedCommenter
import noria.model.components.editor.TextAttributesKey

class LanguageSupport(
  val id: LanguageId,
  val mediaTypes: List<MediaType>,
  val parser: Parser,
  val highlighter: (SyntaxNode) -> TextAttributesKey?,
  val commenter: IndentedCommenter<*>,
  val spacerRules: () -> SpacerRulesSet,
  val lineBreakRules: () -> LineBreakRulesSet,
  val replacerRules: () -> CustomReplacerRulesSet,
  val typedHandler: TypedHandler,
  val linkedEditor: () -> LinkedEditor,
  val aspects: AspectsRegistrar.() -> Unit,
  /** The completion range at a caret offset in the tree, or null. */
  val completionRange: (SyntaxNode, Long) -> Any?,
)

/** Called with the tree before [c] is inserted at [offset]; returns extra text to insert after it. */
fun interface TypedHandler {
  fun typed(root: SyntaxNode, offset: Long, c: Char, aspects: NodeAspectProvider): String?
}

/** Called after every change of the document, with the tree of the text before it; [apply] changes the new text further. */
fun interface LinkedEditor {
  fun edited(root: SyntaxNode, start: Long, end: Long, text: String, apply: (Long, Long, String, UndoGroupKey) -> Unit)
}
