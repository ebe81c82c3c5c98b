/*
 * Read-only helpers over the XML/HTML syntax tree: they find tag and attribute names and values,
 * test a tag's shape (void, self-closed, closed, balanced by its end tag), and step through
 * siblings, leaves or tokens while skipping whitespace. None of them keeps state; each one only
 * reads the nodes it is given. XmlTypedHandler calls three of them in order: getLeafUnderTheCaret
 * picks the leaf at the caret, getTag maps that leaf to the tag a typed '>' would close, and
 * canEndTagBeInsertedIntoLeaf decides whether an end tag may go there. Tag and attribute lookups
 * by a given name ignore case, but isEndTagStart compares names exactly.
 */
package fleet.language.xml

import fleet.ast.NodeAspectProvider
import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.intellij.xml.util.HtmlUtil
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.com.jetbrains.lang.syntax.leafLeft
import fleet.com.jetbrains.lang.syntax.leafRight
import fleet.com.jetbrains.lang.syntax.next
import fleet.frontend.lang.PresentableNodeAspect

/**
 * A null node gives false. A node counts either by its own HTML_TAG or XML_TAG type, or when the
 * aspect registered for its type is the XmlTagDeclaration object.
 */
internal fun NodeAspectProvider.isTagDeclaration(node: SyntaxNode?): Boolean {
  return node != null && (node.isTag() ||
    (getAspect(PresentableNodeAspect.Id, node.type) == XmlTagDeclaration))
}

/**
 * Must be called on an XML_ATTRIBUTE node, because only direct children are searched. With no
 * value token it tells an empty quoted value from a missing one: x="" has both delimiters and
 * gives "", x=" without its end delimiter gives null, and an attribute without a value node also
 * gives null.
 */
internal fun SyntaxNode.xmlAttributeValueText(): CharSequence? {
  val valueNode = xmlAttributeValueNode() ?: return null
  return valueNode.findFirstChild { syntaxNode ->
    syntaxNode.type == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN
  }?.text
         ?: let {
           when {
             valueNode.findFirstChild { it.type == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER } == null -> null
             valueNode.findFirstChild { it.type == XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER } == null -> null
             else -> ""
           }
         }
}

/**
 * Looks only at direct children, so the receiver must be the attribute node itself.
 */
internal fun SyntaxNode.xmlAttributeValueNode(): SyntaxNode? =
  findFirstChild {
    it.type == XmlElementType.XML_ATTRIBUTE_VALUE
  }

/**
 * The attribute is matched by name ignoring case, and its value is returned as a String.
 */
internal fun SyntaxNode.xmlTagAttributeValue(attributeName: String): String? = xmlAttribute(attributeName)?.xmlAttributeValueText()?.toString()

/**
 * Gives the name only when it is followed by '=' (skipping whitespace leaves) and then by an
 * XML_ATTRIBUTE_VALUE node (skipping whitespace). A bare HTML attribute such as `disabled` gives
 * null, and so does `x=` with no value, because the parser drops the value node in that case.
 */
internal fun SyntaxNode.xmlAttributeName(): CharSequence? {
  return findFirstChild(XmlTokenType.XML_NAME)?.let { attr ->
    attr.nextLeafExcept(XmlTokenType.WHITESPACES)?.takeIf { it.type == XmlTokenType.XML_EQ }?.nextExcept(
      XmlTokenType.WHITESPACES)?.takeIf { it.type == XmlElementType.XML_ATTRIBUTE_VALUE }?.let { attr.text }
  }
}

/**
 * Takes the first child that is XML_NAME or XML_TAG_NAME; on a tag this is the start-tag name.
 */
internal fun SyntaxNode.xmlElementName(): CharSequence? = children().firstOrNull { it.isTagName() }?.text

