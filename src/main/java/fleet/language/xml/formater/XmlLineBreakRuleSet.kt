package fleet.language.xml.formater

import boringFormatter.breaker.LineBreakRulesSet
import boringFormatter.breaker.lineBreakRules

/** XML line break rules for boring formater */
internal object XmlLineBreakRuleSet : () -> LineBreakRulesSet {
    override fun invoke(): LineBreakRulesSet {
        // The lambda receiver is the LineBreakRulesBuilder, passed on to XmlLineBreakRules.
        return lineBreakRules { XmlLineBreakRules(this) }
    }
}
