/*
 * Each test feeds a text through host.run with an action name and string arguments, then checks
 * the printed result, either exactly or by looking for trimmed lines in it. All ranges are
 * half-open [start, end) character offsets into the given text, and where a test expects an exact
 * output it ends with a newline.
 */
package fleet.language.xml

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Each job run as the host runs it, through the registration `xmlLanguages`. */
class XmlLanguagesTest {
  /**
   * Each vararg is passed on as one element of the argument list.
   */
  private fun run(file: String, text: String, action: String, vararg args: String) = host.run(file, text, action, args.toList())

  /**
   * Trimming lets a line be found whatever the nesting indent of the tree dump.
   */
  private fun lines(output: String) = output.lines().map { it.trim() }

  @Test
  fun `parses XML and HTML into tags, attributes, text and errors`() {
    // A .xaml file is parsed as XML here. In `<a x="1">`, the attribute `x="1"` spans [3, 8); the
    // text "t &amp;" starts after the '>' at 8, so it spans [9, 16), and its entity spans [11,
    // 16). The b error is zero-width at 19, where `</a>` begins.
    val xml = lines(run("a.xaml", "<a x=\"1\">t &amp;<b></a>", "tree"))
    assertTrue("XML_ATTRIBUTE [3, 8)" in xml)
    assertTrue("XML_ATTRIBUTE_VALUE_TOKEN [6, 7) '1'" in xml)
    assertTrue("XML_TEXT [9, 16)" in xml)
    assertTrue("XML_ENTITY_REF [11, 16)" in xml)
    // The end tag closes the nearest open tag of its name, so <b> is left unclosed.
    assertTrue("ERROR_ELEMENT [19, 19) '' error: Element b is not closed" in xml)
    assertTrue("XML_NAME [21, 22) 'a'" in xml)

    // `</p>` closes `<P>` ignoring case, and br and img are void, so the only error is the stray
    // `</i>` at [22, 26).
    val html = lines(run("p.html", "<P><br><img src=x></p></i>", "tree"))
    assertEquals(1, html.count { it.startsWith("ERROR_ELEMENT") }, html.joinToString("\n"))
    assertTrue("ERROR_ELEMENT [22, 26) error: Unexpected end tag" in html)
    assertTrue("XML_TAG_NAME [20, 21) 'p'" in html)
  }

  @Test
  fun `highlights names, values, references, comments and doctype`() {
    val xml = lines(run("a.xml", "<svg:rect x=\"1\">&amp;<!-- TODO check --></svg:rect>", "highlight"))
    listOf(
      "[0, 1) '<' HTML.tag", "[1, 4) 'svg' metadata", "[4, 5) ':' punctuation",
      "[5, 9) 'rect' HTML.tagName hover=HyperLink", "[10, 11) 'x' HTML.attributeName hover=HyperLink",
      "[13, 14) '1' HTML.attributeValue", "[16, 21) '&amp;' HTML.entityReference", "[21, 25) '<!--' comment",
      "[26, 36) 'TODO check' comment.todo", "[40, 42) '</' HTML.tag",
    ).forEach { assertTrue(it in xml, it) }
    val html = lines(run("a.html", "<!DOCTYPE html><p>", "highlight"))
    // Both the DOCTYPE opener and its closing '>' are marked as metadata.
    assertTrue("[0, 9) '<!DOCTYPE' metadata" in html && "[14, 15) '>' metadata" in html)
  }

  @Test
  fun `outlines the document and its tags with their ids`() {
    // Each level of the outline is indented by two more spaces, and a tag with an id attribute
    // shows it as id=main.
    assertEquals(
      "root icon=fileTypes.html\n  html\n    div id=main\n      p\n    br\n",
      run("p.html", "<html><div id=\"main\"><p>a</p></div><br></html>", "outline"),
    )
  }

  @Test
  fun `folds multi-line tags and comments and guides multi-line tags`() {
    // The text is 52 characters long. A tag fold runs from just after the start name to the end of
    // the end tag: r spans [2, 52) and a spans [8, 23). The comment fold covers only the text
    // between `<!--` and `-->`. The one-line `<b>x</b>` gets neither a fold nor a guide.
    val text = "<r>\n  <a\n x=\"1\">\n  </a>\n  <b>x</b>\n  <!--\n  -->\n</r>"
    assertEquals(
      "fold [2, 52) '...'\nfold [8, 23) '...'\nfold [41, 44) '...'\nguide lines 1..8\nguide lines 2..4\n",
      run("f.xml", text, "folds"),
    )
  }

  @Test
  fun `selects a whole HTML tag name as a word and no word in whitespace`() {
    val text = "<div> <my-element>x</my-element></div>"
    // Offset 9 lies inside `my-element` [7, 17), and the whole hyphenated name is selected. Offset
    // 5 is the space between the tags, so no word is found.
    assertEquals("word [7, 17) 'my-element'\n", run("p.html", text, "word", "9"))
    assertEquals("none\n", run("p.html", text, "word", "5"))
    assertEquals("word [18, 19) 'x'\n", run("p.html", text, "word", "18"))
  }

