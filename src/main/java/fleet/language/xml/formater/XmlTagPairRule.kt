package fleet.language.xml.formater

import boringFormatter.breaker.LineBreakRulesBuilder.RuleBuilder

/** Ensure line break between two XML tags */
internal object XmlTagPairRule : (RuleBuilder) -> Unit {
    override fun invoke(builder: RuleBuilder) {
        builder.run {
            // Applies XmlTagPairLineBreak, so self-closed tags are exempt from this break.
            on(XmlTagPairLineBreak)
        }
    }
}
