/*
 * Carries one reported item (a sticker, pack, bookmark or Tenor/Klipy entry) between screens as a
 * Parcelable. The companion factories fill the five fields from each source object and give each
 * source a fixed numeric report type. writeToParcel and ParcelCreator move those fields through a
 * Parcel in the same order. getTypeLabel and resolveShareLink both branch on that type, and
 * resolveShareLink prefers a stored link and otherwise builds one.
 */
package com.bratelio.sticker.moudle.report

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.deeplink.DeepLinkApi
import sharelink.PackLinkHelper
import app.sticker2.GifProvider
import com.bratelio.sticker.pojo.OnlineBookmark
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack

/**
 * The report types handled below are 1, 2, 4, 5 and 6; shareLink is a var so that resolveShareLink
 * can cache a link it builds.
 */
class ReportData(
    private val id: String,
    private val shortId: String?,
    private var shareLink: String?,
    private val valid: Boolean,
    private val reportType: Int
) : Parcelable {
  companion object Factory {
    fun createFromSticker(onlineSticker: OnlineSticker): ReportData {
      return ReportData(
          onlineSticker.id,
          onlineSticker.shortId,
          onlineSticker.shareLink,
          onlineSticker.isValid,
          1
      )
    }

    fun createFromStickerPack(onlineStickerPack: OnlineStickerPack): ReportData {
      return ReportData(
          onlineStickerPack.identifier,
          onlineStickerPack.shortId,
          onlineStickerPack.shareLink,
          onlineStickerPack.isValid,
          2
      )
    }

    fun createFromBookmark(onlineBookmark: OnlineBookmark): ReportData {
      // Bookmarks start with an empty link and valid false, so the first resolveShareLink call
      // always builds a bookmark link for them.
      return ReportData(onlineBookmark.id, onlineBookmark.shortId, "", false, 4)
    }

    fun createFromTenor(tenorId: String, tenorLink: String?): ReportData {
      return ReportData(tenorId, "", tenorLink, false, 6)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ReportData> = ParcelCreator()
  }

  class ParcelCreator : Parcelable.Creator<ReportData> {
    override fun createFromParcel(parcel: Parcel): ReportData {
      // Reads the fields in the exact order writeToParcel writes them; id uses !! because the
      // writer always stores the non-null id.
      return ReportData(
          parcel.readString()!!,
          parcel.readString(),
          parcel.readString(),
          parcel.readInt() != 0,
          parcel.readInt()
      )
    }

    override fun newArray(size: Int): Array<ReportData?> {
      return arrayOfNulls(size)
    }
  }

  fun getReportId(): String {
    return id
  }

  fun getTypeLabel(): String {
    when (reportType) {
      1 -> {
        return "Sticker"
      }
      2 -> {
        return "Pack"
      }
      4 -> {
        return "Bookmark"
      }
      5 -> {
        return "User"
      }
      6 -> {
        return if (GifProvider.isKlipy()) {
          "Klipy"
        } else {
          "Tenor"
        }
      }
    }
    return "Unknown"
  }

  fun resolveShareLink(): String {
    // Klipy entries use their own link when one is set
    if (reportType == 6 && GifProvider.isKlipy()) {
      shareLink?.takeIf { it.isNotBlank() }?.let { return it }
    }
    shareLink?.let {
      if (!TextUtils.isEmpty(it) && DeepLinkApi.instance.isNlPath(it)) {
        return it
      }
    }
    // Types 1, 2 and 4 store the built link in shareLink, so a later call returns it through the
    // check above if it passes isNlPath. Because shareLink takes part in equals and hashCode,
    // their results can change after this call. Type 5, any other type and a null build result all
    // give an empty string.
    return when (reportType) {
      1 ->
          PackLinkHelper.buildShareLink(PackLinkHelper.ShareLinkType.STICKER, id, shortId).second.also {
            shareLink = it
          }
      2 ->
          PackLinkHelper.buildShareLink(PackLinkHelper.ShareLinkType.PACK, id, shortId).second.also {
            shareLink = it
          }
      4 ->
          PackLinkHelper.buildShareLink(PackLinkHelper.ShareLinkType.BOOKMARK, id, shortId).second.also {
            shareLink = it
          }
      6 -> "https://tenor.com/view/$id"
      else -> ""
    } ?: ""
  }

  fun getReportType(): Int {
    return reportType
  }

  override fun hashCode(): Int {
    // Combines all five fields with multiplier 31, the same fields that equals compares.
    return ((((31 *
            id.hashCode() +
            (shortId?.hashCode() ?: 0)) *
            31 +
            (shareLink?.hashCode() ?: 0)) *
            31 +
            valid.hashCode()) *
            31 +
            reportType.hashCode())
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is ReportData) {
      return false
    }
    if (id != other.id) {
      return false
    }
    if (shortId != other.shortId) {
      return false
    }
    if (shareLink != other.shareLink) {
      return false
    }
    return if (valid != other.valid) {
      false
    } else reportType == other.reportType
  }

  override fun toString(): String {
    return "ReportData(id=$id, shortId=$shortId, shareLink=$shareLink, valid=$valid, reportType=$reportType)"
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    parcel.writeString(id)
    parcel.writeString(shortId)
    parcel.writeString(shareLink)
    // The Boolean is written as 1 or 0, and createFromParcel treats any nonzero value as true.
    parcel.writeInt(if (valid) 1 else 0)
    parcel.writeInt(reportType)
  }
}
