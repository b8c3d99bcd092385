/*
 * Shows a payment link as a QR code in its own dialog window. The link is encoded once per url
 * into a zxing bit matrix, and a Canvas paints each set module as a black square inside a white
 * padded box. Below the code the raw url is printed as text. A close button takes focus
 * automatically so the remote can dismiss the dialog, and Back also dismisses it through
 * onDismissRequest.
 */
package com.drasaren.app.tv.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.drasaren.app.presentation.theme.DrasarenColors
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlin.math.floor

/**
 * Abonnement depuis la TV : le lien de paiement [url] s'affiche en QR code à scanner
 * avec le téléphone. Fenêtre Dialog à part, pour passer au-dessus de la porte d'accès.
 */
@Composable
fun TvSubscribeQrDialog(url: String, onDismiss: () -> Unit) {
    // One matrix cell per QR module (size 0 lets zxing pick the smallest), with a one-module quiet
    // zone; the white box around it adds the rest of the margin.
    val matrix = remember(url) {
        // MARGIN is counted in modules, so the returned matrix is the symbol size plus one module
        // on each side, for example 21 + 2 = 23 for the smallest version.
        QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 1))
    }
    // Turning off the platform default width lets the fixed 620 dp width below apply instead of
    // the system dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .width(620.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFF111111))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("S'abonner depuis votre téléphone", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(
                "Scannez ce QR code avec votre téléphone pour payer via Mobile Money. Votre abonnement s'active tout de suite après le paiement.",
                color = DrasarenColors.textMuted,
                fontSize = 16.sp,
                lineHeight = 22.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            Box(
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .padding(10.dp),
            ) {
                Canvas(Modifier.size(200.dp)) {
                    // Whole pixels per module, centred, so that the modules stay sharp and scan.
                    val cell = floor(size.width / matrix.width)
                    val origin = floor((size.width - cell * matrix.width) / 2)
                    for (y in 0 until matrix.height) {
                        for (x in 0 until matrix.width) {
                            // matrix.get takes x then y, so x walks columns and y walks rows.
                            if (matrix.get(x, y)) {
                                drawRect(Color.Black, Offset(origin + x * cell, origin + y * cell), Size(cell, cell))
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Text(url, color = DrasarenColors.textDim, fontSize = 13.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(16.dp))
            // Auto focus puts the D-pad on this button as soon as the dialog opens.
            TvButton("Fermer", onClick = onDismiss, autoFocus = true)
        }
    }
}
