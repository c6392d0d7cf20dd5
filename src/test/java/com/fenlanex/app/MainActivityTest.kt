/*
 * Drives MainActivity under Robolectric, with ScreenSurface standing in for the board's surface so
 * drawing lands in a readable bitmap. The mdpi 800x1000 dp qualifiers make one dp one pixel, so
 * stroke coordinates and pixel reads share numbers. Each test clears Ink, launches the activity
 * and shows the surface. It then injects touch events into the board and checks Ink's strokes, the
 * ink status strings and surface pixels.
 */
package com.fenlanex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScreenSurface::class], qualifiers = "w800dp-h1000dp-mdpi")
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val board get() = activity.board

    @Before
    fun launch() {
        // Ink is reached statically, so without this an earlier test's strokes would remain.
        Ink.clear()
        controller = ScreenSurface.launch()
    }

    /** A stroke from (100,100) to (300,100) through (200,100), by a stylus, a finger or an eraser. */
    private fun drawLine(stylus: Boolean = true, y: Float = 100f, tool: Int = MotionEvent.TOOL_TYPE_FINGER) {
        // All three events share this down time and sit 10 ms apart, forming one gesture.
        val down = SystemClock.uptimeMillis()
        for ((i, pair) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 200f,
                MotionEvent.ACTION_UP to 300f).withIndex()) {
            val props = arrayOf(MotionEvent.PointerProperties().apply {
                id = 0
                // When stylus is false the given tool is used, so one helper drives finger and
                // eraser strokes.
                toolType = if (stylus) MotionEvent.TOOL_TYPE_STYLUS else tool
            })
            val coords = arrayOf(MotionEvent.PointerCoords().apply { x = pair.second; this.y = y; pressure = 0.5f })
            // One pointer at pressure 0.5; the event is recycled once dispatch returns.
            val e = MotionEvent.obtain(down, down + i * 10L, pair.first, 1, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
            board.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    private fun screenPixel(x: Int, y: Int) = ScreenSurface.of(board).getPixel(x, y)

    private fun drawn(v: View): Bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        .also { v.draw(Canvas(it)) }

    @Test
    fun startShowsToolbarAndOpensRawDrawing() {
        // Expects one swatch per palette entry, with every control visible and laid out at a
        // non-zero size.
        assertEquals(MainActivity.PALETTE.size, activity.swatches.size)
        for (v in activity.swatches + listOf(activity.widthControl, activity.clearButton, activity.chip, board)) {
            assertEquals(View.VISIBLE, v.visibility)
            assertTrue(v.isShown && v.width > 0 && v.height > 0)
        }
        assertEquals("Clear", activity.clearButton.text.toString())
        assertEquals("open5", activity.ink.status)
        assertEquals("open5 c=true i=true n=0", activity.chip.text.toString())
        // The shown surface starts white.
        assertEquals(Color.WHITE, screenPixel(board.width / 2, board.height / 2))
    }

    @Test
    fun fingerOrStylusDrawsFallbackStroke() {
        // With raw mode off, the gesture takes the fallback path.
        board.rawMode = false
        drawLine(stylus = true)
        assertEquals(1, Ink.strokes.size)
        val s = Ink.strokes.first()
        // The up event at x 300 is not among the points; only the down and move x values are
        // expected.
        assertEquals(listOf(100f, 200f), s.xs)
        // A stylus at pressure 0.5 gives a first width of 19.8.
        assertEquals(19.8f, s.ws[0], 0.001f)
        assertEquals(Color.BLACK, screenPixel(200, 100))
        drawLine(stylus = false, y = 200f)
        // A finger stroke gives 24 at the same pressure.
        assertEquals(24f, Ink.strokes.last().ws[0], 0f)
        // Nothing went through the raw ink path.
        assertEquals(0, activity.ink.strokesSeen)
    }

    @Test
    fun rawPenStrokeCommitsExactlyOnce() {
        // Raw mode is on right after launch.
        assertTrue(board.rawMode)
        drawLine()
        assertEquals(1, Ink.strokes.size)
        assertEquals(1, activity.ink.strokesSeen)
        // Only the first two x values are fixed here, unlike the fallback test.
        assertEquals(listOf(100f, 200f), Ink.strokes.first().xs.take(2))
        assertEquals(19.8f, Ink.strokes.first().ws[0], 0.001f)
        assertEquals(Color.BLACK, screenPixel(150, 100))
        assertTrue(activity.chip.text.endsWith("n=1"))
        // An eraser stroke adds no stroke and leaves its row white.
        drawLine(stylus = false, y = 200f, tool = MotionEvent.TOOL_TYPE_ERASER)
        assertEquals(1, Ink.strokes.size)
        assertEquals(Color.WHITE, screenPixel(150, 200))
    }

    @Test
    fun swatchSetsColourAndMovesRing() {
        val red = MainActivity.PALETTE[1]
        // The ring is checked 5.5 dp from the swatch's left and 20 px down, in the swatch drawn
        // offscreen; a green channel above 200 counts as the ring.
        val ringAt = (5.5f * activity.resources.displayMetrics.density).toInt()
        fun ringOn(i: Int) = Color.green(drawn(activity.swatches[i]).getPixel(ringAt, 20)) > 200
        assertTrue(ringOn(0) && !ringOn(1))
        activity.swatches[1].performClick()
        assertEquals(red, board.currentColor)
        assertTrue(!ringOn(0) && ringOn(1))
        drawLine()
        assertEquals(red, Ink.strokes.last().color)
        assertEquals(red, screenPixel(150, 100))
    }

    @Test
    fun widthControlSetsNextStrokeWidth() {
        board.rawMode = false
        // Setting the progress updates baseWidth at once, and the next finger stroke takes it as
        // its first width.
        activity.widthControl.progress = 40
        assertEquals(40f, board.baseWidth, 0f)
        drawLine(stylus = false)
        assertEquals(40f, Ink.strokes.last().ws[0], 0f)
    }

    @Test
    fun oldStrokesExpireAndTheCapHolds() {
        drawLine()
        assertEquals(Color.BLACK, screenPixel(150, 100))
        // Back-dating the stroke by LIFE_MS makes it due, and idling the main looper for one prune
        // interval lets the periodic prune drop it.
        Ink.strokes.first().bornAt -= Ink.LIFE_MS
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.PRUNE_EVERY_MS))
        assertTrue(Ink.strokes.isEmpty())
        assertEquals(Color.WHITE, screenPixel(150, 100))
        // After MAX_MARKS + 1 commits with x equal to their index, MAX_MARKS remain; x 1 at the
        // front shows that the oldest, x 0, was dropped.
        repeat(Ink.MAX_MARKS + 1) { Ink.commit(Stroke(Color.BLACK).apply { add(it.toFloat(), 0f, 1f) }) }
        assertEquals(Ink.MAX_MARKS, Ink.strokes.size)
        assertEquals(1f, Ink.strokes.first().xs[0], 0f)
    }

    @Test
    fun clearEmptiesInkAndWhitensBoard() {
        drawLine()
        // Clearing must empty the stroke list and repaint the drawn row white.
        activity.clearButton.performClick()
        assertTrue(Ink.strokes.isEmpty())
        assertEquals(Color.WHITE, screenPixel(150, 100))
    }

    @Test
    fun pauseResumeAndStopFollowTheLifecycle() {
        controller.pause()
        // Pause clears the i flag and resume restores it; destroy clears both flags and turns raw
        // mode off.
        assertEquals("c=true i=false", activity.ink.liveStatus())
        controller.resume()
        assertEquals("c=true i=true", activity.ink.liveStatus())
        controller.pause().stop().destroy()
        assertEquals("c=false i=false", activity.ink.liveStatus())
        assertTrue(!board.rawMode)
    }
}
