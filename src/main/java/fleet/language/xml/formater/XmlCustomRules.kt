package fleet.language.xml.formater

import boringFormatter.breaker.CustomReplacerRulesBuilder

internal object XmlCustomRules : (CustomReplacerRulesBuilder) -> Unit {
    override fun invoke(builder: CustomReplacerRulesBuilder) {
        // Plain XML adds only the space-preserve rule; HTML adds injections too.
        builder.xmlSpacePreserveReplacerRule()
    }
}
