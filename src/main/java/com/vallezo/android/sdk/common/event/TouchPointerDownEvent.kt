/*
 * Event wrapping a nullable, mutable reference to a MotionEvent.
 */
package com.vallezo.android.sdk.common.event

import android.view.MotionEvent

class TouchPointerDownEvent(var motionEvent: MotionEvent?)
