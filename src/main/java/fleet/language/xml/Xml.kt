/*
 * Registers XML (served also for the XAML media type) and HTML as editor languages. Two marker
 * parsers share one highlighting lexer extender. `xmlLanguages` bundles each parser with the
 * common highlighter, commenter, spacer, typed handler and completion-range lookup, plus
 * per-language line-break and inserter rules. `xmlNodeAspects` attaches word, presentation,
 * whitespace, comment, folding and indent-guide behaviour to tag, token and document types.
 * Multi-line tags in both languages fold through `XmlTagFolding`, which uses `findStartFoldOffset`
 * to pick where the collapsed region begins.
 */
package fleet.language.xml

import boringFormatter.breaker.CustomReplacerRulesSet
import boringFormatter.breaker.LineBreakRulesSet
import boringFormatter.breaker.lineBreakRules
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.ast.CommentNodeAspect
import fleet.ast.Parser
import fleet.ast.WhitespaceNodeAspect
import fleet.com.intellij.lang.html.HTMLParserDefinition
import fleet.com.intellij.lang.xml.XMLParserDefinition
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.siblings
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.LanguageSupport
import fleet.frontend.lang.MultilineNodeFolding
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.NodeIndentGuideAspect
import fleet.frontend.lang.PresentableNodeAspect
import fleet.frontend.lang.WordNodeAspect
import fleet.lang.intellij.common.IntellijHighlightingLexerExtender
import fleet.lang.intellij.common.MarkersIntellijParser
import fleet.lang.intellij.common.ParserFactory
import fleet.lang.intellij.common.TodoNodeExtender
import fleet.language.xml.formater.HtmlCustomInserterRulesSet
import fleet.language.xml.formater.XmlCustomInserterRulesSet
import fleet.language.xml.formater.XmlLineBreakRuleSet
import fleet.language.xml.formater.XmlSpacerRuleSet
import fleet.language.xml.formater.xmlLineBreakerRules
import kotlin.math.min
import noria.model.components.editor.HoverableKind
import noria.model.components.editor.TextAttributesKey

val HtmlId = LanguageId("HTML")

/**
 * One scheme supplies every colour key returned by `htmlNodeHighlighter`, so XML and HTML
 * documents share the same palette.
 */
private val htmlEditorScheme = HtmlEditorSchemeGenerator()

val htmlParserDefinition: HTMLParserDefinition by lazy { HTMLParserDefinition() }

val XmlId = LanguageId("XML")

private val xmlParserDefinition: XMLParserDefinition by lazy { XMLParserDefinition() }

/**
 * The same extender instance is handed to both parsers. `htmlNodeHighlighter` maps the
 * `COMMENT_TODO`, `COLON` and `NAMESPACE` types to colours alongside the lexer's own token types.
 */
val xmlHighlightingLexerExtender = IntellijHighlightingLexerExtender(
  listOf(
    XmlTokenType.XML_COMMENT_CHARACTERS to TodoNodeExtender(),
    XmlTokenType.XML_TAG_NAME to NameNodeExtender(),
    XmlTokenType.XML_NAME to NameNodeExtender()
  )
)

val xmlParser: MarkersIntellijParser by lazy {
  ParserFactory.createMarkerParser(
    XmlChameleonParser(),
    { xmlParserDefinition.createLexer(null) },
    true,
    xmlParserDefinition.whitespaceTokens,
    xmlParserDefinition.commentTokens,
    xmlHighlightingLexerExtender
  )
}

/**
 * Unlike `xmlParser`, this is not a lazy property and is wrapped by `ParserFactory.stateful`. Its
 * arguments otherwise mirror the XML parser, with the HTML definition and chameleon parser swapped
 * in.
 */
val htmlParser: Parser = ParserFactory.stateful {
  ParserFactory.createMarkerParser(
    HtmlChameleonParser(),
    { htmlParserDefinition.createLexer(null) },
    true,
    htmlParserDefinition.whitespaceTokens,
    htmlParserDefinition.commentTokens,
    xmlHighlightingLexerExtender
  )
}

private val HtmlMediaType = MediaType("text", "html")

private val XmlMediaType = MediaType("text", "xml")

private val XamlMediaType = MediaType("application", "xaml", "xml")

class HtmlChameleonParser : XmlChameleonParser(html = true)

/**
 * The languages this plug-in hands the editor: XML (with XAML) and HTML.
 */
