// Stand-in for the host editor's API: how a language comments code.
package fleet.frontend.lang.commenter

interface IndentedCommenter<T> {
  val lineCommentPrefix: String?
  val blockCommentPrefix: String
  val blockCommentSuffix: String
  val commentedBlockCommentPrefix: String
  val commentedBlockCommentSuffix: String
  val lineCommentTokenType: T?
  val blockCommentTokenType: T?
  fun forceIndentedLineComment(): Boolean
  val skipNodeTypeVerification: Boolean
}
