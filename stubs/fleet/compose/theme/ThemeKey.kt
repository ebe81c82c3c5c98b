// Stand-in for the host editor's API: a key into the editor theme.
package fleet.compose.theme

data class ThemeKey<T>(val id: String)
