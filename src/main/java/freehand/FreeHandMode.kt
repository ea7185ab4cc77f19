package freehand

/** What a finger on the free-hand crop view does: nothing yet, draw a lasso, or rub out (eraser). */
enum class FreeHandMode {
    NONE,
    LASSO,
    ERASER
}
