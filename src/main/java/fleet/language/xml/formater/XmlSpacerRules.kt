package fleet.language.xml.formater

import boringFormatter.breaker.SpacerRulesBuilder
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType

/**
 * Basic XML Spacer Rules for BoringFormatter.
 *
 * To change line break rules see [XmlLineBreakRules] exploring [LineBreakRulesBuilder]
 * To change inserter rules see [XmlCustomInserterRulesSet] exploring [CustomReplacerRulesBuilder]
 */
internal object XmlSpacerRules : (SpacerRulesBuilder) -> Unit {
    override fun invoke(builder: SpacerRulesBuilder) {
        // Delegates wholly to the shared xmlSpacerRules; XML-specific spacing rules would go here.
        builder.xmlSpacerRules()
    }
}

/** No space after `<` and `</`, none around `=`, none before `>` and `/>`, one before an attribute. */
internal fun SpacerRulesBuilder.xmlSpacerRules() {
    after(XmlTokenType.XML_START_TAG_START, 0)
    after(XmlTokenType.XML_END_TAG_START, 0)
    before(XmlTokenType.XML_EQ, 0)
    after(XmlTokenType.XML_EQ, 0)
    before(XmlTokenType.XML_TAG_END, 0)
    before(XmlTokenType.XML_EMPTY_ELEMENT_END, 0)
    before(XmlElementType.XML_ATTRIBUTE, 1)
}
