/*
 * Recursive-descent parser that turns the host's token stream into marker-built XML or HTML trees.
 * parse wraps everything in one document marker. parseContent loops over content tokens, groups
 * text runs and hands start tags to parseTag. parseTag reads the name and attributes and, for a
 * tag with content, calls parseContent again with its name added to the open list. endTagName
 * looks ahead with mark and rollback, so each level can decide whether an end tag is its own.
 * Faults are recorded as error markers and parsing continues; the only exit is the end of the
 * tokens.
 */
package fleet.language.xml

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType.*
import fleet.com.intellij.xml.util.HtmlUtil
import fleet.lang.intellij.common.ChameleonParser
import fleet.lang.intellij.common.MarkerBuilder

/**
 * The XML grammar over the host's marker builder. With [html] it is the HTML one: tag names are
 * case-insensitive and void tags take no end tag.
 */
open class XmlChameleonParser(private val html: Boolean = false) : ChameleonParser {
  private val tagType = if (html) XmlElementType.HTML_TAG else XmlElementType.XML_TAG

  private fun isName(type: IElementType?) = type == XML_NAME || type == XML_TAG_NAME

  override fun parse(builder: MarkerBuilder) {
    val document = builder.mark()
    parseContent(builder, emptyList())
    document.done(if (html) XmlElementType.HTML_DOCUMENT else XmlElementType.XML_DOCUMENT)
  }

  /**
   * Parses up to the end tag of an open tag, or to the end. [open] holds the names of the open tags.
   * A run of text gets an XML_TEXT element only when it holds more than whitespace.
   */
  private fun parseContent(builder: MarkerBuilder, open: List<String>) {
    // The text marker opens lazily on the first text-like token. hasData records whether any of
    // the run's tokens is not whitespace.
    var text: MarkerBuilder.Marker? = null
    var hasData = false
    while (true) {
      val type = builder.tokenType
      if (type == XML_DATA_CHARACTERS || type == XML_REAL_WHITE_SPACE || type == XML_ENTITY_REF_TOKEN || type == XML_CHAR_ENTITY_REF) {
        if (text == null) text = builder.mark()
        hasData = hasData || type != XML_REAL_WHITE_SPACE
        // Each entity reference token gets its own XML_ENTITY_REF marker inside the text run.
        val ref = if (type == XML_ENTITY_REF_TOKEN) builder.mark() else null
        builder.advanceLexer()
        ref?.done(XmlElementType.XML_ENTITY_REF)
        continue
      }
      // A dropped marker leaves its whitespace tokens as loose children of the enclosing node.
      if (hasData) text?.done(XmlElementType.XML_TEXT) else text?.drop()
      text = null
      hasData = false
      when (type) {
        // Running out of tokens returns from every level, and each enclosing parseTag then reports
        // its element as not closed.
        null -> return
        XML_START_TAG_START -> parseTag(builder, open)
        XML_COMMENT_START -> parseComment(builder)
        XML_END_TAG_START -> {
          // An end tag closes the nearest open tag of its name; one that closes none is an error.
          val name = endTagName(builder)
          // For `<a><b></a>`, the content of b sees `</a`. That matches the open "a", so the level
          // returns without consuming it; b reports "not closed", and the level for a then returns
          // so that a's parseTag consumes the end tag. A null name never matches. In HTML the
          // comparison ignores case.
          if (open.any { it.equals(name, html) }) return
          val error = builder.mark()
          parseEndTag(builder)
          error.error("Unexpected end tag")
        }
        else -> builder.advanceLexer()
      }
    }
  }

  private fun parseTag(builder: MarkerBuilder, open: List<String>) {
    val tag = builder.mark()
    builder.advanceLexer()
    // The text is read before advancing, and it is null when the token is not a name.
    val name = builder.tokenText.takeIf { isName(builder.tokenType) }
    if (name == null) builder.error("Tag name expected") else builder.advanceLexer()
    while (builder.tokenType == XML_NAME) {
      parseAttribute(builder)
    }
    when (builder.tokenType) {
      XML_EMPTY_ELEMENT_END -> builder.advanceLexer()
      XML_TAG_END -> {
        builder.advanceLexer()
        // A void HTML name, or a missing name, leaves the tag without content. In XML every named
        // tag reads content.
        if (name != null && !(html && HtmlUtil.isSingleHtmlTag(name, false))) {
          parseContent(builder, open + name)
          // The end tag is consumed only when its name matches this tag; otherwise it stays for an
          // outer level.
          if (builder.tokenType == XML_END_TAG_START && name.equals(endTagName(builder), html)) parseEndTag(builder)
          else builder.error("Element $name is not closed")
        }
      }
      else -> builder.error("Tag start is not closed")
    }
    tag.done(tagType)
  }

  private fun endTagName(builder: MarkerBuilder): String? {
    // Peeks: the rollback returns the builder to the '</' token, so the caller still sees it.
    val probe = builder.mark()
    builder.advanceLexer()
    val name = builder.tokenText.takeIf { isName(builder.tokenType) }
    probe.rollbackTo()
    return name
  }

  private fun parseEndTag(builder: MarkerBuilder) {
    builder.advanceLexer()
    if (isName(builder.tokenType)) builder.advanceLexer()
    // A missing '>' is reported, but the marker is still completed by the caller.
    if (builder.tokenType == XML_TAG_END) builder.advanceLexer() else builder.error("'>' expected")
  }

  private fun parseAttribute(builder: MarkerBuilder) {
    val attribute = builder.mark()
    builder.advanceLexer()
    // Without '=', HTML accepts a bare attribute, while XML reports it.
    if (builder.tokenType == XML_EQ) {
      builder.advanceLexer()
      val value = builder.mark()
      if (builder.tokenType == XML_ATTRIBUTE_VALUE_START_DELIMITER) {
        builder.advanceLexer()
        if (builder.tokenType == XML_ATTRIBUTE_VALUE_TOKEN) builder.advanceLexer()
        if (builder.tokenType == XML_ATTRIBUTE_VALUE_END_DELIMITER) builder.advanceLexer() else builder.error("Attribute value is not closed")
        value.done(XmlElementType.XML_ATTRIBUTE_VALUE)
      }
      else if (builder.tokenType == XML_ATTRIBUTE_VALUE_TOKEN) {
        builder.advanceLexer()
        value.done(XmlElementType.XML_ATTRIBUTE_VALUE)
      }
      else {
        // With no value token there is no XML_ATTRIBUTE_VALUE node, so xmlAttributeName gives null
        // for such an attribute.
        value.drop()
        builder.error("Attribute value expected")
      }
    }
    else if (!html) {
      builder.error("'=' expected")
    }
    attribute.done(XmlElementType.XML_ATTRIBUTE)
  }

  private fun parseComment(builder: MarkerBuilder) {
    val comment = builder.mark()
    builder.advanceLexer()
    // The comment body may be missing, as in `<!---->`.
    if (builder.tokenType == XML_COMMENT_CHARACTERS) builder.advanceLexer()
    if (builder.tokenType == XML_COMMENT_END) builder.advanceLexer() else builder.error("Comment is not closed")
    comment.done(XmlElementType.XML_COMMENT)
  }
}
