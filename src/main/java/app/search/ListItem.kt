/*
 * Sealed set of list rows: subtitle text, spacer height, or title.
 */
package app.search

sealed class ListItem {
    class SubtitleItem(val subtitle: String) : ListItem()
    class SpacerItem(val height: Int) : ListItem()
    class TitleItem(val title: String) : ListItem()


}
