package fleet.language.xml

import noria.model.components.editor.EditorSchemeGenerator
import noria.model.components.editor.TextAttributesKey

/**
 * Renaming any createKey id string changes the key that scheme entries must match.
 */
class HtmlEditorSchemeGenerator : EditorSchemeGenerator(htmlId.name) {
    internal val AttributeName: TextAttributesKey = createKey("attributeName", 20)
    internal val AttributeValue: TextAttributesKey = createKey("attributeValue", 5)
    internal val EntityReference: TextAttributesKey = createKey("entityReference", 20)
    val Tag: TextAttributesKey = createKey("tag", 20)
    val TagName: TextAttributesKey = createKey("tagName", 20)
    val CustomTagName: TextAttributesKey = createKey("tagName.custom", 30)
}
