/*
 * Implements an on-screen pointer for remote controls: a state holder keeps whether the cursor is
 * active and where it sits, and a host composable shares that state through a composition local.
 * While the cursor is active, the host intercepts D-pad keys before its content sees them and
 * moves the pointer in 28 dp steps, clamped to the host's own size. It also turns OK into a
 * synthetic touch sent to the Android view.
 */
package com.drasaren.app.tv.cursor

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp

/**
 * Curseur télécommande : une fois activé depuis la barre supérieure, les flèches du
 * D-pad déplacent un pointeur et OK touche l'écran sous lui.
 */
class TvCursorState {
    var active by mutableStateOf(false)
        private set

    /** Pointer position in pixels, relative to the host; unspecified until first shown. */
    var position by mutableStateOf(Offset.Unspecified)
        internal set

    fun toggle() {
        active = !active
    }
}

/** Null when no host provides a cursor: the top bar then shows no cursor button. */
val LocalTvCursor = staticCompositionLocalOf<TvCursorState?> { null }

@Composable
fun rememberTvCursorState(): TvCursorState = remember { TvCursorState() }

/** Provides [LocalTvCursor] to [content] and, while the cursor is active, draws and drives it. */
@Composable
fun TvCursorHost(content: @Composable () -> Unit) {
    val cursor = rememberTvCursorState()
    val view = LocalView.current
    val step = with(LocalDensity.current) { 28.dp.toPx() }
    // Host width and height stored as an offset, updated on each resize and used both for the
    // starting centre and as the clamp limits.
    var bounds by remember { mutableStateOf(Offset.Zero) }

    Box(
        Modifier
            .fillMaxSize()
            .onSizeChanged { bounds = Offset(it.width.toFloat(), it.height.toFloat()) }
            .onPreviewKeyEvent { event ->
                if (!cursor.active) return@onPreviewKeyEvent false
                // The first key after activation starts from the middle of the host, the same
                // point at which the pointer is drawn before any move.
                val at = cursor.position.takeIf { it.isSpecified } ?: Offset(bounds.x / 2, bounds.y / 2)
                // Only the arrows and the OK keys are handled; any other key returns false, so it
                // still reaches the content while the cursor is on.
                val move = when (event.key) {
                    Key.DirectionLeft -> Offset(-step, 0f)
                    Key.DirectionRight -> Offset(step, 0f)
                    Key.DirectionUp -> Offset(0f, -step)
                    Key.DirectionDown -> Offset(0f, step)
                    Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                        // The tap fires on key down; the key up is swallowed too, so the focused
                        // element does not also take the press.
                        if (event.type == KeyEventType.KeyDown) tap(view, at)
                        return@onPreviewKeyEvent true
                    }
                    else -> return@onPreviewKeyEvent false
                }
                // Key up for an arrow is consumed without moving, so each press moves once; at 2x
                // density a step is 56 px, so from the centre of a 1920 px wide host three Right
                // presses go from 960 to 1128.
                if (event.type == KeyEventType.KeyDown) {
                    cursor.position = Offset(
                        (at.x + move.x).coerceIn(0f, bounds.x),
                        (at.y + move.y).coerceIn(0f, bounds.y),
                    )
                }
                true
            },
    ) {
        CompositionLocalProvider(LocalTvCursor provides cursor) { content() }
        if (cursor.active) {
            Canvas(Modifier.fillMaxSize()) {
                // Falls back to the canvas centre, which matches the key handler's fallback
                // because both fill the same box.
                val at = cursor.position.takeIf { it.isSpecified } ?: center
                drawCircle(Color.White, radius = 14.dp.toPx(), center = at)
                drawCircle(Color.Black, radius = 14.dp.toPx(), center = at, style = Stroke(2.dp.toPx()))
            }
        }
    }
}

/** A touch down and up at [at], sent to the host view as a finger tap would be. */
private fun tap(view: android.view.View, at: Offset) {
    // Both events share this down time while each gets a fresh event time, so the pair reads as
    // one gesture started at the press.
    val time = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
        val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, at.x, at.y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
}
