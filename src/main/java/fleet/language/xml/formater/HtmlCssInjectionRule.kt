/*
 * Sets up the HTML style replacer rule: it starts after a `style` start tag's `>`, ends before its
 * end tag, and re-indents the text between them with the shared calculator.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.CustomReplacerRulesBuilder.RuleBuilder

internal object HtmlCssInjectionRule : (RuleBuilder) -> Unit {
    override fun invoke(builder: RuleBuilder) {
        builder.apply {
            startsAfter(HtmlCssStartsAfter)
            endsAfter(HtmlCssEndsAfter)
            calculator(HtmlCssCalculator)
        }
    }
}

internal val HtmlCssStartsAfter = HtmlInjectionStartsAfter("style")

internal val HtmlCssEndsAfter = HtmlInjectionEndsAfter("style")

internal val HtmlCssCalculator = HtmlInjectionCalculator
