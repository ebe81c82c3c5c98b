/*
 * Classifies the XML editing context at a caret into a completion range: start and end offsets
 * plus a CompletionRangeType that says what is being completed, such as a tag name, an attribute,
 * an attribute value or text data. findXmlCompletionRangeOrNull first steps left over whitespace
 * to an anchor token. It then reads the tokens before that anchor and dispatches on the anchor's
 * type. Each branch builds its result through the two selection helpers, or returns null when no
 * completion applies. The private helpers walk leaves and siblings left or right, skipping
 * whitespace tokens.
 */
package fleet.language.xml

import fleet.com.intellij.psi.TokenType.ERROR_ELEMENT
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE
import fleet.com.intellij.psi.xml.XmlElementType.XML_ATTRIBUTE_VALUE
import fleet.com.intellij.psi.xml.XmlTokenType.*
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.leafLeft
import fleet.language.xml.CompletionRangeType.*
import fleet.util.max

/**
 * When start equals end, the range is an empty insertion point at the caret; otherwise it spans an
 * existing token or node that the completion replaces.
 */
data class XmlCompletionRange(val start: Long, val end: Long, val type: CompletionRangeType)

enum class CompletionRangeType {
  AttributeValue, BeforeAttributeValue, Data, InTagBody, NewAttribute, NewTag, RenameAttribute, RenameEndTag, RenameStartTag
}

