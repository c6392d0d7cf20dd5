/*
 * Checks SDK helpers that need an Android runtime, under Robolectric. It covers an Rx debounce
 * driven by a test clock, CJK character mapping, background orientation from the configuration,
 * content paths between the files and template dirs, and scaling a size to a page. Tests that read
 * ResManager call init first, since it must run before any read.
 */
package com.vallezo.android.sdk

import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import com.vallezo.android.sdk.base.data.SizeF
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.data.font.CJKCompat
import com.vallezo.android.sdk.data.font.EquivalentUnifiedIdeograph
import com.vallezo.android.sdk.data.note.background.BKGroundOrientation
import com.vallezo.android.sdk.path.ContentPaths
import com.vallezo.android.sdk.rx.RxFirstDebounceWithReset
import com.vallezo.android.sdk.utils.ResManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/** SDK utilities that need the Android runtime. */
@RunWith(RobolectricTestRunner::class)
class SdkUtilitiesAndroidTest {
    @Test
    fun firstEventAtOnceThenLatestDebounced() {
        val scheduler = TestScheduler()
        // Computation scheduler work now runs on the test clock; the finally block resets the
        // plugins so later tests get the real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        try {
            val start = SystemClock.elapsedRealtime()
            val handled = mutableListOf<Pair<String, Long>>()
            // Moves the Rx clock and the Android clock together, running what reached the main thread.
            fun advance(millis: Int) = repeat(millis) {
                // Idling before and after each tick runs main-thread work at the Android time it
                // fell due, keeping recorded times in step with the Rx clock.
                shadowOf(Looper.getMainLooper()).idle()
                SystemClock.sleep(1)
                scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS)
                shadowOf(Looper.getMainLooper()).idle()
            }
            val debounce = RxFirstDebounceWithReset<String>()
            // A new debouncer is expected to report disposed before any subscription.
            assertTrue(debounce.isDisposed())
            debounce.subscribeForUI(300, TimeUnit.MILLISECONDS) { handled += it to SystemClock.elapsedRealtime() - start }
            debounce.sendEvent("a")
            advance(100)
            debounce.sendEvent("b")
            advance(150)
            debounce.sendEvent("c")
            advance(299)
            // a is sent at 0 and handled at once. b at 100 and c at 250 each restart the 300 ms
            // wait, so b is never handled, and at 549 nothing more has arrived.
            assertEquals(listOf("a" to 0L), handled)
            advance(1)
            // c is handled at 550, 300 ms after it was sent.
            assertEquals(listOf("a" to 0L, "c" to 550L), handled)
            debounce.dispose()
            assertTrue(debounce.isDisposed())
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun cjkToStandard() {
        // CJKToStandard is expected to turn the first escaped string into the second, character
        // for character.
        assertEquals("\u4EBA\u4F53\u6C49\u5B57", with(CJKCompat) { "\u2F08\u9AD4\u6F22\u5B57".CJKToStandard() })
    }

    @Test
    fun equivalentIdeographsReadWithRangesAndSupplementaryTargets() {
        val mapper = EquivalentUnifiedIdeograph.mapper
        // The table holds 348 entries; 0x2010E lies beyond the BMP, so that value is a two-char
        // surrogate pair built with Character.toChars.
        assertEquals(348, mapper.size)
        assertEquals("\u4E00", mapper["\u2F00"])
        assertEquals("\u5C0F", mapper["\u2E8D"])
        assertEquals(String(Character.toChars(0x2010E)), mapper["\u31E1"])
    }

    @Test
    fun defaultOrientationFollowsConfiguration() {
        ResManager.init(RuntimeEnvironment.getApplication())
        // The default qualifiers give 0 and adding land gives 1.
        assertEquals(0, BKGroundOrientation.defaultOrientation())
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(1, BKGroundOrientation.defaultOrientation())
    }

    @Test
    fun contentPaths() {
        ResManager.init(RuntimeEnvironment.getApplication())
        val files = RuntimeEnvironment.getApplication().filesDir
        // Before any template file exists, a pdf name resolves under the files dir.
        assertEquals(File(files, "a.pdf").absolutePath, ContentPaths.contentAbsolutePath("u1", "pdf", "a.pdf"))
        val template = File(files, "template/u1/templateRes/a.pdf")
        template.parentFile!!.mkdirs()
        template.createNewFile()
        // Once template/u1/templateRes/a.pdf exists, the same call returns it, matching
        // TemplatePaths' layout.
        assertEquals(template.absolutePath, ContentPaths.contentAbsolutePath("u1", "pdf", "a.pdf"))
        // The template pdf is relative to the template res dir and a png to the files dir; a pdf
        // path outside the template dir throws IOException.
        assertEquals("a.pdf", ContentPaths.contentRelativePath("u1", "pdf", template.absolutePath))
        assertEquals("x/b.png", ContentPaths.contentRelativePath("u1", "png", File(files, "x/b.png").absolutePath))
        assertThrows(IOException::class.java) {
            ContentPaths.contentRelativePath("u1", "pdf", File(files, "x/b.png").absolutePath)
        }
    }

    @Test
    fun ratioPageSize() {
        val page = Size(1000, 1200)
        // Against a 1000x1200 page, 2000x3000 becomes 800x1200 and 3000x2000 becomes 1200x800,
        // keeping the ratio with the long side at 1200; 500x600 is left at its size.
        assertEquals(RectF(0f, 0f, 800f, 1200f), SizeF(2000f, 3000f).ratioPageSize(page))
        assertEquals(RectF(0f, 0f, 1200f, 800f), SizeF(3000f, 2000f).ratioPageSize(page))
        assertEquals(RectF(0f, 0f, 500f, 600f), SizeF(500f, 600f).ratioPageSize(page))
    }
}
