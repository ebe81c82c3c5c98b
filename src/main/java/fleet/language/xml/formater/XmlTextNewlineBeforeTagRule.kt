/*
 * Breaks before a tag that follows text only when the text ends in whitespace that contains a
 * newline, so a break already present in the source is kept.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.typeIs

internal class XmlTextNewlineBeforeTagRule(private val xmlTagType: IElementType) : (SyntaxNode, SyntaxNode) -> Boolean {
    override fun invoke(L: SyntaxNode, R: SyntaxNode): Boolean {
        if (!L.typeIs(XmlElementType.XML_TEXT) || !R.typeIs(xmlTagType)) {
            return false
        }
        if (!L.lastChild().typeIs(XmlTokenType.XML_REAL_WHITE_SPACE)) {
            return false
        }
        // With no last child the empty string contains no newline, so the rule returns false.
        val whiteSpaceText = L.lastChild()?.text ?: ""
        return whiteSpaceText.contains('\n')
    }
}
