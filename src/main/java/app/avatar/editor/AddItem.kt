package app.avatar.editor

/** The "add / none" cell at the head of the editor's component and colour lists. */
object AddItem
