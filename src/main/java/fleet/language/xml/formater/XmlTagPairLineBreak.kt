/*
 * Breaks between two adjacent XML_TAG elements only when neither is self-closed, so
 * `<a></a><b></b>` splits while `<br/><br/>` stays together.
 */
package fleet.language.xml.formater

import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.isSelfClosedTag
import fleet.language.xml.typeIs

internal object XmlTagPairLineBreak : (SyntaxNode, SyntaxNode) -> Boolean {
    override fun invoke(L: SyntaxNode, R: SyntaxNode): Boolean {
        return L.typeIs(XmlElementType.XML_TAG)
            && !L.isSelfClosedTag()
            && R.typeIs(XmlElementType.XML_TAG)
            && !R.isSelfClosedTag()
    }
}
