/*
 * Holds the drawing parameters of one pen as public mutable fields that Java code can read
 * directly or set through chained setters, each returning the same instance. toNativeConfig copies
 * every field except alphaFactor and brushShapes into a new PenConfig, so callers change settings
 * here first and convert afterwards; edits made after conversion reach the native side only
 * through another call. The companion object supplies the integer codes for pen types and brush
 * shapes and a helper that buckets a width into a precision level.
 */
package com.vallezo.android.sdk.pen

import android.graphics.Bitmap
import android.graphics.Color
import com.vallezo.android.sdk.pennative.PenConfig
import java.io.Serializable

class NeoPenConfig : Serializable {
    // pen type
    @JvmField
    var type: Int = NEOPEN_PEN_TYPE_BRUSH
    @JvmField
    var color: Int = Color.BLACK
    /**
     * Max width of pen.
     */
    @JvmField
    var width: Float = 3.0f
    /**
     * Lower end of the stroke width, paired with width as the upper end; both go to the native
     * config unchecked, so nothing here keeps minWidth below width.
     */
    @JvmField
    var minWidth: Float = 0.001f
    @JvmField
    var rotateAngle: Int = 0
    @JvmField
    var tiltEnabled: Boolean = false
    @JvmField
    var tiltScale: Float = 3.0f
    @JvmField
    var maxTouchPressure: Float = 1.0f
    @JvmField
    var dpi: Float = 320.0f
    @JvmField
    var displayScaleX: Float = 1.0f
    @JvmField
    var displayScaleY: Float = 1.0f
    @JvmField
    var scalePrecision: Float = 1.0f
    @JvmField
    var brushSpacing: Float = 0.25f
    /**
     * Holds one of the NEOPEN_BRUSH_SHAPE_* codes, 0 to 2, defaulting to circle; any other Int is
     * passed on unchanged.
     */
    @JvmField
    var brushShape: Int = NEOPEN_BRUSH_SHAPE_CIRCLE
    /**
     * Its default of 5.0, like brushAngle's 0.0, is repeated in resetBrushRatioAndAngle, so a new
     * default must be changed in both places.
     */
    @JvmField
    var brushRatio: Float = 5.0f
    @JvmField
    var brushAngle: Float = 0.0f

    // velocity parameters
    @JvmField
    var pressureSensitivity: Float = 0.3f
    @JvmField
    var velocitySensitivity: Float = 0.5f
    @JvmField
    var velocityAmplifier: Float = 0.0f
    @JvmField
    var velocityIgnoreThreshold: Float = 0.0f
    @JvmField
    var velocityLowerBound: Float = 0.0f
    @JvmField
    var velocityUpperBound: Float = 0.0f
    @JvmField
    var smoothLevel: Float = 0.6f
    @JvmField
    var startPointLimit: Float = 0.0f
    @JvmField
    var startLengthLimit: Float = 0.0f
    @JvmField
    var endVelocitySensitivity: Float = 0.0f

    @JvmField
    var fastMode: Boolean = false
    @JvmField
    var directionEnabled: Boolean = false
    var alphaFactor: Float = 1.0f
    var brushShapes: MutableList<Bitmap>? = null

    fun getType(): Int {
        return type
    }

    /**
     * Like every setter here, stores the value without a range check and returns this so calls can
     * be chained, for example setType(...).setColor(...).
     */
    fun setType(type: Int): NeoPenConfig {
        this.type = type
        return this
    }

    fun setDpi(dpi: Float): NeoPenConfig {
        this.dpi = dpi
        return this
    }

    fun setDisplayScaleX(scaleX: Float): NeoPenConfig {
        this.displayScaleX = scaleX
        return this
    }

    fun setDisplayScaleY(scaleY: Float): NeoPenConfig {
        this.displayScaleY = scaleY
        return this
    }

    fun getColor(): Int {
        return color
    }

    fun setColor(color: Int): NeoPenConfig {
        this.color = color
        return this
    }

    fun getWidth(): Float {
        return width
    }

    fun setWidth(width: Float): NeoPenConfig {
        this.width = width
        return this
    }

    fun getRotateAngle(): Int {
        return rotateAngle
    }

