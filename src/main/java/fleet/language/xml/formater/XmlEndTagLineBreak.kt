/*
 * Decides whether a line break goes before an end tag's `</`. It never breaks after text and
 * always breaks after a nested tag; otherwise it breaks only when the tag's content already starts
 * on a new line after its `>`.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.containsNewLine
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.leafRight

internal class XmlEndTagLineBreak(private val xmlTagType: IElementType) : (SyntaxNode, SyntaxNode) -> Boolean {
    override fun invoke(L: SyntaxNode, R: SyntaxNode): Boolean {
        if (R.type != XmlTokenType.XML_END_TAG_START || L.type == XmlElementType.XML_TEXT) {
            return false
        }

        if (L.type == xmlTagType) {
            return true
        }

        val parentR = R.parent() ?: return false
        if (!parentR.containsNewLine()) {
            return false
        }

        // The whitespace leaf right after the start tag's `>` decides: `<a>\n x</a>` breaks, `<a>
        // x</a>` does not.
        val r = parentR.findFirstChild(XmlTokenType.XML_TAG_END)?.leafRight()
            ?: return false
        return r.text.contains("\n")
    }
}
