package com.drasaren.app.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.drasaren.app.presentation.theme.DrasarenColors

/** Logotype texte « DRASAREN » en rouge de marque. */
@Composable
fun DrasarenLogo() {
    Text(
        text = "DRASAREN",
        color = DrasarenColors.brandRed,
        fontSize = 22.sp,
        fontWeight = FontWeight.Black,
        letterSpacing = 1.sp,
    )
}

/** Écran de chargement : spinner rouge centré sur le fond de l'app. */
@Composable
fun FullScreenLoader() {
    Box(
        modifier = Modifier.fillMaxSize().background(DrasarenColors.background),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = DrasarenColors.brandRed)
    }
}
