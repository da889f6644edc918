/*
 * Builds the app's Material 3 theme from the EltetoColors palette and a sans-serif type scale, and
 * exposes it as EltetoTheme. The colour scheme and typography are private top-level values created
 * once, so every EltetoTheme call shares the same instances. Screens read them through
 * MaterialTheme.colorScheme and MaterialTheme.typography inside content.
 */
@file:JvmName("EltetoThemeKt")

package com.elteto.core.designsystem

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * darkColorScheme fills roles not listed here, such as primaryContainer or secondaryContainer,
 * with library defaults, so only these roles carry palette colours; error reuses the disconnected
 * red.
 */
private val eltetoColorScheme = darkColorScheme(
    primary = EltetoColors.AccentPrimary,
    onPrimary = Color.White,
    secondary = EltetoColors.AccentSecondary,
    onSecondary = Color.White,
    tertiary = EltetoColors.StatusInfo,
    background = EltetoColors.BgPrimary,
    onBackground = EltetoColors.TextPrimary,
    surface = EltetoColors.BgCard,
    onSurface = EltetoColors.TextPrimary,
    surfaceVariant = EltetoColors.BgCardHover,
    onSurfaceVariant = EltetoColors.TextSecondary,
    error = EltetoColors.StatusDisconnected,
    onError = Color.White,
    outline = EltetoColors.BorderDefault,
)

/**
 * displayLarge, displayMedium, displaySmall and titleSmall keep Material defaults. Headlines set
 * an explicit lineHeight of about 1.2 to 1.3 times their size (28sp to 34sp, 20sp to 26sp), while
 * titles, body and labels keep the default line height.
 */
private val eltetoTypography = Typography(
    headlineLarge = TextStyle(
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 34.sp,
    ),
    headlineMedium = TextStyle(
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 30.sp,
    ),
    headlineSmall = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 26.sp,
    ),
    titleLarge = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
    ),
    titleMedium = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
    ),
    bodyLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
    ),
    bodyMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
    ),
    bodySmall = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
    ),
    labelLarge = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
    ),
    labelMedium = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
    ),
    labelSmall = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
    ),
)

/**
 * Wraps content in MaterialTheme with the scheme and typography above, leaving shapes at Material
 * defaults.
 */
@Composable
fun EltetoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = eltetoColorScheme,
        typography = eltetoTypography,
        content = content,
    )
}
