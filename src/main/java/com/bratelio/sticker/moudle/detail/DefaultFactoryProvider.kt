/*
 * Supplies the activity's default ViewModel factory on demand, wherever a function returning
 * ViewModelProvider.Factory is expected.
 */
package com.bratelio.sticker.moudle.detail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProvider(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
