/*
 * Declares the HTML editor scheme's text attribute keys, each made by createKey from a name and a
 * number; the tag and tag name keys are public, while the attribute and entity keys stay
 * module-internal.
 */
package fleet.language.xml

import noria.model.components.editor.EditorSchemeGenerator
import noria.model.components.editor.TextAttributesKey

class HtmlEditorSchemeGenerator : EditorSchemeGenerator(HtmlId.name) {
    internal val attributeName: TextAttributesKey = createKey("attributeName", 20)
    internal val attributeValue: TextAttributesKey = createKey("attributeValue", 5)
    internal val entityReference: TextAttributesKey = createKey("entityReference", 20)
    val tag: TextAttributesKey = createKey("tag", 20)
    val tagName: TextAttributesKey = createKey("tagName", 20)
    val customTagName: TextAttributesKey = createKey("tagName.custom", 30)
}
