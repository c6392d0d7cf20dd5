/*
 * Builds the drawing screen in code and routes events between the board, the raw pen and the
 * shared Ink store. A finished raw stroke is committed, stamped and presented, and then the pen
 * and chip are refreshed. Toolbar controls push colour and width to both the board and the pen, so
 * the two stay in step. While the activity is resumed, a main-thread loop prunes Ink about once a
 * second. The pen is started once the board's surface is ready, resumed and paused with the
 * activity, and stopped on destroy.
 */
package com.fenlanex.app

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.vallezo.android.sdk.utils.ResManager

/**
 * The drawing board: a toolbar (colour swatches, width control, Clear, diagnostic chip) above a
 * [BoardView], with the raw pen of [OnyxInk] wired to it.
 */
class MainActivity : Activity() {

    lateinit var board: BoardView
    lateinit var ink: OnyxInk
    lateinit var chip: TextView
    lateinit var widthControl: SeekBar
    lateinit var clearButton: Button
    /**
     * Swatch views in PALETTE order, one per colour.
     */
    val swatches = ArrayList<View>()

    /**
     * Assigned only after the swatches are built. Their click handlers read it, which works
     * because clicks arrive after onCreate returns.
     */
    private lateinit var wedge: WedgeDrawable
    private val handler = Handler(Looper.getMainLooper())
    private val pruner = object : Runnable {
        override fun run() {
            if (Ink.prune(System.currentTimeMillis())) {
                board.renderAll()
                ink.fullRefresh()
            }
            // Reposting at the end keeps the loop going until onPause removes it.
            handler.postDelayed(this, PRUNE_EVERY_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ResManager.init(applicationContext)
        val dp = resources.displayMetrics.density
        board = BoardView(this)
        // For each finished raw stroke: record it in Ink, stamp it on the board and present it,
        // then refresh the pen and chip.
        ink = OnyxInk(board) { s ->
            Ink.commit(s)
            board.stamp(s)
            board.present()
            strokeDone()
        }
        // This callback reads chip, which is assigned further down, so it must not fire during
        // onCreate before that point.
        board.onSurfaceReady = {
            ink.start(board.baseWidth, board.currentColor)
            updateChip()
        }
        board.onSurfaceResized = { ink.updateLimit() }
        board.onStrokeDone = { strokeDone() }
        // Raw drawing is alive while it is created and its input enabled, as the chip shows it.
        board.rawAlive = { ink.liveStatus() == "c=true i=true" }
        board.feedRaw = { e -> ink.feed(e) }

        val bar = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.rgb(224, 224, 224))
            val pad = (8 * dp).toInt()
            setPadding(pad, pad, pad, pad)
        }
        val drawables = ArrayList<SwatchDrawable>()
        for (c in PALETTE) {
            val d = SwatchDrawable(c, dp).apply { setOn(c == board.currentColor) }
            drawables += d
            val v = View(this).apply {
                background = d
                setOnClickListener {
                    board.currentColor = c
                    ink.setColor(c)
                    wedge.setColor(c)
                    // Only the swatch whose colour equals c turns on. The indices match because
                    // drawables was filled in PALETTE order.
                    for (i in PALETTE.indices) drawables[i].setOn(PALETTE[i] == c)
                }
            }
            swatches += v
            // Each swatch is a 40 dp square with an 8 dp gap: at density 2 that is 80 px plus 16
            // px.
            bar.addView(v, LinearLayout.LayoutParams((40 * dp).toInt(), (40 * dp).toInt()).apply {
                rightMargin = (8 * dp).toInt()
            })
        }
        wedge = WedgeDrawable(dp).apply { setColor(board.currentColor) }
        widthControl = SeekBar(this).apply {
            background = wedge
            min = 1
            max = MAX_WIDTH
            // Set before the listener is attached, so the starting value is not pushed back to
            // board and ink. toInt drops the fraction, so 3.7 shows as 3.
            progress = board.baseWidth.toInt()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {
                    board.baseWidth = value.toFloat()
                    ink.setWidth(value.toFloat())
                }
                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })
        }
        bar.addView(widthControl, LinearLayout.LayoutParams((200 * dp).toInt(), (40 * dp).toInt()))
        clearButton = Button(this).apply {
            setText(R.string.clear)
            setOnClickListener {
                Ink.clear()
                board.renderAll()
                ink.fullRefresh()
            }
        }
        bar.addView(clearButton)
        chip = TextView(this).apply {
            setTextColor(Color.BLACK)
            setPadding((8 * dp).toInt(), 0, 0, 0)
        }
        bar.addView(chip)
        updateChip()

        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
            // Zero height with weight 1 lets the board fill all the space below the bar.
            addView(board, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
    }

    private fun strokeDone() {
        ink.cleanRefresh(board)
        updateChip()
    }

    private fun updateChip() {
        // Reads as the pen status, then the live state, then n from strokesSeen, e.g. ending in
        // "c=true i=true n=3".
        chip.text = "${ink.status} ${ink.liveStatus()} n=${ink.strokesSeen}"
    }

    override fun onResume() {
        super.onResume()
        ink.resume()
        updateChip()
        // Paired with the removal in onPause; each resume restarts the loop.
        handler.post(pruner)
    }

    override fun onPause() {
        // Removed before the pen is paused, so no prune refresh runs against a paused pen.
        handler.removeCallbacks(pruner)
        ink.pause()
        updateChip()
        super.onPause()
    }

    override fun onDestroy() {
        ink.stop()
        super.onDestroy()
    }

    companion object {
        const val PRUNE_EVERY_MS = 1000L
        const val MAX_WIDTH = 64
        val PALETTE = intArrayOf(Color.BLACK, Color.rgb(211, 47, 47), Color.rgb(30, 91, 216),
            Color.rgb(46, 125, 50), Color.YELLOW)
    }
}
