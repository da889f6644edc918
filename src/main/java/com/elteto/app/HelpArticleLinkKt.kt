/*
 * Shows a "learn more" text button for an optional help article and opens the article's URL in an
 * external viewer when it is tapped. Nothing is drawn when the article is null. The test tag
 * includes the article id, so each link can be found on its own.
 */
@file:JvmName("HelpArticleLinkKt")

package com.elteto.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import com.elteto.core.model.HelpArticle

@Composable
fun HelpArticleLink(
    article: HelpArticle?,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding
) {
    if (article == null) return
    // The context is captured during composition so that the click lambda can start the activity
    // later.
    val context = LocalContext.current
    TextButton(
        onClick = { context.openHelpArticle(article) },
        contentPadding = contentPadding,
        modifier = modifier.testTag("elteto.help.article.${article.id}")
    ) {
        Text(
            text = stringResource(R.string.help_learn_more),
            style = MaterialTheme.typography.labelMedium
        )
    }
}

// Failures to launch a viewer (e.g. no browser installed) are ignored.
private fun Context.openHelpArticle(article: HelpArticle) {
    runCatching {
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(helpArticleUrl(article)))
        )
    }
}
