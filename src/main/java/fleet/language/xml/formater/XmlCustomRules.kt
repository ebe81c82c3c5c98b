package fleet.language.xml.formater

import boringFormatter.breaker.CustomReplacerRulesBuilder

internal object XmlCustomRules : (CustomReplacerRulesBuilder) -> Unit {
    override fun invoke(builder: CustomReplacerRulesBuilder) {
        // Plain XML adds only the space-preserve rule; HTML adds injections too.
        builder.xmlSpacePreserveReplacerRule()
    }
}

/** Keeps a tag with `xml:space="preserve"` as written, from after its `<` through its last token. */
internal fun CustomReplacerRulesBuilder.xmlSpacePreserveReplacerRule() {
    rule("xml:space-preserve") {
        startsAfter(XmlSpacePreserveStartRule)
        endsAfter { it.enterNode.nextSibling() == null && isPreserveSpaceTag(it.enterNode.parent()) }
    }
}
