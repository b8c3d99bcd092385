package com.drasaren.app.presentation.screens.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Libellé composable du champ e-mail de l'écran de connexion, gardé en une seule instance.
 */
val loginEmailLabel: @Composable () -> Unit = { Text("Adresse e-mail", color = DrasarenColors.textDim) }
