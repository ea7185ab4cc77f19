package com.calrolin.uikit.widget.loading

/** The look of LoadingWithTitleFragment: the white card or the black one (no dim behind). */
enum class LoadingWithTitleStyle {
    STYLE_WHILE,
    STYLE_BLACK
}
