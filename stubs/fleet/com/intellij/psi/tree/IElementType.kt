// Stand-in for the host editor's API: element and token types.
package fleet.com.intellij.psi.tree

open class IElementType(val debugName: String, val language: Any?, register: Boolean) {
  override fun toString(): String = debugName
}

class TokenSet(vararg val types: IElementType) {
  operator fun contains(type: IElementType?): Boolean = type in types
}
