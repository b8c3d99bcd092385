package com.drasaren.app.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest

import com.drasaren.app.domain.model.Profile
import com.drasaren.app.presentation.theme.DrasarenColors

/**
 * Avatar du profil (image SVG DiceBear). L'initiale du nom est dessinée dessous : elle reste
 * visible tant que l'image n'est pas chargée, ou si elle échoue.
 */
@Composable
fun ProfileAvatar(
    profile: Profile?,
    size: Dp,
    cornerRadius: Dp = 6.dp,
    borderColor: Color? = null,
    onClick: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(cornerRadius)
    val context = LocalContext.current
    val imageUrl = profile?.imageUrl?.takeIf { it.isNotBlank() }
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(DrasarenColors.profileTeal)
            .then(if (borderColor != null) Modifier.border(1.dp, borderColor, shape) else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            profile?.name?.firstOrNull()?.uppercase().orEmpty(),
            color = Color.White,
            fontSize = (size.value * 0.42f).sp,
            fontWeight = FontWeight.Bold,
        )
        if (imageUrl != null) {
            // Les avatars sont des SVG : Coil a besoin du décodeur SVG pour les dessiner.
            val request = remember(imageUrl) {
                ImageRequest.Builder(context).data(imageUrl).decoderFactory(SvgDecoder.Factory()).build()
            }
            AsyncImage(
                model = request,
                contentDescription = profile?.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** Barre haute des onglets : titre à gauche, avatar (ouvre le menu du compte) à droite. */
@Composable
fun AppTopBar(profile: Profile?, onAvatarClick: () -> Unit, title: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(DrasarenColors.background.copy(alpha = 0.95f))
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        ProfileAvatar(profile, 30.dp, onClick = onAvatarClick)
    }
}

/** Titre de section, blanc et gras. */
@Composable
fun SectionHeader(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