    fun setRotateAngle(angle: Int): NeoPenConfig {
        this.rotateAngle = angle
        return this
    }

    fun isTiltEnabled(): Boolean {
        return tiltEnabled
    }

    fun setTiltEnabled(enabled: Boolean): NeoPenConfig {
        this.tiltEnabled = enabled
        return this
    }

    fun getTiltScale(): Float {
        return tiltScale
    }

    fun setTiltScale(scale: Float): NeoPenConfig {
        this.tiltScale = scale
        return this
    }

    fun getMaxTouchPressure(): Float {
        return maxTouchPressure
    }

    fun setMaxTouchPressure(pressure: Float): NeoPenConfig {
        this.maxTouchPressure = pressure
        return this
    }

    fun setBrushSpacing(brushSpacing: Float): NeoPenConfig {
        this.brushSpacing = brushSpacing
        return this
    }

    /**
     * Returns Unit, so unlike the setters it cannot sit inside a call chain.
     */
    fun resetBrushRatioAndAngle() {
        this.brushRatio = 5.0f
        this.brushAngle = 0.0f
    }

    /**
     * Builds a fresh PenConfig on each call, so the result reflects the fields at that moment.
     */
    fun toNativeConfig(): PenConfig {
        val config = PenConfig()
        config.setType(type)
        config.setFastMode(fastMode)
        config.setColor(color)
        config.setWidth(width)
        config.setMinWidth(minWidth)
        config.setRotateAngle(rotateAngle)
        config.setTiltEnabled(tiltEnabled)
        config.setTiltScale(tiltScale)
        config.setDirectionEnabled(directionEnabled)
        config.setMaxTouchPressure(maxTouchPressure)
        config.setDpi(dpi)
        config.setDisplayScaleX(displayScaleX)
        config.setDisplayScaleY(displayScaleY)
        config.setScalePrecision(scalePrecision)
        config.setBrushSpacing(brushSpacing)
        config.setBrushShape(brushShape)
        config.setBrushRatio(brushRatio)
        config.setBrushAngle(brushAngle)
        config.setPressureSensitivity(pressureSensitivity)
        config.setVelocitySensitivity(velocitySensitivity)
        config.setVelocityAmplifier(velocityAmplifier)
        config.setVelocityIgnoreThreshold(velocityIgnoreThreshold)
        config.setVelocityLowerBound(velocityLowerBound)
        config.setVelocityUpperBound(velocityUpperBound)
        config.setSmoothLevel(smoothLevel)
        config.setStartPointLimit(startPointLimit)
        config.setStartLengthLimit(startLengthLimit)
        config.setEndVelocitySensitivity(endVelocitySensitivity)
        return config
    }

    companion object {
        const val NEOPEN_PEN_TYPE_BRUSH: Int = 1
        const val NEOPEN_PEN_TYPE_FOUNTAIN: Int = 2
        const val NEOPEN_PEN_TYPE_MARKER: Int = 3
        const val NEOPEN_PEN_TYPE_CHARCOAL: Int = 4
        const val NEOPEN_PEN_TYPE_CHARCOAL_V2: Int = 5
        const val NEOPEN_PEN_TYPE_FOUNTAIN_V2: Int = 6
        const val NEOPEN_PEN_TYPE_PENCIL: Int = 7
        const val NEOPEN_PEN_TYPE_BALLPOINT: Int = 8

        const val NEOPEN_PEN_TYPE_SQUARE: Int = 9
        const val NEOPEN_PEN_TYPE_BRUSH_SIGN: Int = 10

        const val NEOPEN_BRUSH_SHAPE_CIRCLE: Int = 0
        const val NEOPEN_BRUSH_SHAPE_ELLIPSE: Int = 1
        const val NEOPEN_BRUSH_SHAPE_RECTANGLE: Int = 2

        const val TILT_SCALE_VALUE: Float = 5.0f

        /**
         * Buckets a width into three precision levels: 1.5 gives 1.0, 2.0 or 7.9 give 4.0, and 8.0
         * or more gives 8.0; NaN fails both comparisons and also lands on 8.0.
         */
        fun getPrecision(width: Float): Float {
            return if (width < 2.0f) {
                1.0f
            } else {
                if (width < 8.0f) 4.0f else 8.0f
            }
        }
    }
}
