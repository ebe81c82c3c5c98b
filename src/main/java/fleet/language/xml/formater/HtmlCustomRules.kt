/*
 * Registers the HTML replacer rules: the xml:space preserve rule, then script and style injection
 * rules. Each injection rule pairs a start predicate that fires on the start tag's `>` with an end
 * predicate that fires on the node just before `</`. Both predicates match the enclosing HTML
 * tag's name without regard to case. A calculator then re-indents the text between the two points.
 */
package fleet.language.xml.formater

import boringFormatter.breaker.CustomReplacerRulesBuilder
import boringFormatter.breaker.ReplacerRuleArguments
import fleet.com.intellij.psi.xml.XmlElementType
import fleet.com.intellij.psi.xml.XmlTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.language.xml.typeIs
import fleet.language.xml.xmlTagName

internal object HtmlCustomRules : (CustomReplacerRulesBuilder) -> Unit {
    override fun invoke(builder: CustomReplacerRulesBuilder) {
        builder.xmlSpacePreserveReplacerRule()

        builder.rule("html:js-injection", HtmlJsInjectionRule)
        builder.rule("html:css-injection", HtmlCssInjectionRule)
    }
}

internal val HtmlJsInjectionRule: (CustomReplacerRulesBuilder.RuleBuilder) -> Unit = {
    it.startsAfter(HtmlInjectionStartsAfter("script"))
    it.endsAfter(HtmlInjectionEndsAfter("script"))
    it.calculator(HtmlInjectionCalculator)
}

private fun SyntaxNode.isInHtmlTag(tagName: String): Boolean =
    parent().typeIs(XmlElementType.HTML_TAG) && parent()?.xmlTagName().equals(tagName, ignoreCase = true)

/** Starts after the `>` of a [tagName] start tag. */
internal class HtmlInjectionStartsAfter(private val tagName: String) : (ReplacerRuleArguments) -> Boolean {
    override fun invoke(arguments: ReplacerRuleArguments): Boolean {
        val node = arguments.enterNode
        // A tag has a `>` in its start tag and another in its end tag, so comparing with the first
        // one picks the start tag's `>`.
        return node.isInHtmlTag(tagName) && node == node.parent()?.findFirstChild(XmlTokenType.XML_TAG_END)
    }
}

/** Ends at the content right before the end tag of a [tagName] tag. */
internal class HtmlInjectionEndsAfter(private val tagName: String) : (ReplacerRuleArguments) -> Boolean {
    override fun invoke(arguments: ReplacerRuleArguments): Boolean {
        val node = arguments.enterNode
        return node.isInHtmlTag(tagName) && node.nextSibling().typeIs(XmlTokenType.XML_END_TAG_START)
    }
}

/** Puts each line of the content one level under the tag's [indent], and the end tag on a line of its own. */
internal object HtmlInjectionCalculator : (String, String) -> String {
    override fun invoke(text: String, indent: String): String {
        val lines = text.lines()
        // Content on a single line is returned unchanged, so `<style>a{}</style>` stays on one
        // line.
        if (lines.size == 1) return text
        return lines.mapIndexed { i, line ->
            when {
                // Example with indent "  " and text "\n  a {\n  }\n": the lines "", "a {", "}", ""
                // become "", "      a {", "      }", "  ", which leaves the end tag on its own
                // line at the tag's indent.
                i == lines.lastIndex && line.isBlank() -> indent
                // The first line directly follows `>`, so it is only trimmed; blank lines in the
                // middle are emptied, not indented.
                i == 0 || line.isBlank() -> line.trim()
                else -> "$indent    ${line.trim()}"
            }
        }.joinToString("\n")
    }
}
