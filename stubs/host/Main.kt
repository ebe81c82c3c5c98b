// Stand-in for the host editor: a command-line host that loads the language support and runs one action.
package host

import boringFormatter.breaker.format
import fleet.api.workspace.document.MediaType
import fleet.ast.WhitespaceNodeAspect
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.NodeIndentGuideAspect
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.WordNodeAspect
import fleet.lang.intellij.common.TreeNode
import fleet.language.xml.xmlLanguages
import java.io.File

private val mediaTypes = mapOf(
  "xml" to MediaType("text", "xml"),
  "xaml" to MediaType("application", "xaml", "xml"),
  "html" to MediaType("text", "html"),
  "htm" to MediaType("text", "html"),
)

fun main(args: Array<String>) {
  print(run(args[0], File(args[0]).readText(), args[1], args.drop(2)))
}

private fun SyntaxNode.all(): Sequence<SyntaxNode> = sequenceOf(this) + children().flatMap { it.all() }

private fun String.show() = replace("\n", "\\n")

/** Runs [action] on [text], the content of a file named [fileName], and returns what it prints. */
fun run(fileName: String, text: String, action: String, args: List<String>): String {
  val mediaType = mediaTypes[fileName.substringAfterLast('.').lowercase()] ?: error("Unknown file type: $fileName")
  val language = xmlLanguages.first { mediaType in it.mediaTypes }
  val aspects = AspectRegistry().apply(language.aspects)
  val root = language.parser.parse(text)
  val document = Document(text, language)
  val out = StringBuilder()
  fun range(s: Long, e: Long) = "[$s, $e)"
  fun lineOf(offset: Long) = text.take(offset.toInt()).count { it == '\n' } + 1
  fun outline(node: SyntaxNode, depth: Int) {
    val aspect = aspects.getAspect(PresentableNodeAspect.Id, node.type) as? PresentableNodeAspect
    if (aspect != null) {
      out.append("  ".repeat(depth) + aspect.presentation(node))
      aspect.id(node)?.let { out.append(" id=$it") }
      aspect.icon(node)?.let { out.append(" icon=${it.id}") }
      out.appendLine()
      if (!aspect.canContainsPresentableChildren(node)) return
    }
    node.children().forEach { outline(it, if (aspect != null) depth + 1 else depth) }
  }
  when (action) {
    "tree" -> root.all().forEach { node ->
      val depth = generateSequence(node.parent(), SyntaxNode::parent).count()
      out.append("  ".repeat(depth) + "${node.type} ${range(node.startOffset, node.endOffset)}")
      if (node.firstChild() == null) out.append(" '${node.text.toString().show()}'")
      node.errorMessage?.let { out.append(" error: $it") }
      out.appendLine()
    }
    "highlight" -> root.all().flatMap { node -> (node as TreeNode).highlightingTokens.ifEmpty { listOf(node) } }.forEach { node ->
      language.highlighter(node)?.let { key ->
        out.appendLine("${range(node.startOffset, node.endOffset)} '${node.text.toString().show()}' ${key.id}" +
                       (key.hoverableKind?.let { " hover=$it" } ?: ""))
      }
    }
    "outline" -> outline(root, 0)
    "folds" -> {
      root.all().forEach { node ->
        val aspect = aspects.getAspect(FoldableNodeAspect.Id, node.type) as? FoldableNodeAspect
        aspect?.foldRange(node)?.let { out.appendLine("fold ${range(it.first, it.last + 1)} '${aspect.placeholder}'") }
      }
      root.all().filter { it.text.contains('\n') && aspects.getAspect(NodeIndentGuideAspect.Id, it.type) != null }
        .forEach { out.appendLine("guide lines ${lineOf(it.startOffset)}..${lineOf(it.endOffset)}") }
    }
    "word" -> {
      val offset = args[0].toLong()
      val leaf = root.leafByOffset(offset)
      val word = when {
        leaf == null || aspects.getAspect(WhitespaceNodeAspect.Id, leaf.type) != null -> null
        else -> (aspects.getAspect(WordNodeAspect, leaf.type) as? WordNodeAspect)?.wordRange(leaf, offset) ?: run {
          val from = (offset downTo 1L).firstOrNull { !text[it.toInt() - 1].isLetterOrDigit() } ?: 0L
          val to = (offset until text.length.toLong()).firstOrNull { !text[it.toInt()].isLetterOrDigit() } ?: text.length.toLong()
          (from until to).takeUnless { it.isEmpty() }
        }
      }
      out.appendLine(word?.let { "word ${range(it.first, it.last + 1)} '${text.substring(it.first.toInt(), it.last.toInt() + 1)}'" } ?: "none")
    }
    "complete" -> out.appendLine(language.completionRange(root, args[0].toLong()) ?: "none")
    "type" -> {
      var offset = args[0].toLong()
      for (c in args[1]) {
        val extra = language.typedHandler.typed(language.parser.parse(document.text), offset, c, aspects) ?: ""
        document.replace(offset, offset, "$c$extra")
        offset++
      }
      out.appendLine(document.text)
    }
    "edit" -> {
      document.replace(args[0].toLong(), args[1].toLong(), args.getOrElse(2) { "" })
      out.appendLine(document.text)
      document.undo()
      out.appendLine(document.text)
    }
    "comment" -> {
      document.toggleBlockComment(args[0].toLong(), args[1].toLong(), aspects)
      out.appendLine(document.text)
    }
    "format" -> out.appendLine(
      format(root, language.spacerRules(), language.lineBreakRules(), language.replacerRules(), aspects)
    )
    else -> error("Unknown action: $action")
  }
  return out.toString()
}