internal fun SyntaxNode.xmlIncludingTagNode(): SyntaxNode? {
  // Only XML_TAG matches. In an HTML tree, where tags are HTML_TAG, the search goes up past them.
  return if (type == XmlElementType.XML_TAG) this else ancestorOfType(XmlElementType.XML_TAG)
}

/**
 * Both sides are lowercased, so "ID" matches "id" even in XML. Only the receiver's direct children
 * are examined.
 */
internal fun SyntaxNode.xmlAttribute(attributeName: String): SyntaxNode? = findFirstChild { child ->
  child.type == XmlElementType.XML_ATTRIBUTE &&
  child.findFirstChild { grandChild ->
    grandChild.type == XmlTokenType.XML_NAME &&
    grandChild.text.toString().lowercase() == attributeName.lowercase()
  } != null
}

/**
 * Matches XML_TAG children only, never HTML_TAG, and compares names ignoring case like
 * xmlAttribute.
 */
internal fun SyntaxNode.xmlFirstTag(tagName: String): SyntaxNode? {
  return findFirstChild { child ->
    child.type == XmlElementType.XML_TAG &&
    child.findFirstChild { grandChild ->
      grandChild.isTagName() &&
      grandChild.text.toString().lowercase() == tagName.lowercase()
      } != null
  }
}

/**
 * Lazy sequence over the direct children, using the same test as xmlFirstTag but keeping every
 * match.
 */
internal fun SyntaxNode.xmlTags(tagName: String): Sequence<SyntaxNode> {
  return children().filter { child ->
    child.type == XmlElementType.XML_TAG &&
    child.findFirstChild { grandChild ->
      grandChild.isTagName() &&
      grandChild.text.toString().lowercase() == tagName.lowercase()
    } != null
  }
}

internal fun SyntaxNode.xmlTagName(): String? {
  val tagName = name()?.text?.toString()
  // An empty name becomes null, so XmlTypedHandler cannot build "</>".
  return if (tagName != null && tagName.isEmpty()) null else tagName
}

internal fun SyntaxNode.isXmlText(): Boolean =
  type == XmlElementType.XML_TEXT

/**
 * Accepts two of the three types that SyntaxNode.isXmlWhiteSpace accepts: XML_WHITE_SPACE is not
 * among them.
 */
internal fun isXmlWhiteSpace(type: Any): Boolean =
  type == TokenType.WHITE_SPACE || type == XmlTokenType.XML_REAL_WHITE_SPACE

/**
 * drop(1) leaves out the receiver. A node whose type is not an IElementType is never skipped,
 * because the let yields null and null != true holds.
 */
internal fun SyntaxNode.nextExcept(except: TokenSet): SyntaxNode? = generateSequence(this, SyntaxNode::next).drop(1).firstOrNull {
  (it.type as? IElementType)?.let { except.contains(it) } != true
}

/**
 * Same as nextExcept, but it moves leaf by leaf with leafRight instead of through next.
 */
internal fun SyntaxNode.nextLeafExcept(except: TokenSet): SyntaxNode? {
  return generateSequence(this) { leaf ->
    leaf.leafRight()
  }.drop(1).firstOrNull {
    (it.type as? IElementType)?.let { except.contains(it) } != true
  }
}

/**
 * Each step skips whitespace again, so f only sees non-whitespace nodes. Gives null when the nodes
 * run out before f holds.
 */
internal fun SyntaxNode.nextNonXmlWs(f: (SyntaxNode) -> Boolean): SyntaxNode? =
  generateSequence(nextNonXmlWs()) { it.nextNonXmlWs() }.firstOrNull(f)

/**
 * Starts from the parent, so the receiver never matches itself.
 */
internal fun SyntaxNode.ancestorOfType(type: Any): SyntaxNode? =
  generateSequence(parent(), SyntaxNode::parent).firstOrNull { it.type == type }

internal fun SyntaxNode?.isTag(): Boolean =
  this?.type?.let { it == XmlElementType.HTML_TAG || it == XmlElementType.XML_TAG } ?: false

