// Stand-in for the host editor's API: text attribute keys of an editor color scheme.
package noria.model.components.editor

enum class HoverableKind { HyperLink }

data class TextAttributesKey(val id: String, val priority: Int, val hoverableKind: HoverableKind? = null)

open class EditorSchemeGenerator(val language: String) {
  fun createKey(id: String, priority: Int): TextAttributesKey = TextAttributesKey("$language.$id", priority)

  val comment = TextAttributesKey("comment", 10)
  val commentTodo = TextAttributesKey("comment.todo", 15)
  val metadata = TextAttributesKey("metadata", 10)
  val punctuation = TextAttributesKey("punctuation", 10)
}
