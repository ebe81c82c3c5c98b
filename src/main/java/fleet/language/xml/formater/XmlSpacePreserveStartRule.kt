package fleet.language.xml.formater

import boringFormatter.breaker.ReplacerRuleArguments
import fleet.com.intellij.psi.xml.XmlTokenType

internal object XmlSpacePreserveStartRule : (ReplacerRuleArguments) -> Boolean {
    override fun invoke(arguments: ReplacerRuleArguments): Boolean {
        // Fires on a tag's `<` token when its parent tag preserves space.
        val node = arguments.enterNode
        return node.type == XmlTokenType.XML_START_TAG_START
            && isPreserveSpaceTag(node.parent())
    }
}
