/*
 * Models the ad slot state: idle, or a loaded ad with its load time.
 */
package app.ad.viewmodel

import ads.model.AdWrapper

sealed class AdState {
  object Idle : AdState()
  class Loaded(val adWrapper: AdWrapper, val timestamp: Long) : AdState()
}
