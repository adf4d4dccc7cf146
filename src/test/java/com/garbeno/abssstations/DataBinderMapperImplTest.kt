/*
 * Checks DataBinderMapperImpl, which chooses a binding class from a layout root's tag of the form
 * folder/name_0. A layout with both portrait and landscape variants gets a different binding class
 * for each folder. The tests cover a tag for the wrong layout, a missing tag, a layout with no
 * binding, and several root views. They also cover the lookups from a tag to a layout id and from
 * a BR id to a variable name.
 */
package com.garbeno.abssstations

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.bindings.ActivityMainBinding
import app.bindings.ActivityMainLandBinding
import app.bindings.ActivitySideMenuLandBinding
import app.bindings.BR
import app.bindings.HomeWithVideoFragmentBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.abss.RadioKissFM.R

@RunWith(RobolectricTestRunner::class)
class DataBinderMapperImplTest {

    private val app = RuntimeEnvironment.getApplication()
    private val mapper = DataBinderMapperImpl()

    /**
     * Builds a bare root view carrying the chosen tag, so the mapper can be called without
     * inflating anything.
     */
    private fun view(tag: String?) = View(app).apply { this.tag = tag }

    /**
     * Inflates with no parent, so only the root's tag decides which binding is created.
     */
    private fun inflate(layout: Int): ViewDataBinding =
        DataBindingUtil.inflate(LayoutInflater.from(ContextThemeWrapper(app, R.style.AppTheme)), layout, null, false)

    @Test
    fun theRootTagPicksTheBinding() {
        // The default qualifiers inflate layout/activity_main, which gives the portrait binding.
        assertEquals(ActivityMainBinding::class.java, inflate(R.layout.activity_main).javaClass)
        // +land adds landscape, so the same id now inflates from layout-land and gets the land
        // binding.
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(ActivityMainLandBinding::class.java, inflate(R.layout.activity_main).javaClass)
        // A hand-made tag skips inflation: layout-land/activity_side_menu_0 gives the land
        // binding.
        assertEquals(
            ActivitySideMenuLandBinding::class.java,
            mapper.getDataBinder(null, view("layout-land/activity_side_menu_0"), R.layout.activity_side_menu)!!.javaClass,
        )
        assertEquals(
            HomeWithVideoFragmentBinding::class.java,
            mapper.getDataBinder(null, view("layout/home_with_video_fragment_0"), R.layout.home_with_video_fragment)!!.javaClass,
        )
    }

    @Test
    fun wrongMissingAndUnknownTags() {
        // A tag naming a different layout from the requested id throws, and the message names
        // both.
        val wrong = assertThrows(IllegalArgumentException::class.java) {
            mapper.getDataBinder(null, view("layout/home_fragment_0"), R.layout.activity_main)
        }
        assertEquals("The tag for activity_main is invalid. Received: layout/home_fragment_0", wrong.message)
        // A root view with no tag is refused with a RuntimeException.
        val untagged = assertThrows(RuntimeException::class.java) {
            mapper.getDataBinder(null, view(null), R.layout.email_field)
        }
        assertEquals("view must have a tag", untagged.message)
        // The splash screen layout has no binding, so null comes back instead of an error.
        assertNull(mapper.getDataBinder(null, view("layout/activity_splash_screen_0"), R.layout.activity_splash_screen))
        // Several roots: only an untagged first one is refused.
        assertNull(mapper.getDataBinder(null, arrayOf(view("layout/email_field_0")), R.layout.email_field))
        // An untagged first root in the array is refused in the same way as a single untagged
        // view.
        assertThrows(RuntimeException::class.java) { mapper.getDataBinder(null, arrayOf(view(null)), R.layout.email_field) }
    }

    @Test
    fun layoutIdsAndVariableNames() {
        // getLayoutId accepts either folder: the land tag gives the same id as the portrait one.
        assertEquals(R.layout.activity_main, mapper.getLayoutId("layout-land/activity_main_0"))
        assertEquals(R.layout.top_bar_labels, mapper.getLayoutId("layout/top_bar_labels_0"))
        // Tags that map to no binding give 0: the splash layout has none, and a bare name lacks
        // both the folder and the suffix.
        assertEquals(0, mapper.getLayoutId("layout/activity_splash_screen_0"))
        assertEquals(0, mapper.getLayoutId("activity_main"))
        assertEquals("viewModel", mapper.convertBrIdToString(BR.viewModel))
        // BR.NAMES.size is the first id past the NAMES table, and it yields null.
        assertNull(mapper.convertBrIdToString(BR.NAMES.size))
    }
}