val xmlLanguages: List<LanguageSupport> by lazy {
  // XML passes its prebuilt line-break rule set, while HTML builds one inline from
  // `xmlLineBreakerRules` keyed on `HTML_TAG`. The two entries also differ in their inserter rule
  // sets.
  listOf(
    xmlLanguageSupport(XmlId, listOf(XmlMediaType, XamlMediaType), xmlParser, XmlLineBreakRuleSet, XmlCustomInserterRulesSet),
    xmlLanguageSupport(HtmlId, listOf(HtmlMediaType), htmlParser, { lineBreakRules { xmlLineBreakerRules(XmlElementType.HTML_TAG) } },
                       HtmlCustomInserterRulesSet),
  )
}

/**
 * Every language built here shares the highlighter, spacer, typed handler, linked editor and
 * aspect registrar, and gets its own `XmlCommenter` instance. The completion lambda yields null
 * when no leaf lies under the caret.
 */
private fun xmlLanguageSupport(
  id: LanguageId,
  mediaTypes: List<MediaType>,
  parser: Parser,
  lineBreakRules: () -> LineBreakRulesSet,
  replacerRules: () -> CustomReplacerRulesSet,
) = LanguageSupport(
  id, mediaTypes, parser, ::htmlNodeHighlighter, XmlCommenter(), XmlSpacerRuleSet, lineBreakRules, replacerRules,
  XmlTypedHandler, ::XmlLinkedEditor, AspectsRegistrar::xmlNodeAspects,
  { root, offset -> root.getLeafUnderTheCaret(offset)?.findXmlCompletionRangeOrNull(offset) },
)

/**
 * Each registration is keyed by aspect id and element type, so HTML and XML tags need parallel
 * entries for presentation, folding and indent guides.
 */
fun AspectsRegistrar.xmlNodeAspects() {

  register(NodeAspectKey(WordNodeAspect, XmlTokenType.XML_TAG_NAME)) {
    xmlTagNameWordAspect()
  }

  register(NodeAspectKey(PresentableNodeAspect.Id, XmlElementType.HTML_DOCUMENT)) {
    htmlDocumentPresentableAspect()
  }

  register(NodeAspectKey(PresentableNodeAspect.Id, XmlElementType.XML_DOCUMENT)) {
    xmlDocumentPresentableAspect()
  }

  register(NodeAspectKey(PresentableNodeAspect.Id, XmlElementType.HTML_TAG)) {
    htmlTagPresentableAspect()
  }

  register(NodeAspectKey(PresentableNodeAspect.Id, XmlElementType.XML_TAG)) {
    xmlTagPresentableAspect()
  }

  register(NodeAspectKey(WhitespaceNodeAspect.Id, XmlTokenType.XML_REAL_WHITE_SPACE)) {
    xmlRealWhitespaceAspect()
  }

  // One registration per comment token type, so every type in `COMMENTS` gets the comment aspect.
  for (type in XmlTokenType.COMMENTS.types) {
    register(NodeAspectKey(CommentNodeAspect, type)) {
      commentNodeAspect()
    }
  }

  register(NodeAspectKey(FoldableNodeAspect.Id, XmlElementType.HTML_TAG)) {
    htmlTagFoldableAspect()
  }

  register(NodeAspectKey(FoldableNodeAspect.Id, XmlElementType.XML_TAG)) {
    xmlTagFoldableAspect()
  }

  // Comments fold through the generic `MultilineNodeFolding` with the XML comment delimiters, not
  // through `XmlTagFolding`.
  register(NodeAspectKey(FoldableNodeAspect.Id, XmlElementType.XML_COMMENT)) {
    MultilineNodeFolding("<!--", null, "-->")
  }

  register(NodeAspectKey(NodeIndentGuideAspect.Id, XmlElementType.HTML_TAG)) {
    NodeIndentGuideAspect.Declaration
  }

  register(NodeAspectKey(NodeIndentGuideAspect.Id, XmlElementType.XML_TAG)) {
    NodeIndentGuideAspect.Declaration
  }
}

/**
 * A multi-line tag folds from [findStartFoldOffset] of its name to its end.
 */
private object XmlTagFolding : FoldableNodeAspect {
  override val placeholder: String = "..."

  /**
   * Returns null for a tag without a name child or for a single-line tag. Otherwise the range is
   * exclusive of `endOffset`, so it runs to the tag's last character. For example, with a name at
   * offset 1 and the first `XML_TAG_END` at 14, folding starts at 14.
   */
  override fun foldRange(node: SyntaxNode): LongRange? {
    val name = node.name() ?: return null
    return if (node.text.contains('\n')) findStartFoldOffset(name) until node.endOffset else null
  }
}