fun SyntaxNode.findXmlCompletionRangeOrNull(
  caretOffset: Long,
): XmlCompletionRange? {
  // Precondition: the caret must lie within this node's range, ends included; otherwise check
  // throws IllegalStateException.
  check(caretOffset >= startOffset && caretOffset <= endOffset) {
    "$caretOffset is outside of [$startOffset .. $endOffset]"
  }

  // When the caret is in whitespace, analysis starts from the nearest non-whitespace leaf to the
  // left, so "<a |" is read from the name "a"; that leaf is null if nothing precedes.
  val startToken = if (isXmlWhiteSpace()) leftLeafExceptWs() else this
  val type = startToken?.type
  val prevToken = startToken?.leftToken()
  val prevNonWsToken = startToken?.leftLeafExceptWs()

  if (prevNonWsToken == null && startToken?.startOffset == caretOffset) return null // editing tag directly on document start

  // An error element right after "=" means an attribute whose value is missing, as in "<a x=|", so
  // an empty value range is returned at the caret.
  if (prevNonWsToken.typeIs(ERROR_ELEMENT) &&
      prevNonWsToken?.leftLeafExceptWs().typeIs(XML_EQ)
  ) {
    return selection(caretOffset, caretOffset, CompletionRangeType.AttributeValue)
  }

  return when (type) {
    XML_TAG_NAME, XML_NAME -> {
      // A differing startToken means the caret sat in whitespace after a name: whitespace starting
      // right at the name's end gives a rename of that name, otherwise a new attribute at the
      // caret.
      if (this != startToken) {
        if (startToken!!.endOffset == caretOffset) {
          selection(startToken, if (prevToken.typeIs(XML_START_TAG_START)) RenameStartTag else RenameAttribute)
        }
        else {
          selection(caretOffset, caretOffset, CompletionRangeType.NewAttribute)
        }
      } else {
        // For a caret inside the name this is the name's end, so the whole name is replaced, e.g.
        // name 10..14 with caret 12 gives 10..14.
        val endOfSelection = max(startToken!!.endOffset, caretOffset)
        when {
          prevToken.typeIs(XML_START_TAG_START) -> {
            // An error sibling after the name marks an incomplete tag, so the name counts as a new
            // tag rather than a rename.
            if (startToken.nextSibling().typeIs(ERROR_ELEMENT)) {
              selection(startToken.startOffset, endOfSelection, NewTag)
            }
            else {
              selection(startToken.startOffset, endOfSelection, RenameStartTag)
            }
          }

          prevToken.typeIs(XML_END_TAG_START) -> selection(startToken, RenameEndTag)
          // An attribute made of the name alone, with no "=" or value, is still being typed as a
          // new attribute; otherwise its name is being renamed.
          startToken.parent()?.type == XML_ATTRIBUTE ->
            if (startToken.parent()?.startOffset == startToken.startOffset && startToken.parent()?.endOffset == startToken.endOffset) {
              selection(startToken, CompletionRangeType.NewAttribute)
            }
            else {
              selection(startToken.startOffset, endOfSelection, RenameAttribute)
            }

          else -> null
        }
      }
    }

    // With the caret right before "</", preceding text gives a Data range over that text, and ">"
    // before it gives an empty InTagBody range; a caret inside "</" renames the end tag.
    XML_END_TAG_START -> {
      if (startToken!!.startOffset == caretOffset) {
        if (prevToken.typeIs(XML_DATA_CHARACTERS)) selection(prevToken!!.startOffset, prevToken.endOffset, Data)
        else if (prevNonWsToken.typeIs(XML_TAG_END)) selection(prevToken!!.endOffset, prevToken.endOffset, InTagBody)
        else null
      }
      else selection(caretOffset, caretOffset, RenameEndTag)
    }

    XML_ATTRIBUTE_VALUE_START_DELIMITER -> {
      val nextToken = startToken!!.nextToken()
      // A non-empty value yields the span of the value token's parent node; an empty value yields
      // the opening delimiter's own span.
      if (nextToken.typeIs(XML_ATTRIBUTE_VALUE_TOKEN)) selection(nextToken?.parent()!!, BeforeAttributeValue)
      else selection(startToken, AttributeValue)
    }

    XML_ATTRIBUTE_VALUE_END_DELIMITER -> {
      // Only a caret directly on the closing quote counts; for an empty value "" the result is an
      // empty range between the two quotes.
      if (startToken != this) null
      else if (prevToken == null) null
      else if (prevToken.typeIs(XML_ATTRIBUTE_VALUE_TOKEN)) selection(prevToken, AttributeValue)
      else selection(prevToken.endOffset, startToken.startOffset, AttributeValue)
    }

    ERROR_ELEMENT -> {
      val prev = startToken!!.leftToken()
      when {
        // Right after "<": a following tag name makes this a rename, otherwise a new tag, both at
        // the caret.
        prev.typeIs(XML_START_TAG_START) -> {
          val nextToken = startToken.rightLeafExceptWs()
          val tagType = if (nextToken?.isTagName() == true)
            RenameStartTag
          else
            NewTag
          selection(caretOffset, caretOffset, tagType)
        }
        prev.isStartTagName() -> {
          if (caretOffset > startToken.endOffset) {
            selection(caretOffset, caretOffset, CompletionRangeType.NewAttribute)
          }
          else {
            selection(prev!!, NewTag)
          }
        }
        // An attribute name right after a start tag name, then broken syntax: the name is
        // completed as a new attribute.
        prev.typeIs(XML_NAME) &&
        prev!!.leftLeafExcept(WHITESPACES).isStartTagName() -> {
          selection(prev, NewAttribute)
        }

        else -> null
      }
    }

    XML_START_TAG_START -> {
      // A caret inside "<" targets the following tag name if there is one.
      if (startToken!!.startOffset != caretOffset) {
        val nextToken = startToken.nextToken()
        if (nextToken?.isTagName() == true) selection(nextToken, RenameStartTag)
        else selection(caretOffset, caretOffset, RenameStartTag)
      }
      else
        when (prevToken?.type) {
          XML_START_TAG_START -> {
            selection(caretOffset, caretOffset, NewTag)
          }
          // Incomplete tag with empty element name
          // <htm|
          XML_DATA_CHARACTERS -> {
            selection(prevToken!!, Data)
          }
          XML_REAL_WHITE_SPACE, XML_WHITE_SPACE -> {
            val lastNonWsToken = prevToken?.leafLeft()
            // A "/" before the whitespace that itself follows an error element gives no
            // completion; every other case is text data at the caret.
            if (lastNonWsToken?.text?.toString()?.equals("/") == true) {
              when (lastNonWsToken.leafLeft()?.type) {
                ERROR_ELEMENT -> {
                  null
                }
                else -> {
                  selection(caretOffset, caretOffset, Data)
                }
              }
            } else {
              selection(caretOffset, caretOffset, Data)
            }
          }
          XML_TAG_END -> {
            selection(caretOffset, caretOffset, Data)
          }
          // <html <|
          else -> null
        }
    }

    XML_EQ -> {
      // Before "=", an attribute name can be renamed, but a start tag name gives no completion.
      if (prevToken?.isTagName() == true) {
        if (prevToken.isStartTagName()) null
        else selection(prevToken, CompletionRangeType.RenameAttribute)
      }
      else {
        val nextAttributeValue =
          startToken!!.nextSiblingExcept(WHITESPACES)

        // A non-empty value node after "=" is replaced whole; a missing or zero-length one gives
        // an empty value range at the caret.
        if (nextAttributeValue.typeIs(XML_ATTRIBUTE_VALUE) &&
          nextAttributeValue!!.startOffset != nextAttributeValue.endOffset) {
          selection(nextAttributeValue, BeforeAttributeValue)
        }
        else {
          selection(caretOffset, caretOffset, AttributeValue)
        }
      }
    }

    XML_DATA_CHARACTERS -> {
      val leftLeaf = startToken!!.leafLeft()

      // <a|dium>asdfa</html>
      // <a|dium>asdfa asdf
      // <h1 <a|dium>asdfa</html>
      // <h1 <h5<a|dium>asdfa</html>

      when {
        // Text right after an error that follows a start tag name means the name itself is being
        // edited, as in the examples above.
        leftLeaf?.type == ERROR_ELEMENT
        && leftLeaf.leftToken().isStartTagName() -> selection(leftLeaf.leftToken()!!, RenameStartTag)

        // Text is completed as Data only when no error element encloses it, precedes it, or sits
        // one leaf further left.
        startToken.parent()?.type != ERROR_ELEMENT
        && startToken.leftLeafExceptWs()?.type != ERROR_ELEMENT
        && startToken.leftLeafExceptWs()?.leafLeft()?.type != ERROR_ELEMENT -> selection(startToken, Data)

        else -> null
      }
    }

    XML_ATTRIBUTE_VALUE_TOKEN -> selection(startToken!!, AttributeValue)

    XML_EMPTY_ELEMENT_END,
    XML_TAG_END -> {
      when {
        // /><| or >><| situations possible
        type == XML_EMPTY_ELEMENT_END && caretOffset > startToken!!.startOffset && caretOffset < startToken.endOffset -> null
        // A caret right before ">" or "/>" completes whatever precedes the delimiter.
        caretOffset == startToken!!.startOffset -> {
          when {
            prevToken?.isTagName() == true -> {
              val tagType = when {
                prevToken.leftToken().typeIs(XML_START_TAG_START) -> RenameStartTag
                prevToken.leftToken().typeIs(XML_END_TAG_START) -> RenameEndTag
                prevToken.parent()?.type == XML_ATTRIBUTE -> NewAttribute
                else -> null
              }
              tagType?.let {
                selection(prevToken.startOffset, caretOffset, it)
              }
            }
            startToken.isInTagStart() -> {
              val tagType = when (prevToken?.type) {
                // After whitespace or a closing quote a new attribute is started; otherwise the
                // start tag name is being typed.
                XML_WHITE_SPACE, XML_REAL_WHITE_SPACE, XML_ATTRIBUTE_VALUE_END_DELIMITER -> NewAttribute
                else -> RenameStartTag
              }
              selection(caretOffset, caretOffset, tagType)
            }
            prevToken?.type == XML_END_TAG_START -> {
              selection(caretOffset, caretOffset, RenameEndTag)
            }
            else -> null
          }
        }
        else -> {
          // A caret after the delimiter gets an empty InTagBody range only when the next
          // non-whitespace leaf opens a tag.
          val nextMeaningful =
            startToken.rightLeafExcept(XML_WHITE_SPACE, XML_REAL_WHITE_SPACE)

          if (nextMeaningful.typeIs(XML_START_TAG_START) ||
              nextMeaningful.typeIs(XML_END_TAG_START)) {
            selection(caretOffset, caretOffset, InTagBody)
          }
          else { null }
        }
      }
    }

    else -> null
  }
}

