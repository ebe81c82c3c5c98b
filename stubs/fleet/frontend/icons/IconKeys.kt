// Stand-in for the host editor's API: icon keys.
package fleet.frontend.icons

import fleet.compose.theme.ThemeKey

object IconKeys {
  object FileTypes {
    val html = ThemeKey<String>("fileTypes.html")
  }
}
