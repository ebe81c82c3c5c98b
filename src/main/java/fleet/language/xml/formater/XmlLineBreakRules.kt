package fleet.language.xml.formater

import boringFormatter.breaker.LineBreakRulesBuilder
import fleet.com.intellij.psi.xml.XmlElementType

internal object XmlLineBreakRules : (LineBreakRulesBuilder) -> Unit {
    override fun invoke(builder: LineBreakRulesBuilder) {
        // Shared rules take the tag type as a parameter; XML passes XML_TAG.
        builder.xmlLineBreakerRules(XmlElementType.XML_TAG)
    }
}
