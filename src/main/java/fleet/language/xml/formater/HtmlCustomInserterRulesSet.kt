package fleet.language.xml.formater

import boringFormatter.breaker.CustomReplacerRulesSet
import boringFormatter.breaker.customReplacerRules

/** HTML replacer rules to extend basic XML BoringFormatter implementation */
internal object HtmlCustomInserterRulesSet : () -> CustomReplacerRulesSet {
    override fun invoke(): CustomReplacerRulesSet {
        // Same shape as XmlCustomInserterRulesSet; only the rules object differs.
        return customReplacerRules(HtmlCustomRules)
    }
}
