package fleet.language.xml

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.PresentableNodeAspect

/**
 * Presents a tag by its name, with its id attribute as the id, and it may hold presentable children.
 */
internal object XmlTagDeclaration : PresentableNodeAspect {
  override fun id(node: SyntaxNode): String? = node.xmlTagAttributeValue("id")
  override fun presentation(node: SyntaxNode): String = node.xmlTagName() ?: ""
  override fun canContainsPresentableChildren(node: SyntaxNode): Boolean = true
}

internal fun htmlTagPresentableAspect(): PresentableNodeAspect = XmlTagDeclaration

internal fun xmlTagPresentableAspect(): PresentableNodeAspect = XmlTagDeclaration
