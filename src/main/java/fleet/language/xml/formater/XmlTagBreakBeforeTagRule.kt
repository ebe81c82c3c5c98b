/*
 * Line-break predicate that puts a tag on its own line when its parent is a tag or when it has no
 * parent.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.TokenType
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.isSelfClosedTag
import fleet.language.xml.typeIs

/** Line break before a tag that is top-level or nested directly in another tag */
internal class XmlTagBreakBeforeTagRule(private val xmlTagType: IElementType) : (SyntaxNode, SyntaxNode) -> Boolean {
    override fun invoke(L: SyntaxNode, R: SyntaxNode): Boolean {
        // The checks run in order and refuse a break after an error element, or after text when
        // the tag is self-closed, so `text<br/>` stays inline.
        val parentR = R.parent()
        // A null parent passes this check, so a top-level tag can still break.
        if (parentR != null && !parentR.typeIs(xmlTagType)) {
            return false
        } else if (!R.typeIs(xmlTagType)) {
            return false
        } else if (L.typeIs(TokenType.ERROR_ELEMENT)) {
            return false
        } else if (L.typeIs(XmlElementType.XML_TEXT) && R.isSelfClosedTag()) {
            return false
        }
        return true
    }
}
