/*
 * Attaches the `>` then `</` predicate to a line-break rule builder, registered as
 * xml:tag-end-before-end-tag.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.LineBreakRulesBuilder.RuleBuilder

/** Ensure line break between `>…</` XML tag */
internal object XmlTagEndBeforeEndTagRule : (RuleBuilder) -> Unit {
    override fun invoke(builder: RuleBuilder) {
        builder.run {
            on(XmlTagEndBeforeEndTagLineBreak)
        }
    }
}
