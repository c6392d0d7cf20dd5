/*
 * Holds one mutable flag, enableThreePoint, which starts false.
 */
package com.vallezo.android.sdk.data

class KCBAppData {
    var enableThreePoint = false
}
