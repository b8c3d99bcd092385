package com.drasaren.app.presentation.screens.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Libellé composable du champ e-mail de l'écran de connexion, gardé en une seule instance.
 */
@Suppress("ktlint:standard:property-naming")
val `lambda-1`: @Composable () -> Unit = { Text("Adresse e-mail", color = DrasarenColors.textDim) }
