/*
 * Composable lambdas for a pack-editing tools bar, with a preview that wraps the bar content in
 * AppTheme.
 */
package melvomex

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.config2.RemoteConfigLoader
import theme.AppTheme

object PackEditPageComposables {

	val centerContentFunction: @Composable () -> Unit = {
		Box(modifier = Modifier) {
			// Read inside composition, so every recomposition fetches the config again.
			val config = RemoteConfigLoader.getInstance().makePackToolsConfig
			MakePackToolsBar(config = config)
		}
	}

	val previewFunction: @Composable () -> Unit = {
		AppTheme(content = centerContentFunction)
	}

}
