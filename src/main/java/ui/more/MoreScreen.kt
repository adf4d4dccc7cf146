/*
 * Renders the MORE page. MoreScreen collects the view model's state and hands its items to
 * MoreList, which lays out a lazy column of MoreItem rows. Each row shows a 28dp icon loaded by
 * Glide next to its text and reports a tap through onMoreItemClicked, which travels up unchanged
 * to the fragment's callback; nothing here keeps state of its own.
 */
package ui.more

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.garbeno.abssstations.ui.component.MoreItemPresenter
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

import separator.SeparatorLine

import theme.PlayerBackground
import theme.pt_background
import theme.pt_white

/**
 * Recomposes whenever the state flow emits; only moreItems is read from it.
 */
@Composable
fun MoreScreen(
    viewModel: MoreViewModel,
    onMoreItemClicked: (MoreItemPresenter) -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, so updates arriving in the
    // background show up only once the screen is visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The background box fills the screen, so it shows even when the list is empty or short.
    PlayerBackground {
        MoreList(
            moreItems = state.moreItems,
            onMoreItemClicked = onMoreItemClicked
        )
    }
}

/**
 * Takes plain data and a callback, so it can be drawn without a view model.
 */
@Composable
fun MoreList(
    moreItems: List<MoreItemPresenter>,
    onMoreItemClicked: (MoreItemPresenter) -> Unit
) {
    // The surface uses the same background colour, so the list area matches the page behind it.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = pt_background(),
        content = {
            LazyColumn(
                contentPadding = PaddingValues(0.dp)
            ) {
                // Lazy lists reject duplicate keys at runtime, so itemId() must be unique across
                // the list. The key also keeps each row's state attached to its item when the
                // order changes.
                items(items = moreItems, key = { it.itemId() }) {
                    // fillParentMaxWidth gives the row the lazy column's width, so the whole width
                    // is tappable.
                    MoreItem(
                        moreItem = it,
                        modifier = Modifier.fillParentMaxWidth(),
                        onMoreItemClicked = onMoreItemClicked
                    )
                    // The separator is inside each item, so one follows every row, including the
                    // last.
                    SeparatorLine()
                }
            }
        }
    )
}

/**
 * GlideImage requires opting in to ExperimentalGlideComposeApi.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun MoreItem(
    moreItem: MoreItemPresenter,
    modifier: Modifier = Modifier,
    onMoreItemClicked: (MoreItemPresenter) -> Unit
) {
    // clickable comes before padding, so the 18dp padding is part of the tap area.
    Row(
        modifier = modifier
            .clickable {
                // The whole presenter goes to the caller, which decides what a tap does.
                onMoreItemClicked(moreItem)
            }
            .padding(18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both branches take the same 28dp square, so the preview layout matches the app. The
        // image model is the address, else the placeholder resource, else null.
        if (LocalInspectionMode.current) {
            // In previews a plain box stands in for the loaded image
            Box(
                modifier = Modifier
                    .background(Color.Gray)
                    .size(28.dp)
            )
        } else {
            // Accessibility services skip this decorative icon and read the text beside it.
            GlideImage(
                model = moreItem.image.drawable,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                contentScale = ContentScale.Fit
            )
        }
        // With the 28dp icon, this gap starts every label at the same offset.
        Spacer(modifier = Modifier.size(14.dp))
        // Only the font size is overridden. The rest of bodyLarge is kept.
        Text(
            text = moreItem.text,
            color = pt_white(),
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 15.sp)
        )
    }
}
