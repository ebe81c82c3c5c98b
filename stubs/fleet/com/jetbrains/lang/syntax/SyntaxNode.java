// Stand-in for the host editor's API: a node of the syntax tree.
package fleet.com.jetbrains.lang.syntax;

public interface SyntaxNode {
  Object getType();

  CharSequence getText();

  long getStartOffset();

  long getEndOffset();

  /** Null unless this node is an error element. */
  String getErrorMessage();

  SyntaxNode parent();

  SyntaxNode firstChild();

  SyntaxNode lastChild();

  SyntaxNode nextSibling();

  SyntaxNode prevSibling();
}
