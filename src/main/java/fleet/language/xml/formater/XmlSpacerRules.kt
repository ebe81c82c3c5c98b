package fleet.language.xml.formater

import boringFormatter.breaker.SpacerRulesBuilder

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
