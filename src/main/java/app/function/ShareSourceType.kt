package app.function

import app.menu.CollectAction
import app.menu.CopyCodeAction
import app.menu.CopyLinkAction
import app.menu.DownloadAction
import app.menu.EditAction
import app.menu.PrivateLinkAction
import app.menu.ReportAction
import app.menu.SaveToPackAction
import app.share2.ActionItem

/**
 * The function row of the send/share sheet: which actions a screen offers there.
 */
object ShareSourceType {

    enum class ShareFunction {
        /** No function row. */
        NONE,

        /** Sticker detail: download, bookmark, edit, copy link, copy id, save to pack. */
        SD_FUNCTION,

        /** Pack detail: copy link, copy id, private link, report. */
        PD_FUNCTION
    }

    /**
     * The actions of [function] in sheet order, each running its callback; actions whose key is in
     * [excludedKeys] are left out.
     */
    @JvmStatic
    fun buildFunctionItems(
        function: ShareFunction,
        excludedKeys: Set<String>,
        onDownloadClick: (() -> Unit)?,
        onBookmarkClick: (() -> Unit)?,
        onEditClick: (() -> Unit)?,
        onCopyLinkClick: (() -> Unit)?,
        onCopyIdClick: (() -> Unit)?,
        onSaveToPackClick: (() -> Unit)?,
        onReportClick: (() -> Unit)?,
        onPrivateLinkClick: (() -> Unit)?,
    ): List<ActionItem> {
        val items = when (function) {
            ShareFunction.NONE -> emptyList()
            ShareFunction.SD_FUNCTION -> listOf(
                DownloadAction().apply { setAction(onDownloadClick) },
                CollectAction().apply { setAction(onBookmarkClick) },
                EditAction().apply { setAction(onEditClick) },
                CopyLinkAction().apply { setAction(onCopyLinkClick) },
                CopyCodeAction().apply { setAction(onCopyIdClick) },
                SaveToPackAction().apply { setAction(onSaveToPackClick) },
            )
            ShareFunction.PD_FUNCTION -> listOf(
                CopyLinkAction().apply { setAction(onCopyLinkClick) },
                CopyCodeAction().apply { setAction(onCopyIdClick) },
                PrivateLinkAction().apply { setAction(onPrivateLinkClick) },
                ReportAction().apply { setAction(onReportClick) },
            )
        }
        return items.filter { it.key !in excludedKeys }
    }
}
