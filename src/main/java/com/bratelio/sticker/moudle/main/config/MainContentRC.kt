/*
 * Holds navigation and hover entries read through Moshi, plus style names with fallbacks and an
 * optional FloatConfig. Derived properties filter the raw lists against icon tables in
 * ContentRcConfig and build a new list on every access. A hover state captured once per instance
 * gates any hover named "AD".
 */
package com.bratelio.sticker.moudle.main.config

import android.text.TextUtils
import app.config.ContentRcConfig
import app.diversion.DiversionInfo
import app.diversion.DiversionManager
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.bratelio.sticker.moudle.tag.data.Tag

@JsonClass(generateAdapter = true)
data class MainContentRC(
    val navigations: List<MainNavigation>,
    val hovers: List<MainHover>? = mutableListOf(),
    @Json(name = "hover_style") val hoverStyle: String? = "shrink",
    @Json(name = "maker_btn_select_style") val makerBtnSelectStyle: String? = "StaticMain",
    @Json(name = "maker_btn_unselect_style") val makerBtnUnselectStyle: String? = "StaticBlack",
    @Json(name = "float_config") val floatConfig: FloatConfig? = null,
    val recommend: Tag? = null,
) {

  companion object {}

  @Transient
  private val hoverState: DiversionInfo = DiversionManager.fromRemoteConfig("Hover")
  /**
   * The argument is non-null, so a null hoverStyle never matches.
   */
  fun isHoverStyle(string: String) = TextUtils.equals(hoverStyle, string)
//-------------------------------------Hovers------------------------------------

  val visibleHovers: MutableList<MainHover>
    get() {
      val hovers = hovers ?: return mutableListOf()
      val iconVisible = hovers.filter { ContentRcConfig.bottomNavIconPairs.containsKey(it.name) }
      val out: MutableList<MainHover> = mutableListOf()
      iconVisible.forEach {
        // An "AD" hover is kept only when the first install flag is set, and then carries the
        // hover state in extra.
        if (TextUtils.equals("AD", it.name)) {
          if (hoverState.installFlags.first) {
            it.extra = hoverState
            out.add(it)
          }
        } else {
          out.add(it)
        }
      }
      return out
    }

  /**
   * Prefers the first fixed hover; with no visible hovers, first() throws NoSuchElementException.
   */
  val selectedHover get() = visibleHovers.firstOrNull { it.fixed } ?: visibleHovers.first()

  /**
   * Falls back to index 0 when no hover is fixed, including when the list is empty.
   */
  val selectedHoverIndex get() = visibleHovers.indexOfFirst { it.fixed }.coerceAtLeast(0)

//-------------------------------------Maker------------------------------------

  val selectStyleOrDefault get() = makerBtnSelectStyle ?: "StaticMain"
  val unselectStyleOrDefault get() = makerBtnUnselectStyle ?: "StaticBlack"

  // Places the hidden maker tab pair in the middle when the float button acts as maker.
  val navigationsWithMaker
    get() = navigations.filter {
      ContentRcConfig.getTabIconIds().containsKey(it.name)
    }.toMutableList().apply {
      if (isNotEmpty()) {
        if (any { TextUtils.equals(it.name, "maker") }) return@apply
        if (!isMakerFloat) return@apply
        // Size changes after the first add. For size 4, maker goes in at 2 and then maker_hidden
        // at 2, giving a,b,maker_hidden,maker,c,d. For size 3, maker_hidden goes in at 2 and then
        // maker at 1, giving a,maker,b,maker_hidden,c.
        if (size % 2 == 0) {
          add(size / 2, MainNavigation("maker", hidden = true))
          add(size / 2, MainNavigation("maker_hidden", hidden = true))
        } else {
          add((size + 1) / 2, MainNavigation("maker_hidden", hidden = true))
          add((size - 1) / 2, MainNavigation("maker", hidden = true))
        }
      }
    }

  /**
   * floatConfig is a val, so the smart cast after the null check holds.
   */
  val isMakerFloat get() = floatConfig != null && TextUtils.equals("Maker", floatConfig.action)
}
