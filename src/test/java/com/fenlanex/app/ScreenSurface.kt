package com.fenlanex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder

/**
 * Plays the window system for a SurfaceView under Robolectric: its holder draws into [screen], a bitmap
 * of the view's size, which stands for what the display shows.
 */
@Implements(SurfaceView::class)
class ScreenSurface : ShadowSurfaceView() {
    var screen: Bitmap? = null
    private val surface = object : FakeSurfaceHolder() {
        override fun lockCanvas(): Canvas? = screen?.let { Canvas(it) }
        override fun unlockCanvasAndPost(canvas: Canvas) {}
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = surface

    /** Creates the surface at the view's laid-out size, as the window system does once it is shown. */
    fun show(view: SurfaceView) {
        screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        for (cb in surface.callbacks.toList()) {
            cb.surfaceCreated(surface)
            cb.surfaceChanged(surface, PixelFormat.RGBA_8888, view.width, view.height)
        }
    }

    companion object {
        /** Starts MainActivity through create, start, resume and layout, then shows its board's surface. */
        fun launch(): ActivityController<MainActivity> {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val board = controller.get().board
            Shadow.extract<ScreenSurface>(board).show(board)
            return controller
        }

        fun of(board: BoardView): Bitmap = Shadow.extract<ScreenSurface>(board).screen!!

        /** What the window shows: its views, with the board's surface where the board stands. */
        fun window(activity: MainActivity): Bitmap {
            val root = activity.window.decorView
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(shot)
            canvas.drawColor(Color.WHITE)
            root.draw(canvas)
            val at = IntArray(2).also { activity.board.getLocationInWindow(it) }
            canvas.drawBitmap(of(activity.board), at[0].toFloat(), at[1].toFloat(), null)
            return shot
        }
    }
}
