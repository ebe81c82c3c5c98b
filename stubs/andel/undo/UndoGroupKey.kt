// Stand-in for the host editor's API: undo groups.
package andel.undo

interface UndoGroupKey {
  fun toAttributes(): UndoGroupAttributes
}

class UndoGroupAttributes private constructor(private val values: Map<String, Any>) {
  operator fun get(key: String): Any? = values[key]

  companion object {
    /** A change whose group says this merges into the change before it on undo. */
    const val mergeAlways = "mergeAlways"

    fun with(key: String, value: Any): UndoGroupAttributes = UndoGroupAttributes(mapOf(key to value))
  }
}
