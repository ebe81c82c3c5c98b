/*
 * Start predicate for the xml:space preserve rule: it fires on a tag's `<` token when that tag's
 * xml:space attribute is exactly "preserve". The matching end predicate also uses
 * isPreserveSpaceTag.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.ReplacerRuleArguments
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.language.xml.xmlTagAttributeValue

internal object XmlSpacePreserveStartRule : (ReplacerRuleArguments) -> Boolean {
    override fun invoke(arguments: ReplacerRuleArguments): Boolean {
        val node = arguments.enterNode
        return node.type == XmlTokenType.XML_START_TAG_START
            && isPreserveSpaceTag(node.parent())
    }
}

internal fun isPreserveSpaceTag(tag: SyntaxNode?): Boolean = tag?.xmlTagAttributeValue("xml:space") == "preserve"
