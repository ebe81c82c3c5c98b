/*
 * Builds the XML line-break rules by passing the XML tag element type to the shared rule list, so
 * another language can reuse the same predicates with its own tag type.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.LineBreakRulesBuilder
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.xml.XmlElementType

internal object XmlLineBreakRules : (LineBreakRulesBuilder) -> Unit {
    override fun invoke(builder: LineBreakRulesBuilder) {
        builder.xmlLineBreakerRules(XmlElementType.XML_TAG)
    }
}

/** The line-break rules that XML and HTML share; [tagType] is the tag element of the language. */
internal fun LineBreakRulesBuilder.xmlLineBreakerRules(tagType: IElementType) {
    rule("xml:tag-pair", XmlTagPairRule)
    rule("xml:tag-end-before-end-tag", XmlTagEndBeforeEndTagRule)
    // Only the last three rules depend on tagType; the first two check fixed token or XML_TAG
    // types.
    rule("xml:end-tag") { on(XmlEndTagLineBreak(tagType)) }
    rule("xml:tag-before-tag") { on(XmlTagBreakBeforeTagRule(tagType)) }
    rule("xml:text-newline-before-tag") { on(XmlTextNewlineBeforeTagRule(tagType)) }
}
