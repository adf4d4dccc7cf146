/*
 * Shows a home screen whose title, subtitle and header come from the activity-shared view model,
 * with a WebView below them that loads a page. Each homeContent emission refreshes the bound texts
 * and calls loadPage, preferring a URL passed in the fragment arguments over the model's URL. The
 * web client hides the WebView while a page loads and shows it on finish unless a main-frame error
 * set hasError, which loadPage clears before every load. Taps on links to other pages go to an
 * external app, the video screen or the host's radio view, and otherwise load in place.
 */
package ui.home

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.activityViewModels
import app.attrs.AppContainer
import com.garbeno.abssstations.ui.main.MainViewModel
import com.garbeno.abssstations.ui.video.VideoActivity
import com.garbeno.abssstations.view.HomeHost
import app.bindings.HomeFragmentBinding
import util.PipUtils
import base.BaseFragment
import util.HomeHeader
import util.IntentUtils
import util.NetworkUtils
import util.UrlUtils
import util.orIfEmpty
import logging.Logger

class HomeFragment : BaseFragment() {
    private lateinit var binding: HomeFragmentBinding
    private val viewModel: MainViewModel by activityViewModels()
    private val tracker = AppContainer.tracker()

    /**
     * Set only by main-frame errors and cleared by loadPage before each load; onPageFinished reads
     * it to decide visibility.
     */
    private var hasError = false

    // region Web View
    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            binding.progressBar.visibility = View.VISIBLE
            // Keeps a half-rendered page hidden until onPageFinished decides whether to show it.
            view?.visibility = View.INVISIBLE
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Error callbacks can arrive before onPageFinished, so this flag, not the finish
            // event, decides whether the page is shown. A failed image or script leaves it shown.
            if (request?.isForMainFrame == false) return
            hasError = true
            view?.visibility = View.INVISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            binding.progressBar.visibility = View.GONE
            if (hasError) {
                view?.visibility = View.INVISIBLE
            } else {
                view?.visibility = View.VISIBLE
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            try {
                if (request == null) return false

                val requestUrlStr = request.url.toString()
                    .removePrefix("https://")
                    .removePrefix("http://")

                val webViewUrl = view?.url
                    ?.removePrefix("https://")
                    ?.removePrefix("http://")

                if (requestUrlStr == webViewUrl) return false

                // Links that UrlUtils does not count as internal are handed to IntentUtils and
                // consumed, so the WebView never loads them.
                if (!UrlUtils.isInternal(request.url)) {
                    IntentUtils.openUrl(requireActivity(), request.url.toString())
                    return true
                } else if (UrlUtils.isVideo(request.url)) {
                    try {
                        // A missing id becomes 0, and only a positive stream id opens
                        // VideoActivity; with stream id 0 the branch falls through to return false
                        // and the WebView loads the link itself.
                        val channelId = UrlUtils.parseChannelId(request.url) ?: 0L
                        val streamId = UrlUtils.parseStreamId(request.url) ?: 0L
                        if (streamId > 0) {
                            VideoActivity.start(requireActivity(), channelId, streamId)
                            return true
                        }
                    } catch (ex: Exception) {
                        Logger.error("HomeFragment", "Error parsing streamId from clicked url", ex)
                    }
                } else if (UrlUtils.isRadio(request.url)) {
                    (activity as? HomeHost)?.showRadio(true)
                    // The tap is consumed even when the activity is not a HomeHost and nothing is
                    // shown.
                    return true
                }
            } catch (ex: Exception) {
                Logger.error("HomeFrag", "Error overriding url loading", ex)
            }

            // Reached by unmatched internal links and after any caught exception, so the WebView
            // loads the link normally.
            return false
        }
    }

    private fun loadPage(url: String?) {
        hasError = false
        // Without a URL or a connection, the WebView is hidden instead of loading; a later
        // successful load makes it visible again through onPageFinished.
        if (url == null || !NetworkUtils.isOnline(context)) {
            binding.webView.visibility = View.GONE
        } else {
            // Cancels any load still in progress before the new URL starts.
            binding.webView.stopLoading()
            binding.webView.loadUrl(url)
        }
    }
    // endregion

    private val itemCount
        get() = viewModel.defaults().itemCount()

    // region Lifecycle
    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HomeFragmentBinding.inflate(inflater, container, false)
        binding.setTitle(viewModel.defaults().title())
        binding.setSubtitle(viewModel.defaults().subtitle())
        // Until homeContent delivers a model, the header has no formatted text, only the item
        // count.
        binding.setHeader(HomeHeader(null, itemCount))
        binding.executePendingBindings()

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webChromeClient = WebChromeClient()
        binding.webView.webViewClient = webViewClient

        // Bound to the view lifecycle, so the observer stops with the view; every emission starts
        // a fresh page load.
        viewModel.homeContent().observe(viewLifecycleOwner, { model ->
            binding.setTitle(model.title orIfEmpty viewModel.defaults().title())
            binding.setSubtitle(model.subtitle orIfEmpty viewModel.defaults().subtitle())
            binding.setHeader(HomeHeader(model.header?.let { HomeHeader.format(it) }, itemCount))
            binding.executePendingBindings()

            // A WEB menu entry shows its own address here instead of the radio's page.
            loadPage(arguments?.getString(KEY_PAGE_URL) ?: model.pageUrl)
        })

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // The screen view is logged only when the fragment is not in picture-in-picture mode.
        if (!PipUtils.isInPipMode(this)) {
            tracker.logScreen("Home", HomeFragment::class.java.simpleName)
        }

        // The WebView is resumed and paused together with the fragment.
        binding.webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }
    // endregion

    companion object {
        /**
         * Read from the arguments in onCreateView; newInstance sets no arguments, so a caller that
         * wants a custom page must supply the bundle itself.
         */
        const val KEY_PAGE_URL = "key_page_url"

        @JvmStatic
        fun newInstance(): HomeFragment = HomeFragment()
    }
}
