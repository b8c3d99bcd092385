/*
 * Two TV-styled Compose input fields, each built on BasicTextField with its own decoration box.
 * The digits field hides the real text by drawing it transparent at 1sp with a transparent cursor,
 * and paints fixed slots from the value string instead. The text field shows its real text inside
 * a bordered box, with a placeholder while the value is empty. In both, a remembered
 * MutableInteractionSource is handed to the text field and read back as focus state, which drives
 * the border style; the caller owns the value, and onDone runs on the keyboard's Done action.
 */
package com.drasaren.app.tv.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Numeric OTP-style field: [length] slots drawn over one BasicTextField, so the whole field
 * is a single focus target; while focused, the slot at the next entry position is highlighted.
 */
@Composable
fun TvDigitsField(
    value: String,
    length: Int,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    masked: Boolean = false,
    hasError: Boolean = false,
    enabled: Boolean = true,
    onDone: () -> Unit = {},
) {
    // Remembering the source keeps the same instance across recompositions, so focus events raised
    // by the text field below reach collectIsFocusedAsState.
    val focus = remember { MutableInteractionSource() }
    val focused by focus.collectIsFocusedAsState()

    // Input goes straight to onValueChange with no filtering or truncation here.
    // KeyboardType.Number only asks for a numeric keyboard, so limiting length and content is left
    // to the caller.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        singleLine = true,
        textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        interactionSource = focus,
        cursorBrush = SolidColor(Color.Transparent),
        modifier = modifier,
        decorationBox = {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Each slot shows the character at its own index, or nothing past the end of the
                // value. Characters beyond length are never drawn.
                repeat(length) { i ->
                    val c = value.getOrNull(i)?.toString().orEmpty()
                    // The active slot is the next entry position, capped at the last slot. With
                    // length 6 and value "123", slot 3 is active; with "123456", 6 is coerced to
                    // 5, so the last slot stays highlighted. When unfocused, no slot is active.
                    val active = focused && i == value.length.coerceAtMost(length - 1)
                    Box(
                        modifier = Modifier
                            .size(width = 58.dp, height = 70.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(DrasarenColors.otpSlot)
                            .border(
                                width = if (active) 2.dp else 1.dp,
                                color = when {
                                    // The error colour is checked first, so it overrides the white
                                    // focus colour; an active slot in error still gets the 2dp
                                    // width but a red border.
                                    hasError -> DrasarenColors.brandRed
                                    active -> Color.White
                                    // Filled, inactive slots get a grey border so they read
                                    // differently from empty slots.
                                    c.isNotEmpty() -> Color(0xFF4A4A58)
                                    else -> DrasarenColors.otpSlotBorder
                                },
                                shape = RoundedCornerShape(12.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Empty slots draw only the background and border, with no Text inside.
                        if (c.isNotEmpty()) {
                            // When masked, each entered character shows as a bullet at a larger
                            // size than plain digits.
                            Text(
                                text = if (masked) "•" else c,
                                color = Color.White,
                                fontSize = if (masked) 40.sp else 30.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
        },
    )
}

/**
 * Search-style text field. It takes focus and input like any text field; the border shows
 * the focused style while the field has focus.
 */
@Composable
fun TvTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    onDone: () -> Unit = {},
) {
    // This uses the same focus-tracking pattern as the digits field, here driving only the box
    // border.
    val focus = remember { MutableInteractionSource() }
    val focused by focus.collectIsFocusedAsState()

    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        textStyle = TextStyle(color = Color.White, fontSize = 22.sp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        interactionSource = focus,
        cursorBrush = SolidColor(Color.White),
        modifier = modifier,
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(58.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(DrasarenColors.searchInput)
                    .border(
                        width = if (focused) 2.dp else 1.dp,
                        color = if (focused) Color.White else DrasarenColors.border,
                        shape = RoundedCornerShape(10.dp)
                    )
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The placeholder and inner() share one Box, so the inner text draws over it. The
                // placeholder disappears as soon as the value is non-empty.
                if (value.isEmpty()) {
                    Text(text = placeholder, color = DrasarenColors.textDim, fontSize = 22.sp)
                }
                // The decoration box has to call inner() once; without it, the editable text and
                // cursor would not be drawn.
                inner()
            }
        },
    )
}
