/*
 * Supplies the document root's presentation: no id, the label "root", an HTML file-type icon, and
 * children allowed. The HTML and XML accessors both return this one shared singleton.
 */
package fleet.language.xml

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.compose.theme.ThemeKey
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.PresentableNodeAspect

private object XmlDocument : PresentableNodeAspect {
  override fun id(node: SyntaxNode): Nothing? = null
  override fun presentation(node: SyntaxNode): String = "root"
  override fun canContainsPresentableChildren(node: SyntaxNode): Boolean = true
  override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.FileTypes.html
}

internal fun htmlDocumentPresentableAspect(): PresentableNodeAspect = XmlDocument

internal fun xmlDocumentPresentableAspect(): PresentableNodeAspect = XmlDocument