  @Test
  fun `finds the completion range at the caret`() {
    val text = "<abc  x=\"val\">\n  <b></b>\n</abc>"
    fun complete(offset: Int) = run("c.xml", text, "complete", "$offset").trim()
    // `abc` spans [1, 4). Offset 5 is in the double space, which gives an empty NewAttribute
    // range. Offset 10 is inside `val` [9, 12). Offset 28 is inside the end name [27, 30). Offset
    // 26 lies within the `</` token at [25, 27), so the range there is empty.
    assertEquals("XmlCompletionRange(start=1, end=4, type=RenameStartTag)", complete(2))
    assertEquals("XmlCompletionRange(start=5, end=5, type=NewAttribute)", complete(5))
    assertEquals("XmlCompletionRange(start=9, end=12, type=AttributeValue)", complete(10))
    assertEquals("XmlCompletionRange(start=15, end=15, type=InTagBody)", complete(15))
    assertEquals("XmlCompletionRange(start=27, end=30, type=RenameEndTag)", complete(28))
    assertEquals("XmlCompletionRange(start=26, end=26, type=RenameEndTag)", complete(26))
    assertEquals("none", complete(0))
  }

  @Test
  fun `closes a tag when its start tag is typed to the end`() {
    // A void br in HTML is not closed. In `<div><div</div>`, the existing end tag balances only
    // the outer div, so the inner one is closed. In `<div</div>` the tag is already balanced, so
    // nothing is added. With ">b" typed, the end tag lands after the b.
    assertEquals("<div></div>\n", run("t.xml", "<div", "type", "4", ">"))
    assertEquals("<br>\n", run("t.html", "<br", "type", "3", ">"))
    assertEquals("<div><div></div></div>\n", run("t.xml", "<div><div</div>", "type", "9", ">"))
    assertEquals("<div></div>\n", run("t.xml", "<div</div>", "type", "4", ">"))
    assertEquals("<a x=\"1\">b</a>\n", run("t.xml", "<a x=\"1\"", "type", "8", ">b"))
  }

  @Test
  fun `renames the other tag name with the edited one and undoes both in one step`() {
    // The arguments are start, end and replacement text. The second output line is the text after
    // one undo. Renaming [1, 4) to span renames the end name too. Inserting at 10 in `div` [8, 11)
    // is mirrored at 1 + (10 - 8) = 3. The text edit at [5, 6) and the mismatched names in
    // `<div>x</span>` are not mirrored.
    assertEquals("<span>x</span>\n<div>x</div>\n", run("e.xml", "<div>x</div>", "edit", "1", "4", "span"))
    assertEquals("<divv>x</divv>\n<div>x</div>\n", run("e.xml", "<div>x</div>", "edit", "10", "10", "v"))
    assertEquals("<div>yy</div>\n<div>x</div>\n", run("e.xml", "<div>x</div>", "edit", "5", "6", "yy"))
    assertEquals("<p>x</span>\n<div>x</span>\n", run("e.xml", "<div>x</span>", "edit", "1", "4", "p"))
  }

  @Test
  fun `toggles a block comment and escapes the inner delimiters`() {
    // Commenting text that already holds a comment escapes its `<!--` and `-->` as entities.
    // Toggling again with the caret at 5 restores the original.
    assertEquals("<!--<a>x</a>-->\n", run("m.xml", "<a>x</a>", "comment", "0", "8"))
    val commented = run("m.xml", "<a><!--c--></a>", "comment", "0", "15").trim()
    assertEquals("<!--<a>&lt;!&ndash;c&ndash;&gt;</a>-->", commented)
    assertEquals("<a><!--c--></a>\n", run("m.xml", commented, "comment", "5", "5"))
  }

  @Test
  fun `formats XML, keeps preserved space and re-indents script and style`() {
    // Children are indented by four spaces, and the spaces around '=' and before '>' are removed.
    // Content under xml:space="preserve" is kept as written, while style and script bodies are
    // re-indented under their tag.
    assertEquals("<a>\n    <b x=\"1\">t</b>\n    <c/>\n</a>\n", run("f.xml", "<a><b x = \"1\" >t</b><c/></a>", "format"))
    assertEquals(
      "<a>\n    <p xml:space=\"preserve\"> x\n  <q/> </p>\n</a>\n",
      run("f.xml", "<a><p xml:space=\"preserve\"> x\n  <q/> </p></a>", "format"),
    )
    assertEquals(
      "<body>\n    <style>\n        p {}\n        a {}\n    </style>\n    <script>\n        f();\n    </script>\n</body>\n",
      run("f.html", "<body><style>\n      p {}\n  a {}\n</style><script>\n f();\n</script></body>", "format"),
    )
  }
}
