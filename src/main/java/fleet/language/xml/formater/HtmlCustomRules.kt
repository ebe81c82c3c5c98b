package fleet.language.xml.formater

import boringFormatter.breaker.CustomReplacerRulesBuilder

internal object HtmlCustomRules : (CustomReplacerRulesBuilder) -> Unit {
    override fun invoke(builder: CustomReplacerRulesBuilder) {
        // HTML keeps the XML space-preserve rule, then adds JS and CSS injection rules.
        builder.xmlSpacePreserveReplacerRule()

        builder.rule("html:js-injection", HtmlJsInjectionRule)
        builder.rule("html:css-injection", HtmlCssInjectionRule)
    }
}
