package com.fenlanex.app

import android.graphics.Bitmap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The start: runs MainActivity under Robolectric at a tablet size and writes its window to target/board.png. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScreenSurface::class], qualifiers = "w800dp-h1000dp-mdpi")
class StartBoard {
    @Test
    fun start() {
        val controller = ScreenSurface.launch()
        val out = File("target/board.png")
        out.outputStream().use { ScreenSurface.window(controller.get()).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${out.absolutePath}")
    }
}
