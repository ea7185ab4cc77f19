package app.ui.packitems

/**
 * The pack list styles that have their own row view (see PackItemUtils.isSpecialViewType);
 * any other style uses the default row layout.
 */
object ItemViewFactories {
    @JvmStatic
    fun forStyle(uiStyle: Int): ItemViewFactory? = when (uiStyle) {
        107 -> BigThumbPackItemView()
        108 -> FivePackItemView()
        else -> null
    }
}
