// Stand-in for the native pen engine's settings: a plain bean holding the values NeoPenConfig copies.
package com.vallezo.android.sdk.pennative;

/**
 * Each setting sits in a field that its getter returns unchanged; no setter checks or converts its
 * value, and fields never set keep Java's default of zero or false.
 */
public class PenConfig {
    private int type;
    private int color;
    private int rotateAngle;
    private int brushShape;
    private boolean fastMode;
    private boolean tiltEnabled;
    private boolean directionEnabled;
    private float width;
    private float minWidth;
    private float tiltScale;
    private float maxTouchPressure;
    private float dpi;
    private float displayScaleX;
    private float displayScaleY;
    private float scalePrecision;
    private float brushSpacing;
    private float brushRatio;
    private float brushAngle;
    private float pressureSensitivity;
    private float velocitySensitivity;
    private float velocityAmplifier;
    private float velocityIgnoreThreshold;
    private float velocityLowerBound;
    private float velocityUpperBound;
    private float smoothLevel;
    private float startPointLimit;
    private float startLengthLimit;
    private float endVelocitySensitivity;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public int getBrushShape() {
        return brushShape;
    }

    public void setBrushShape(int brushShape) {
        this.brushShape = brushShape;
    }

    public boolean isFastMode() {
        return fastMode;
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public boolean isTiltEnabled() {
        return tiltEnabled;
    }

    public void setTiltEnabled(boolean tiltEnabled) {
        this.tiltEnabled = tiltEnabled;
    }

    public boolean isDirectionEnabled() {
        return directionEnabled;
    }

    public void setDirectionEnabled(boolean directionEnabled) {
        this.directionEnabled = directionEnabled;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public float getTiltScale() {
        return tiltScale;
    }

    public void setTiltScale(float tiltScale) {
        this.tiltScale = tiltScale;
    }

    public float getMaxTouchPressure() {
        return maxTouchPressure;
    }

    public void setMaxTouchPressure(float maxTouchPressure) {
        this.maxTouchPressure = maxTouchPressure;
    }

    public float getDpi() {
        return dpi;
    }

    public void setDpi(float dpi) {
        this.dpi = dpi;
    }

    public float getDisplayScaleX() {
        return displayScaleX;
    }

    public void setDisplayScaleX(float displayScaleX) {
        this.displayScaleX = displayScaleX;
    }

    public float getDisplayScaleY() {
        return displayScaleY;
    }

    public void setDisplayScaleY(float displayScaleY) {
        this.displayScaleY = displayScaleY;
    }

    public float getScalePrecision() {
        return scalePrecision;
    }

    public void setScalePrecision(float scalePrecision) {
        this.scalePrecision = scalePrecision;
    }

    public float getBrushSpacing() {
        return brushSpacing;
    }

    public void setBrushSpacing(float brushSpacing) {
        this.brushSpacing = brushSpacing;
    }

    public float getBrushRatio() {
        return brushRatio;
    }

    public void setBrushRatio(float brushRatio) {
        this.brushRatio = brushRatio;
    }

    public float getBrushAngle() {
        return brushAngle;
    }

    public void setBrushAngle(float brushAngle) {
        this.brushAngle = brushAngle;
    }

    public float getPressureSensitivity() {
        return pressureSensitivity;
    }

    public void setPressureSensitivity(float pressureSensitivity) {
        this.pressureSensitivity = pressureSensitivity;
    }

    public float getVelocitySensitivity() {
        return velocitySensitivity;
    }

    public void setVelocitySensitivity(float velocitySensitivity) {
        this.velocitySensitivity = velocitySensitivity;
    }

    public float getVelocityAmplifier() {
        return velocityAmplifier;
    }

    public void setVelocityAmplifier(float velocityAmplifier) {
        this.velocityAmplifier = velocityAmplifier;
    }

    public float getVelocityIgnoreThreshold() {
        return velocityIgnoreThreshold;
    }

    public void setVelocityIgnoreThreshold(float velocityIgnoreThreshold) {
        this.velocityIgnoreThreshold = velocityIgnoreThreshold;
    }

    public float getVelocityLowerBound() {
        return velocityLowerBound;
    }

    public void setVelocityLowerBound(float velocityLowerBound) {
        this.velocityLowerBound = velocityLowerBound;
    }

    public float getVelocityUpperBound() {
        return velocityUpperBound;
    }

    public void setVelocityUpperBound(float velocityUpperBound) {
        this.velocityUpperBound = velocityUpperBound;
    }

    public float getSmoothLevel() {
        return smoothLevel;
    }

    public void setSmoothLevel(float smoothLevel) {
        this.smoothLevel = smoothLevel;
    }

    public float getStartPointLimit() {
        return startPointLimit;
    }

    public void setStartPointLimit(float startPointLimit) {
        this.startPointLimit = startPointLimit;
    }

    public float getStartLengthLimit() {
        return startLengthLimit;
    }

    public void setStartLengthLimit(float startLengthLimit) {
        this.startLengthLimit = startLengthLimit;
    }

    public float getEndVelocitySensitivity() {
        return endVelocitySensitivity;
    }

    public void setEndVelocitySensitivity(float endVelocitySensitivity) {
        this.endVelocitySensitivity = endVelocitySensitivity;
    }
}
