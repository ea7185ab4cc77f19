package windowinsets

/**
 * Several inset types read as one: each side is the largest of the types' sides, and it is
 * visible when any of them is.
 */
class UnionType(private vararg val types: InsetsProvider.Type) : InsetsProvider.Type {
    override fun insets(): InsetsState = InsetsState(
        types.maxOfOrNull { it.insets().left() } ?: 0,
        types.maxOfOrNull { it.insets().top() } ?: 0,
        types.maxOfOrNull { it.insets().right() } ?: 0,
        types.maxOfOrNull { it.insets().bottom() } ?: 0,
    )

    override fun isVisible(): Boolean = types.any { it.isVisible() }
}
