// Stand-in for the host editor's API: the marker-based parser, its builder and its syntax tree.
package fleet.lang.intellij.common

import fleet.ast.Parser
import fleet.com.intellij.lang.xml.XmlLexer
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode

open class TreeNode(
  private val elementType: Any,
  private val nodeText: CharSequence,
  private val start: Long,
  private val end: Long,
  private val error: String? = null,
) : SyntaxNode {
  internal var parentNode: SyntaxNode? = null
  internal val children = ArrayList<TreeNode>()
  private var index = -1

  /** The tokens that a highlighting extender made of this leaf. */
  var highlightingTokens: List<HighlightingToken> = emptyList()
    internal set

  override fun getType(): Any = elementType
  override fun getText(): CharSequence = nodeText
  override fun getStartOffset(): Long = start
  override fun getEndOffset(): Long = end
  override fun getErrorMessage(): String? = error
  override fun parent(): SyntaxNode? = parentNode
  override fun firstChild(): SyntaxNode? = children.firstOrNull()
  override fun lastChild(): SyntaxNode? = children.lastOrNull()
  override fun nextSibling(): SyntaxNode? = sibling(1)
  override fun prevSibling(): SyntaxNode? = sibling(-1)

  private fun sibling(step: Int): SyntaxNode? =
    (parentNode as? TreeNode)?.children?.takeIf { it.getOrNull(index) === this }?.getOrNull(index + step)

  internal fun add(child: TreeNode) {
    child.parentNode = this
    child.index = children.size
    children += child
  }
}

fun interface ChameleonParser {
  fun parse(builder: MarkerBuilder)
}

/** Whitespace tokens are skipped and left out of a marker's edges. */
class MarkerBuilder internal constructor(
  private val text: CharSequence,
  private val tokens: List<XmlLexer.Token>,
  private val skipped: TokenSet,
  private val trimWhitespace: Boolean,
) {
  private var pos = 0
  private val events = ArrayList<Any>()

  private class Done(val marker: Marker)

  private fun skip() {
    while (pos < tokens.size && tokens[pos].type in skipped) pos++
  }

  val tokenType: IElementType? get() = skip().let { tokens.getOrNull(pos)?.type }
  val tokenText: String? get() = skip().let { tokens.getOrNull(pos)?.let { text.substring(it.start, it.end) } }

  fun advanceLexer() {
    skip()
    pos++
  }

  fun mark(): Marker = skip().let { Marker(pos).also { events += it } }

  /** An empty error element before the current token. */
  fun error(message: String) = mark().error(message)

  inner class Marker(internal val start: Int) {
    internal var end = start
    internal var type: Any? = null
    internal var message: String? = null

    fun done(type: Any) {
      end = pos
      // Trailing whitespace and comment tokens are left out of a done marker only when
      // trimWhitespace is set, and kept inside it otherwise; IntelliJ's PsiBuilder by default
      // leaves them out of every done marker.
      while (trimWhitespace && end > start && tokens[end - 1].type in skipped) end--
      this.type = type
      events += Done(this)
    }

    fun error(message: String) {
      this.message = message
      done(TokenType.ERROR_ELEMENT)
    }

    fun drop() {
      events.remove(this)
    }

    fun rollbackTo() {
      events.subList(events.indexOf(this), events.size).clear()
      pos = start
    }
  }

  /** Builds the tree of the done markers; the outermost one spans all text. */
  internal fun build(): TreeNode {
    class Open(val marker: Marker, val from: Int, val children: ArrayList<TreeNode> = ArrayList())
    val stack = ArrayList<Open>()
    var flushed = 0
    var root: TreeNode? = null
    fun flush(to: Int) {
      while (flushed < to) tokens[flushed++].let {
        stack.last().children += TreeNode(it.type, text.subSequence(it.start, it.end), it.start.toLong(), it.end.toLong())
      }
    }
    for (event in events) {
      if (event is Marker) {
        if (stack.isNotEmpty()) flush(event.start)
        stack += Open(event, flushed)
        continue
      }
      val marker = (event as Done).marker
      flush(if (stack.size == 1) tokens.size else marker.end)
      val open = stack.removeAt(stack.size - 1)
      val start = if (stack.isEmpty()) 0 else tokens.getOrNull(open.from)?.start ?: text.length
      val end = if (stack.isEmpty()) text.length else if (flushed > open.from) tokens[flushed - 1].end else start
      val node = TreeNode(marker.type!!, text.subSequence(start, end), start.toLong(), end.toLong(), marker.message)
      open.children.forEach(node::add)
      if (stack.isEmpty()) root = node else stack.last().children += node
    }
    return root!!
  }
}

class MarkersIntellijParser internal constructor(
  private val chameleon: ChameleonParser,
  private val lexerFactory: () -> XmlLexer,
  private val trimWhitespace: Boolean,
  private val whitespace: TokenSet,
  private val comments: TokenSet,
  private val extender: IntellijHighlightingLexerExtender,
) : Parser {
  override fun parse(text: CharSequence): SyntaxNode {
    val builder = MarkerBuilder(text, lexerFactory().tokenize(text), TokenSet(*whitespace.types, *comments.types), trimWhitespace)
    chameleon.parse(builder)
    return builder.build().also(extender::extend)
  }
}

object ParserFactory {
  fun createMarkerParser(
    chameleon: ChameleonParser,
    lexerFactory: () -> XmlLexer,
    trimWhitespace: Boolean,
    whitespace: TokenSet,
    comments: TokenSet,
    extender: IntellijHighlightingLexerExtender,
  ): MarkersIntellijParser = MarkersIntellijParser(chameleon, lexerFactory, trimWhitespace, whitespace, comments, extender)

  /** A parser that builds a fresh parser for every text it parses. */
  fun stateful(create: () -> Parser): Parser = Parser { create().parse(it) }
}