/**
 * Scans earlier siblings, not the node itself: true if "<" is reached before ">", "</" or the
 * first sibling; false for a null receiver.
 */
private fun SyntaxNode?.isInTagStart(): Boolean {
  if (this == null) return false

  var current: SyntaxNode? = this

  while (true) {
    current = current?.prevSibling()
    when (current?.type) {
      XML_START_TAG_START -> return true
      XML_TAG_END, XML_END_TAG_START, null -> return false
    }
  }
}

/**
 * Checks the node itself, then earlier siblings: true if "</" is met before "<", false if neither
 * is found.
 */
fun SyntaxNode.isInTagEnd(): Boolean {
  var cursor = this
  while (true) {
    when (cursor.type) {
      XML_END_TAG_START -> return true
      XML_START_TAG_START -> return false
    }
    cursor = cursor.prevSibling() ?: return false
  }
}

private fun selection(start: Long, end: Long, type: CompletionRangeType): XmlCompletionRange =
  XmlCompletionRange(start, end, type)

private fun selection(item: SyntaxNode, type: CompletionRangeType): XmlCompletionRange =
  XmlCompletionRange(item.startOffset, item.endOffset, type)

/**
 * Moves left leaf by leaf until it reaches one for which isToken is true; returns null at the
 * tree's start.
 */
private fun SyntaxNode.leftToken(): SyntaxNode? {
  var cursor: SyntaxNode = this
  while (true) {
    val node = cursor.leafLeft() ?: return null
    if (node.isToken()) return node
    cursor = node
  }
}

/**
 * A null receiver gives false, since type is never null.
 */
fun SyntaxNode?.typeIs(type: Any): Boolean =
  this?.type == type

/**
 * A null receiver gives false, since the vararg holds only non-null values.
 */
fun SyntaxNode?.typeIn(vararg type: Any) =
  this?.type in type

private fun SyntaxNode?.isXmlWhiteSpace() =
  when (this?.type) {
    XML_WHITE_SPACE, XML_REAL_WHITE_SPACE -> true
    else -> false
  }

private fun SyntaxNode?.leftLeafExceptWs() =
  this?.leftLeafExcept(XML_WHITE_SPACE, XML_REAL_WHITE_SPACE)

private fun SyntaxNode?.rightLeafExceptWs() =
  this?.rightLeafExcept(XML_WHITE_SPACE, XML_REAL_WHITE_SPACE)
