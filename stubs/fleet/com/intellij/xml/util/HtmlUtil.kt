// Stand-in for the host editor's API: HTML element facts.
package fleet.com.intellij.xml.util

object HtmlUtil {
  private val voidElements = setOf(
    "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"
  )

  /** HTML void elements, which take no end tag. */
  fun isSingleHtmlTag(name: String, caseSensitive: Boolean): Boolean =
    (if (caseSensitive) name else name.lowercase()) in voidElements
}
