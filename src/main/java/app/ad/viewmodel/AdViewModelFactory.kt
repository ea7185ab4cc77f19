/*
 * Lets ViewModelProvider build an AdViewModel bound to one AdInfo; any requested modelClass
 * receives an AdViewModel.
 */
package app.ad.viewmodel

import ads.model.AdInfo
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AdViewModelFactory(private val adInfo: AdInfo) : ViewModelProvider.Factory {
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    @Suppress("UNCHECKED_CAST")
    return AdViewModel(adInfo) as T
  }
}
