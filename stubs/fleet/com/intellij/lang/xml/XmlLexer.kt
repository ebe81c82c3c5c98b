// Stand-in for the host editor's API: the XML and HTML lexer.
package fleet.com.intellij.lang.xml

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlTokenType.*

class XmlLexer(private val html: Boolean) {
  class Token(val type: IElementType, val start: Int, val end: Int)

  private val entity = Regex("&(#[0-9]+|#x[0-9a-fA-F]+|[A-Za-z][A-Za-z0-9]*);")

  private fun isNameChar(c: Char) = c.isLetterOrDigit() || c in "-_:."

  // Tokenizes the whole text in one call and returns the token list, whereas the platform's lexers
  // are stepped one token at a time through start, advance and getTokenType. One class serves both
  // XML and HTML through the html flag, while the platform keeps a separate HTML lexer.
  fun tokenize(text: CharSequence): List<Token> {
    val tokens = ArrayList<Token>()
    var pos = 0
    fun add(type: IElementType, end: Int) {
      if (end > pos) tokens += Token(type, pos, end).also { pos = end }
    }
    fun runOf(from: Int, p: (Char) -> Boolean): Int = (from until text.length).firstOrNull { !p(text[it]) } ?: text.length
    fun indexOf(s: String, from: Int) = text.indexOf(s, from, ignoreCase = html).let { if (it < 0) text.length else it }

    var inTag = false
    var doctype = false
    var nameExpected = false
    var endTag = false
    var tagName = ""
    while (pos < text.length) {
      val c = text[pos]
      if (inTag) when {
        c.isWhitespace() -> add(XML_WHITE_SPACE, runOf(pos) { it.isWhitespace() })
        isNameChar(c) -> {
          val end = runOf(pos, ::isNameChar)
          val name = text.substring(pos, end)
          add(when {
            doctype -> if (name == "PUBLIC") XML_DOCTYPE_PUBLIC else if (name == "SYSTEM") XML_DOCTYPE_SYSTEM else XML_NAME
            nameExpected && html -> XML_TAG_NAME
            else -> XML_NAME
          }, end)
          if (nameExpected) tagName = name
          nameExpected = false
        }
        c == '"' || c == '\'' -> {
          val close = runOf(pos + 1) { it != c && it != '<' }
          if (doctype) add(XML_ATTRIBUTE_VALUE_TOKEN, minOf(close + 1, text.length)) else {
            add(XML_ATTRIBUTE_VALUE_START_DELIMITER, pos + 1)
            add(XML_ATTRIBUTE_VALUE_TOKEN, close)
            if (close < text.length && text[close] == c) add(XML_ATTRIBUTE_VALUE_END_DELIMITER, close + 1)
          }
        }
        c == '=' -> {
          add(XML_EQ, pos + 1)
          add(XML_ATTRIBUTE_VALUE_TOKEN, runOf(pos) { !it.isWhitespace() && it !in "\"'<>" })
        }
        c == '>' && doctype -> add(XML_DOCTYPE_END, pos + 1).also { inTag = false }
        c == '>' || text.startsWith("/>", pos) -> {
          add(if (c == '>') XML_TAG_END else XML_EMPTY_ELEMENT_END, if (c == '>') pos + 1 else pos + 2)
          inTag = false
          // HTML script and style content is one raw data token.
          if (html && c == '>' && !endTag && tagName.lowercase() in setOf("script", "style")) {
            add(XML_DATA_CHARACTERS, indexOf("</$tagName", pos))
          }
        }
        c == '<' -> inTag = false
        else -> add(TokenType.BAD_CHARACTER, pos + 1)
      } else when {
        text.startsWith("<!--", pos) -> {
          add(XML_COMMENT_START, pos + 4)
          add(XML_COMMENT_CHARACTERS, indexOf("-->", pos))
          add(XML_COMMENT_END, minOf(pos + 3, text.length))
        }
        text.startsWith("<!DOCTYPE", pos, ignoreCase = true) -> {
          add(XML_DOCTYPE_START, pos + 9)
          inTag = true
          doctype = true
        }
        c == '<' -> {
          endTag = text.startsWith("</", pos)
          add(if (endTag) XML_END_TAG_START else XML_START_TAG_START, if (endTag) pos + 2 else pos + 1)
          inTag = true
          doctype = false
          nameExpected = true
        }
        c.isWhitespace() -> add(XML_REAL_WHITE_SPACE, runOf(pos) { it.isWhitespace() })
        else -> {
          val ref = if (c == '&') entity.matchAt(text, pos) else null
          if (ref != null) add(if (text[pos + 1] == '#') XML_CHAR_ENTITY_REF else XML_ENTITY_REF_TOKEN, ref.range.last + 1)
          else add(XML_DATA_CHARACTERS, runOf(pos + 1) { !it.isWhitespace() && it != '<' && it != '&' })
        }
      }
    }
    return tokens
  }
}
