/*
 * True only when `>` is directly followed by `</`, as in the empty pair `<a></a>`.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal object XmlTagEndBeforeEndTagLineBreak : (SyntaxNode, SyntaxNode) -> Boolean {
    override fun invoke(L: SyntaxNode, R: SyntaxNode): Boolean {
        return L.typeIs(XmlTokenType.XML_TAG_END) && R.typeIs(XmlTokenType.XML_END_TAG_START)
    }
}
