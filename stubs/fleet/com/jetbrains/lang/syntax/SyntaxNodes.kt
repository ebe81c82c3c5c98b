// Stand-in for the host editor's API: navigation over the syntax tree.
package fleet.com.jetbrains.lang.syntax

fun SyntaxNode.children(): Sequence<SyntaxNode> = generateSequence(firstChild(), SyntaxNode::nextSibling)

fun SyntaxNode.siblings(forward: Boolean, withSelf: Boolean): Sequence<SyntaxNode> =
  generateSequence(this) { if (forward) it.nextSibling() else it.prevSibling() }.drop(if (withSelf) 0 else 1)

fun SyntaxNode.firstLeaf(): SyntaxNode? = generateSequence(firstChild(), SyntaxNode::firstChild).lastOrNull()

fun SyntaxNode.lastLeaf(): SyntaxNode = generateSequence(this, SyntaxNode::lastChild).last()

/** Pre-order successor: the first child, else the next sibling, else an ancestor's next sibling. */
fun SyntaxNode.next(): SyntaxNode? =
  firstChild() ?: generateSequence(this, SyntaxNode::parent).firstNotNullOfOrNull { it.nextSibling() }

fun SyntaxNode.leafRight(): SyntaxNode? =
  generateSequence(this, SyntaxNode::parent).firstNotNullOfOrNull { it.nextSibling() }
    ?.let { generateSequence(it, SyntaxNode::firstChild).last() }

fun SyntaxNode.leafLeft(): SyntaxNode? =
  generateSequence(this, SyntaxNode::parent).firstNotNullOfOrNull { it.prevSibling() }?.lastLeaf()

/** The childless node with start <= offset < end, null past the text. */
fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? {
  if (offset < startOffset || offset >= endOffset) return null
  val child = children().firstOrNull { offset >= it.startOffset && offset < it.endOffset } ?: return this.takeIf { firstChild() == null }
  return child.leafByOffset(offset)
}

fun SyntaxNode.findFirstChild(type: Any): SyntaxNode? = children().firstOrNull { it.type == type }

fun SyntaxNode.findFirstChild(predicate: (SyntaxNode) -> Boolean): SyntaxNode? = children().firstOrNull(predicate)

fun SyntaxNode.findLastChild(type: Any): SyntaxNode? = children().lastOrNull { it.type == type }
