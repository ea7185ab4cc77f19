package com.bratelio.sticker.moudle.main.mine

import app.analytics2.Analytics
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import footer.Footer
import pager.PageState

class MinePackFooterItem(
    private val index: Int,
    private val pageCount: PageState
){
    @Composable
    fun LazyItemScope.FooterContent(){
        // The show event is logged only while this item's page is the current page, once each
        // time that page becomes current.
        if (index == pageCount.currentIndex()) {
            LaunchedEffect(index) {
                Analytics.logEvent("Footer", mapOf("portal" to "MinePack"), "GP", "Show")
            }
        }
        Footer("MinePack")
    }
}