/**
 * Only HTML_TAG nodes can be void; an XML tag named br gives false. A tag without a name also
 * gives false.
 */
internal fun SyntaxNode.isSingletonHtmlTag(): Boolean =
  xmlTagName()?.let {
    type == XmlElementType.HTML_TAG && HtmlUtil.isSingleHtmlTag(it, false)
  } ?: false

/**
 * True when the last '</' child is followed by this tag's exact name and '>' (see isEndTagStart).
 */
internal fun SyntaxNode.tagIsOpenedAndClosed(): Boolean =
  xmlTagName()?.let {
    findLastChild(XmlTokenType.XML_END_TAG_START)?.isEndTagStart(it)
  } ?: false

/*
* Checks if the next non-whitespace symbol is on the same line (without the break line)
* */
internal fun SyntaxNode.nextNonWhiteSpaceIsOnTheSameLine(): Boolean {
  // Walks right one leaf at a time. No further leaf gives false, and so does a whitespace leaf
  // holding a newline. Whitespace without a newline is passed over by recursion. After the '>' of
  // `<a>  <b>`, the leaf "  " has no newline, so the walk reaches '<' and gives true.
  val next = leafRight() ?: return false
  if (next.isXmlWhiteSpace()) {
    if (next.text.contains("\n")) {
      return false
    }
    return next.nextNonWhiteSpaceIsOnTheSameLine()
  }
  return true
}

internal fun SyntaxNode?.isStartTagName(): Boolean {
  if (this == null) return false
  if (!isTagName()) return false
  // The name must directly follow '<' as a leaf. The name in `</a` follows '</', so it gives
  // false.
  return leafLeft().typeIs(XmlTokenType.XML_START_TAG_START)
}

/**
 * The checks use nextSibling with no whitespace skipping, so '</', the name and '>' must be
 * adjacent siblings. The name is compared case-sensitively.
 */
internal fun SyntaxNode?.isEndTagStart(tagName: String): Boolean {
  if (this == null) return false
  if (type != XmlTokenType.XML_END_TAG_START) return false
  val nameToken = nextSibling() ?: return false
  if (!nameToken.isTagName()) return false
  if (nameToken.text.toString() != tagName) {
    return false
  }
  val tagEndToken = nameToken.nextSibling() ?: return false
  if (tagEndToken.type != XmlTokenType.XML_TAG_END) return false
  return true
}

internal fun SyntaxNode.isSelfClosedTag(): Boolean {
  // HTML_TAG nodes give false even when they end in '/>'.
  if (type != XmlElementType.XML_TAG) {
    return false
  }
  val lastChild = lastChild() ?: return false
  return lastChild.type == XmlTokenType.XML_EMPTY_ELEMENT_END
}

/**
 * Only direct children count, so a '>' that belongs to a nested tag does not close this one.
 */
internal fun SyntaxNode.isClosedTag(): Boolean =
  when {
    findFirstChild(XmlTokenType.XML_TAG_END) != null -> true
    findLastChild(XmlTokenType.XML_EMPTY_ELEMENT_END) != null -> true
    else -> false
  }

internal fun SyntaxNode.isTagName(): Boolean =
  type == XmlTokenType.XML_NAME || type == XmlTokenType.XML_TAG_NAME

internal fun SyntaxNode.name(): SyntaxNode? = children().firstOrNull { it.isTagName() }

/**
 * The last name child is normally the end-tag name: `<div>x</div>` gives the second `div`.
 */
internal fun SyntaxNode.closingName(): SyntaxNode? {
  val closingName = children().lastOrNull { it.isTagName() } ?: return null
  val closingErrorPrev = closingName.prevSibling()

  // When the node before that name carries an error and is itself preceded by a name, the earlier
  // name is returned instead.
  if (closingErrorPrev?.errorMessage != null && closingErrorPrev.prevSibling()?.isTagName() == true) {
    return closingErrorPrev.prevSibling()
  }

  // A last name that directly follows '<' is the start name, so the tag has no end name: `<div>`
  // gives null.
  if (closingErrorPrev?.type == XmlTokenType.XML_START_TAG_START) return null

  return closingName
}