/**
 * Both factories return the same object, so XML and HTML tags fold identically.
 */
internal fun xmlTagFoldableAspect(): FoldableNodeAspect = XmlTagFolding

internal fun htmlTagFoldableAspect(): FoldableNodeAspect = XmlTagFolding

/**
 * The whole tag name is one word.
 */
internal fun xmlTagNameWordAspect(): WordNodeAspect = object : WordNodeAspect {
  // The caret offset is ignored: any position inside the name selects the whole token.
  override fun wordRange(node: SyntaxNode, offset: Long): LongRange = node.startOffset until node.endOffset
}

/**
 * No members are overridden, so only the interface's defaults apply; registration alone marks the
 * type.
 */
internal fun xmlRealWhitespaceAspect(): WhitespaceNodeAspect = object : WhitespaceNodeAspect {}

internal fun commentNodeAspect(): CommentNodeAspect = object : CommentNodeAspect {}

// Fold starts at the tag end or the first line break after the name, at most 60 chars past the name start.
private fun findStartFoldOffset(nameNode: SyntaxNode): Long {
  // The search stops at the first sibling that is a tag end, or whitespace containing a line
  // break; attributes and other siblings are skipped. For example, with a name starting at 1 and a
  // tag end at 100, the result is min(61, 100) = 61. If no sibling matches, the fold starts at the
  // name's end.
  return nameNode.siblings(true, true).firstNotNullOfOrNull {
    when {
      it.type == XmlTokenType.XML_TAG_END -> {
        it.startOffset
      }
      it.type == XmlTokenType.XML_WHITE_SPACE && it.text.contains('\n') -> {
        // Adds the newline's index within the whitespace token, so folding begins at the end of
        // the name's line, not at the whitespace start.
        it.startOffset + it.text.indexOf('\n')
      }
      else -> {
        null
      }
    }
  }?.let { offset ->
    min(nameNode.startOffset + 60, offset)
  } ?: nameNode.endOffset
}

/**
 * Returns null for any type not listed, leaving that node uncoloured. A type in `COMMENTS` matches
 * the first branch before any later one is tried.
 */
fun htmlNodeHighlighter(node: SyntaxNode): TextAttributesKey? =
  when (node.type as IElementType) {
    in XmlTokenType.COMMENTS -> htmlEditorScheme.comment
    XmlElementType.XML_ATTRIBUTE_VALUE -> htmlEditorScheme.attributeValue
    XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN -> htmlEditorScheme.attributeValue
    XmlTokenType.XML_DOCTYPE_PUBLIC -> htmlEditorScheme.metadata
    XmlTokenType.XML_DOCTYPE_START -> htmlEditorScheme.metadata
    XmlTokenType.XML_DOCTYPE_SYSTEM -> htmlEditorScheme.metadata
    XmlTokenType.XML_DOCTYPE_END -> htmlEditorScheme.metadata
    // This guarded branch must stay above the unguarded `XML_NAME` branch. Names whose parent is a
    // tag get the tag-name colour, and all other `XML_NAME` nodes fall through to the
    // attribute-name colour.
    XmlTokenType.XML_NAME if (node.parent().isTag()) -> htmlEditorScheme.tagName.copy(
              hoverableKind = HoverableKind.HyperLink
            )
    XmlTokenType.XML_TAG_NAME -> htmlEditorScheme.tagName.copy(
              hoverableKind = HoverableKind.HyperLink
            )
    XmlTokenType.XML_NAME -> htmlEditorScheme.attributeName.copy(
      hoverableKind = HoverableKind.HyperLink
    )
    XmlElementType.XML_ENTITY_REF -> htmlEditorScheme.entityReference
    XmlTokenType.XML_CHAR_ENTITY_REF -> htmlEditorScheme.entityReference
    XmlTokenType.XML_START_TAG_START -> htmlEditorScheme.tag
    XmlTokenType.XML_TAG_END -> htmlEditorScheme.tag
    XmlTokenType.XML_END_TAG_START -> htmlEditorScheme.tag
    XmlTokenType.XML_EMPTY_ELEMENT_END -> htmlEditorScheme.tag
    XmlTokenType.XML_EQ -> htmlEditorScheme.punctuation
    TodoNodeExtender.COMMENT_TODO -> htmlEditorScheme.commentTodo
    NameNodeExtender.COLON -> htmlEditorScheme.punctuation
    NameNodeExtender.NAMESPACE -> htmlEditorScheme.metadata
    else -> null
  }
