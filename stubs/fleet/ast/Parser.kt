// Stand-in for the host editor's API: parsers and node aspects.
package fleet.ast

import fleet.com.jetbrains.lang.syntax.SyntaxNode

fun interface Parser {
  fun parse(text: CharSequence): SyntaxNode
}

interface NodeAspectProvider {
  fun getAspect(id: Any, type: Any): Any?
}

/** Marks a comment node; the companion is the aspect id. */
interface CommentNodeAspect {
  companion object
}

/** Marks a whitespace node. */
interface WhitespaceNodeAspect {
  companion object Id
}
