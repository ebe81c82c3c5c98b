package fleet.language.xml.formater

import boringFormatter.breaker.CustomReplacerRulesSet
import boringFormatter.breaker.customReplacerRules

/** XML replacer rules to extend basic XML BoringFormatter implementation */
internal object XmlCustomInserterRulesSet : () -> CustomReplacerRulesSet {
    override fun invoke(): CustomReplacerRulesSet {
        // Unlike HtmlCustomInserterRulesSet, this set carries no JS or CSS injection rules.
        return customReplacerRules(XmlCustomRules)
    }
}
