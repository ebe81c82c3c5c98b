// Stand-in for the host editor's API: the language-independent token types.
package fleet.com.intellij.psi;

import fleet.com.intellij.psi.tree.IElementType;

public interface TokenType {
  IElementType WHITE_SPACE = new IElementType("WHITE_SPACE", null, true);
  IElementType BAD_CHARACTER = new IElementType("BAD_CHARACTER", null, true);
  IElementType ERROR_ELEMENT = new IElementType("ERROR_ELEMENT", null, true);
}