/**
 * Same as nextExcept, but it walks only through following siblings.
 */
internal fun SyntaxNode.nextSiblingExcept(except: TokenSet): SyntaxNode? =
  generateSequence(this, SyntaxNode::nextSibling).drop(1).firstOrNull {
    (it.type as? IElementType)?.let { except.contains(it) } != true
  }

internal fun SyntaxNode.nextToken(): SyntaxNode? =
  generateSequence(this, SyntaxNode::leafRight).drop(1).firstOrNull(SyntaxNode::isToken)

internal fun SyntaxNode.prevToken(): SyntaxNode? =
  generateSequence(this, SyntaxNode::leafLeft).drop(1).firstOrNull(SyntaxNode::isToken)

/**
 * A token is a non-empty leaf. Zero-width nodes, such as an error marker at [19, 19), are skipped
 * by nextToken and prevToken.
 */
internal fun SyntaxNode.isToken(): Boolean =
  startOffset != endOffset && firstChild() == null

/**
 * Steps back token by token past all three whitespace types; gives null at the start of the text.
 */
internal fun SyntaxNode.prevNonXmlWsToken(): SyntaxNode? {
  var prev: SyntaxNode? = prevToken()
  while (prev != null && prev.isXmlWhiteSpace()) {
    prev = prev.prevToken()
  }
  return prev
}

internal fun SyntaxNode.nextNonXmlWsToken(): SyntaxNode? {
  var next: SyntaxNode? = nextToken()
  while (next != null && next.isXmlWhiteSpace()) {
    next = next.nextToken()
  }
  return next
}



/**
 * Walks with next, so unlike nextNonXmlWsToken it may stop on a composite node.
 */
internal fun SyntaxNode.nextNonXmlWs(): SyntaxNode? {
  var next: SyntaxNode? = next()
  while (next != null && next.isXmlWhiteSpace()) {
    next = next.next()
  }
  return next
}


internal fun SyntaxNode.nextNonXmlWsSibling(): SyntaxNode? {
  var next: SyntaxNode? = nextSibling()
  while (next != null && next.isXmlWhiteSpace()) {
    next = next.nextSibling()
  }
  return next
}


/**
 * The TokenSet overload: it skips leaves whose IElementType is in the set. Leaves of any other
 * type class are never skipped.
 */
internal fun SyntaxNode.leftLeafExcept(except: TokenSet): SyntaxNode? =
  generateSequence(this, SyntaxNode::leafLeft).drop(1).firstOrNull {
    (it.type as? IElementType)?.let { except.contains(it) } != true
  }

/**
 * Skips only leaves whose IElementType equals type. As above, a leaf whose type is not an
 * IElementType ends the walk.
 */
internal fun SyntaxNode.leftLeafExcept(type: Any): SyntaxNode? =
  generateSequence(this, SyntaxNode::leafLeft).drop(1).firstOrNull {
    (it.type as? IElementType)?.let { elementType -> elementType == type } != true
  }

internal fun SyntaxNode.leftLeafExcept(type1: Any, type2: Any): SyntaxNode? =
  generateSequence(this, SyntaxNode::leafLeft).drop(1).firstOrNull {
    // Unlike the two overloads above, this one compares types directly, whatever their class.
    val type = it.type
    type != type1 && type != type2
  }

internal fun SyntaxNode.isXmlWhiteSpace(): Boolean =
  type == TokenType.WHITE_SPACE || type == XmlTokenType.XML_WHITE_SPACE ||
  type == XmlTokenType.XML_REAL_WHITE_SPACE


/**
 * Prefers the non-empty, childless leaf at the offset. Otherwise it takes the leaf at offset - 1,
 * the character left of the caret, as at the end of `<div` where the caret follows the name.
 */
