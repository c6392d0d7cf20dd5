/*
 * Collects, as compile-time string constants, names under the JavaScript window object, so every
 * reference to one of these page functions shares one spelling.
 */
package com.vallezo.android.sdk.common.constants

object WebJSConstants {
    const val WINDOW_ON_DATA:String = "window.onData"
    const val REFRESH_PROGRESS:String = "window.refreshProgress"
    const val REFRESH_MESSAGE_STATUS:String = "window.refreshMessageStatus"
    const val REFRESH_USER_SHIP:String = "window.refreshUserShip"
    const val SUCCESS_FOR_PAY:String = "window.successForPay"
    const val ERROR_FOR_PAY:String = "window.errorForPay"
}
