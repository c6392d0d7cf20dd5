package com.vallezo.android.sdk

import android.os.Looper
import android.os.SystemClock
import com.vallezo.android.sdk.data.font.CJKCompat
import com.vallezo.android.sdk.data.font.EquivalentUnifiedIdeograph
import com.vallezo.android.sdk.rx.RxFirstDebounceWithReset
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** SDK utilities that need the Android runtime. */
@RunWith(RobolectricTestRunner::class)
class SdkUtilitiesAndroidTest {
    @Test
    fun firstEventAtOnceThenLatestDebounced() {
        val scheduler = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        try {
            val start = SystemClock.elapsedRealtime()
            val handled = mutableListOf<Pair<String, Long>>()
            // Moves the Rx clock and the Android clock together, running what reached the main thread.
            fun advance(millis: Int) = repeat(millis) {
                shadowOf(Looper.getMainLooper()).idle()
                SystemClock.sleep(1)
                scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS)
                shadowOf(Looper.getMainLooper()).idle()
            }
            val debounce = RxFirstDebounceWithReset<String>()
            assertTrue(debounce.isDisposed())
            debounce.subscribeForUI(300, TimeUnit.MILLISECONDS) { handled += it to SystemClock.elapsedRealtime() - start }
            debounce.sendEvent("a")
            advance(100)
            debounce.sendEvent("b")
            advance(150)
            debounce.sendEvent("c")
            advance(299)
            assertEquals(listOf("a" to 0L), handled)
            advance(1)
            assertEquals(listOf("a" to 0L, "c" to 550L), handled)
            debounce.dispose()
            assertTrue(debounce.isDisposed())
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun cjkToStandard() {
        assertEquals("\u4EBA\u4F53\u6C49\u5B57", with(CJKCompat) { "\u2F08\u9AD4\u6F22\u5B57".CJKToStandard() })
    }

    @Test
    fun equivalentIdeographsReadWithRangesAndSupplementaryTargets() {
        val mapper = EquivalentUnifiedIdeograph.mapper
        assertEquals(348, mapper.size)
        assertEquals("\u4E00", mapper["\u2F00"])
        assertEquals("\u5C0F", mapper["\u2E8D"])
        assertEquals(String(Character.toChars(0x2010E)), mapper["\u31E1"])
    }
}
