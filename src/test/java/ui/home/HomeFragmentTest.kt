package ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.garbeno.abssstations.ui.main.MainSideMenuActivity
import com.garbeno.abssstations.ui.video.VideoActivity
import navigation.SideNav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import pt.abss.RadioKissFM.R
import testing.StubServer
import testing.splashIntent
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Test
    fun theRadiosPageLoadsUnderItsTitles() {
        val main = Robolectric.buildActivity(MainSideMenuActivity::class.java, splashIntent()).setup().get()
        val web = waitFor { main.findViewById<WebView>(R.id.webView)?.takeIf { shadowOf(it).lastLoadedUrl != null } }
        assertEquals(server.url + "pages/one.html", shadowOf(web).lastLoadedUrl)
        assertEquals("Radio Um", main.findViewById<TextView>(R.id.homeTitle).text.toString())
        assertEquals("Live from the server", main.findViewById<TextView>(R.id.homeSubtitle).text.toString())
        waitFor { main.findViewById<TextView>(R.id.homeHeader).text.takeIf { it == "Manhãs da Rádio · 2" } }

        // The page shows once loaded, with the progress bar meanwhile, also when one of its images
        // fails; after an error of the page itself it stays hidden.
        val client = web.webViewClient
        val progress = main.findViewById<View>(R.id.progressBar)
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "offline"
        }
        client.onPageStarted(web, web.url, null)
        assertEquals(View.VISIBLE to View.INVISIBLE, progress.visibility to web.visibility)
        client.onReceivedError(web, request(server.url + "images/one.png", mainFrame = false), error)
        client.onPageFinished(web, web.url)
        assertEquals(View.GONE to View.VISIBLE, progress.visibility to web.visibility)
        client.onPageStarted(web, web.url, null)
        client.onReceivedError(web, request(web.url!!), error)
        client.onPageFinished(web, web.url)
        assertEquals(View.INVISIBLE, web.visibility)
    }

    @Test
    fun offlineTheWebPageIsHidden() {
        val intent = splashIntent()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val main = Robolectric.buildActivity(MainSideMenuActivity::class.java, intent).setup().get()
        waitFor { main.findViewById<TextView>(R.id.homeTitle)?.text?.takeIf { it == "Radio Um" } }
        val web = main.findViewById<WebView>(R.id.webView)
        assertEquals(View.GONE, web.visibility)
        assertNull(shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun eachKindOfLinkGoesWhereItShould() {
        val main = Robolectric.buildActivity(MainSideMenuActivity::class.java, splashIntent()).setup().get()
        val menu = main.findViewById<SideNav>(R.id.sideNav)
        waitFor { menu.childCount.takeIf { it == 7 } }
        // The WEB entry's page: a home page at the entry's address.
        (menu.getChildAt(5) as TextView).performClick()
        val web = waitFor { main.findViewById<WebView>(R.id.webView)?.takeIf { shadowOf(it).lastLoadedUrl?.endsWith("site.html") == true } }
        val client = web.webViewClient
        generateSequence { shadowOf(main).nextStartedService }.count()

        assertFalse(client.shouldOverrideUrlLoading(web, request(web.url!!.replace("http://", "https://"))))
        assertFalse(client.shouldOverrideUrlLoading(web, request(server.url + "video?channel=3")))
        assertNull(shadowOf(main).nextStartedActivity)

        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.example.com/news")))
        val outside = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.example.com/news", outside.action to outside.dataString)

        assertTrue(client.shouldOverrideUrlLoading(web, request(server.url + "radio")))
        val started = shadowOf(main).nextStartedService
        assertEquals("CMD_START", started.getStringExtra("CMD_NAME"))
        assertEquals(server.url + "audio/one-hq.wav", started.getStringExtra("key_url"))

        assertTrue(client.shouldOverrideUrlLoading(web, request(server.url + "video?channel=3&stream=13")))
        val video = shadowOf(main).nextStartedActivityForResult
        assertEquals(VideoActivity::class.java.name to 234, video.intent.component!!.className to video.requestCode)
        assertEquals(13L, video.intent.getLongExtra("key_stream_id", 0))
        // Back from the video, the main screen shows its first page.
        shadowOf(main).receiveResult(video.intent, Activity.RESULT_OK, null)
        waitFor { main.navigator().currentIndex().takeIf { it == 0 } }
        waitFor { main.findViewById<WebView>(R.id.webView)?.takeIf { shadowOf(it).lastLoadedUrl?.endsWith("one.html") == true } }
    }

    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    companion object {
        @ClassRule @JvmField
        val server = StubServer()
    }
}