internal fun SyntaxNode.getLeafUnderTheCaret(offset: Long): SyntaxNode? =
  leafByOffset(offset).let {
    if (it != null && it.startOffset != it.endOffset && it.children().count() == 0) it
    else leafByOffset(offset - 1)
  }

/**
 * The rightward twin of the two-type leftLeafExcept.
 */
internal fun SyntaxNode.rightLeafExcept(type1: Any, type2: Any): SyntaxNode? {
  return generateSequence(this) { leaf ->
    leaf.leafRight()
  }.drop(1).firstOrNull {
    val type = it.type
    type != type1 && type != type2
  }
}

internal fun getTag(point: SyntaxNode, root: SyntaxNode, offset: Long): SyntaxNode? {
  // The start node is chosen first: for '<' or '</', the leaf just before the caret; for
  // whitespace, the previous non-whitespace sibling; otherwise the point itself.
  val node = (if (point.type == XmlTokenType.XML_START_TAG_START || point.type == XmlTokenType.XML_END_TAG_START) root.leafByOffset(
    offset - 1) else (if (point.isXmlWhiteSpace()) point.prevSiblingSkipXmlWhitespaces() else point)) ?: return null
  // A node with an error, or a whitespace node, is replaced by the previous non-whitespace token.
  val element = (if (node.errorMessage == null && !node.isXmlWhiteSpace()) node else node.prevNonXmlWsToken()) ?: return null
  when (element.type) {
    // A '>' means the start tag is already closed, so there is no tag to complete.
    XmlTokenType.XML_TAG_END -> return null
    // A '/>' that starts just before the caret gives null.
    XmlTokenType.XML_EMPTY_ELEMENT_END -> if (point.startOffset == offset - 1) return null
    XmlTokenType.XML_START_TAG_START, XmlTokenType.XML_END_TAG_START -> return element.parent()
    else -> {
      if (element.isTagName()) {
        return element.parent()
      }
      else if (element.type == XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER ||
               element.type == XmlElementType.XML_ATTRIBUTE_VALUE
      ) {
        // From the closing quote the code climbs value, then attribute, then tag: with `<a x="1"`
        // and the caret at 8, the quote at [7, 8) leads to tag a.
        return element.parent()?.parent()?.parent()
      }
    }
  }
  return element
}

internal fun SyntaxNode.prevSiblingSkipXmlWhitespaces(): SyntaxNode? {
  var node: SyntaxNode? = prevSibling()
  while (node != null && node.isXmlWhiteSpace()) {
    node = node.prevSibling()
  }
  return node
}

internal fun isAtStartOf(node: SyntaxNode, offset: Long, nodeType: Any): Boolean {

  // Requires both: the node starts exactly at the offset and has the given type.
  return node.startOffset == offset && node.type == nodeType
}

internal fun SyntaxNode.canEndTagBeInsertedIntoLeaf(offset: Long): Boolean {
  // Composite or empty leaves and whitespace never block the end tag.
  if (!isToken()) return true
  if (isXmlWhiteSpace()) return true
  // The caret sits just before an attribute's closing quote, so it is inside the value.
  if (isAtStartOf(this, offset, XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER)) return false
  // A caret strictly inside a token is allowed only within a tag name. At the caret of `<di|v` at
  // the start of the document, the tag has no previous sibling, so the result is false.
  if (startOffset < offset && endOffset > offset) {
    if (!isTagName()) return false
    //In case of auto-closing tag, it's tag-name node
    //Check that the tag name directly follows a start tag opening
    val prevSibling = prevSiblingSkipXmlWhitespaces()
    if (prevSibling?.type != XmlTokenType.XML_START_TAG_START) return false
    val prevNode = parent()?.prevSibling()
    return prevNode?.type == XmlElementType.XML_TEXT || prevNode?.type == XmlTokenType.XML_TAG_END
  }
  return true
}
