package fleet.language.xml.formater

import boringFormatter.breaker.SpacerRulesSet
import boringFormatter.breaker.spacerRules

/** Basic XML Spacer Rules for BoringFormatter. */
internal object XmlSpacerRuleSet : () -> SpacerRulesSet {
    override fun invoke(): SpacerRulesSet {
        // Passed directly as the builder function, unlike the lambda in XmlLineBreakRuleSet.
        return spacerRules(XmlSpacerRules)
    }
}
