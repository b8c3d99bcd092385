/*
 * Hosts the TV interface: on creation it sets the Compose content to TvApp inside the app theme,
 * wrapped by the cursor host so its key handling sits above every screen.
 */
package com.drasaren.app.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.drasaren.app.presentation.theme.DrasarenTheme
import com.drasaren.app.tv.cursor.TvCursorHost
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class TvActivity : Hilt_TvActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cursor host provides LocalTvCursor, so the top bar shows its cursor toggle.
        setContent { DrasarenTheme { TvCursorHost { TvApp() } } }
    }
}
