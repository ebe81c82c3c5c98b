/*
 * Undo group key whose attributes always set mergeAlways to true; it holds no state of its own.
 */
package fleet.language.xml

import andel.undo.UndoGroupAttributes
import andel.undo.UndoGroupKey

internal object LinkedEditGroupKey : UndoGroupKey {
  override fun toAttributes(): UndoGroupAttributes {
    return UndoGroupAttributes.with(UndoGroupAttributes.mergeAlways, true)
  }
}
