/*
 * Draws the brand_pik drawable as an image and passes the caller's modifier and content
 * description through.
 */
package com.elteto.app

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

/**
 * A null contentDescription leaves the image without an accessibility label.
 */
@Composable
fun EltetoBrandLogo(
    modifier: Modifier = Modifier,
    contentDescription: String? = "Pekpik",
) {
    Image(
        painter = painterResource(id = R.drawable.brand_pik),
        contentDescription = contentDescription,
        modifier = modifier,
    )
}
