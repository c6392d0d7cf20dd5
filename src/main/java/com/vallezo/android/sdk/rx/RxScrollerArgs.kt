package com.vallezo.android.sdk.rx

import android.graphics.RectF

/**
 * What a fling animation of the viewport needs: where the viewport's left-top starts, its velocity
 * (px/s, positive towards larger x/y), the per-axis friction (1 free fling, Float.MAX_VALUE locks
 * the axis) and the rect the left-top must stay in (the animation stops at its edges).
 */
class RxScrollerArgs {

    enum class FlingActionType {
        NONE, CONTINUOUS_SCROLL_IN_CURRENT_SCREEN, NEXT_SCREEN, PREV_SCREEN, REBOUND_CURRENT_SCREEN
    }

    var startX = 0f
    var startY = 0f
    var velocityX = 0f
    var velocityY = 0f
    var frictionX = 1f
    var frictionY = 1f
    var limitRect = RectF()
    var flingActionType = FlingActionType.NONE

    // false for page switch and rebound, so a touch cannot abort the snap.
    var enabledAbortFlingAnimation = true

    val debugString: String
        get() = "start = ($startX, $startY), velocity = ($velocityX, $velocityY), " +
                "friction = ($frictionX, $frictionY), limitRect = $limitRect, " +
                "flingActionType = $flingActionType, enabledAbortFlingAnimation = $enabledAbortFlingAnimation"
}
