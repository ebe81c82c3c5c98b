// Stand-in for the host editor's API: the HTML parser definition.
package fleet.com.intellij.lang.html

import fleet.com.intellij.lang.xml.XMLParserDefinition

class HTMLParserDefinition : XMLParserDefinition(html = true)
