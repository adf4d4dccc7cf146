/*
 * Renders the info page as one lazy list built from the view model's state, on the state's content
 * colour. InfoScreen collects the state flow and applies the theme. InfoList then picks a row
 * composable for each item by its presenter type: image, contact or text. Contact rows pass taps
 * to the optional listener. Text rows wrap a native TextView, so web addresses in the text become
 * clickable links.
 */
package app.info

import android.text.util.Linkify
import android.view.Gravity
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.theme.AppTheme
import app.util.dpToPx
import com.garbeno.abssstations.ui.component.InfoContactPresenter
import com.garbeno.abssstations.ui.component.InfoImagePresenter
import com.garbeno.abssstations.ui.component.InfoTextViewPresenter
import com.garbeno.abssstations.ui.component.OnInfoClickListener
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import pt.abss.RadioKissFM.R

/**
 * The caller supplies the list state, so the caller decides how long the scroll position lasts;
 * InfoFragment remembers it inside its composition.
 */
@Composable
fun InfoScreen(
    viewModel: InfoViewModel,
    infoListLazyListState: LazyListState,
    listener: OnInfoClickListener? = null
) {
    // Collection pauses while the lifecycle is below STARTED, so the list shows the last collected
    // state until it resumes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // AppTheme wraps the whole list, so the MaterialTheme typography read by contact rows comes
    // from it.
    AppTheme {
        InfoList(state, listener, infoListLazyListState)
    }
}

/**
 * Takes the state as a plain value, with a default list state, so it can render without a view
 * model or a flow.
 */
@Composable
fun InfoList(
    infoUiState: InfoUiState,
    listener: OnInfoClickListener? = null,
    state: LazyListState = rememberLazyListState()
) {

    // contentColor is read as a packed ARGB Int.
    Surface(
        Modifier
            .fillMaxSize(),
        color = Color(infoUiState.contentColor),
    ) {
        // Only rows near the viewport are composed, so a long info list costs about what fits on
        // screen.
        LazyColumn(
            state = state,
            contentPadding = PaddingValues(0.dp),
        ) {
            // Keys from itemId() must be unique across the list, because LazyColumn throws on a
            // repeated key. Items that are none of the three presenter types render nothing.
            items(infoUiState.list, { it.itemId() }) { item ->
                when (item) {
                    is InfoImagePresenter -> {
                        // fillParentMaxWidth makes each row as wide as the list itself.
                        InfoImageItem(item, Modifier.fillParentMaxWidth())
                    }
                    is InfoContactPresenter -> {
                        // Only contact rows receive the listener, so image and text rows take no
                        // taps.
                        InfoContactItem(item, Modifier.fillParentMaxWidth(), listener)
                    }
                    is InfoTextViewPresenter -> {
                        InfoTextItem(item, Modifier.fillParentMaxWidth())
                    }
                }
            }
        }
    }

}

/**
 * Draws the radio image on the presenter's colour inside a fixed-height row, followed by a thin
 * separator.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun InfoImageItem(presenter: InfoImagePresenter, modifier: Modifier = Modifier) {
    // The colour is set on the outer column, so it also shows through the padding around the
    // image.
    Column(
        modifier = modifier.run { background(color = Color(presenter.color)) }
    ) {

        // The row height is fixed by the resource, and Crop trims the image to fill that height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding()
                .height(dimensionResource(R.dimen.iv_info_logo_height))
        ) {
            // Previews cannot load remote images, so a bundled drawable stands in
            if (LocalInspectionMode.current) {
                Image(
                    painter = painterResource(
                        id = R.drawable.image_radio
                    ),
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = dimensionResource(R.dimen.iv_home_horizontal_padding),
                            vertical = dimensionResource(R.dimen.iv_home_vertical_padding)
                        ),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Glide loads presenter.image.drawable asynchronously, and a null
                // contentDescription lets accessibility services skip the picture.
                GlideImage(
                    model = presenter.image.drawable,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = dimensionResource(R.dimen.iv_home_horizontal_padding),
                            vertical = dimensionResource(R.dimen.iv_home_vertical_padding)
                        ),
                    contentScale = ContentScale.Crop,
                )
            }
        }

        // This separator is drawn under every image item.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.middle_separator_height))
                .background(colorResource(R.color.middle_separator)),
        )
    }
}

/**
 * One tappable row: a tinted icon, a 16 dp gap, then the contact value.
 */
@Composable
fun InfoContactItem(
    presenter: InfoContactPresenter,
    modifier: Modifier = Modifier,
    listener: OnInfoClickListener? = null
) {
    // clickable comes before padding, so the padded area also responds to taps. With a null
    // listener a tap does nothing.
    Row(
        modifier = modifier
            .clickable {
                // The presenter goes to the listener whole; InfoFragment reads its type and value
                // to build the intent.
                listener?.onContactClick(presenter)
            }
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.vertical_margin_info_items)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // SrcIn keeps only the icon's alpha shape and fills it with the tint colour, whatever the
        // drawable's own colours are.
        Image(
            painter = painterResource(
                presenter.imageResource
            ),
            contentDescription = "",
            modifier = Modifier.size(dimensionResource(R.dimen.iv_contact_info_item_size)),
            contentScale = ContentScale.Crop,
            colorFilter = ColorFilter.tint(
                color = colorResource(R.color.contactsTintColor),
                blendMode = BlendMode.SrcIn
            )
        )

        // The gap is fixed at 16 dp and is not taken from the item margin resource.
        Spacer(modifier = Modifier.size(16.dp))

        // Shows the raw value, the same string that InfoFragment turns into the dial, mail, map or
        // web address.
        Text(
            text = presenter.value,
            color = colorResource(R.color.colorPrimaryText),
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = 15.sp
            )
        )
    }
}

/**
 * A platform TextView is used so that Linkify's autolinking turns web addresses in presenter.text
 * into clickable links.
 */
@Composable
fun InfoTextItem(
    presenter: InfoTextViewPresenter,
    modifier: Modifier = Modifier
) {
    // The factory runs only when the TextView is created, so padding, gravity, colours and size
    // are fixed then. Only the text is reapplied in update, on each recomposition.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            TextView(context).apply {
                // TextView padding takes pixels, so the 16 dp is converted for the current
                // context.
                val padding = 16.dpToPx(context)
                setPadding(padding, padding, padding, padding)
                // The mask is set in the factory, before update assigns text, because TextView
                // scans for web URLs when text is set. Text assigned before the mask would get no
                // links.
                autoLinkMask = Linkify.WEB_URLS
                // linksClickable lets a tap on a detected link open it.
                linksClickable = true
                // Centring is read from the presenter that created the view. A later presenter is
                // not consulted for it.
                gravity =
                    if (presenter.centered) Gravity.CENTER else Gravity.START
                // Both colours resolve once, through the context the factory received, and stay as
                // they are until a new TextView is made.
                setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText))
                setLinkTextColor(ContextCompat.getColor(context, R.color.textColorLink))
                // The float setter takes sp, so this matches the 15.sp used for contact rows.
                textSize = 15f
            }
        },
        update = { view ->
            view.text = presenter.text
        }

    )
}
