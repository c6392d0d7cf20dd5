/*
 * Gathers shared literal values in one object: separators, empty JSON texts, fractions, priorities
 * and delays.
 */
package com.vallezo.android.sdk.data

object  BaseConstant {
    const val BLANK_SPACE = " "
    const val EMPTY_STRING = ""
    const val BREAK_LINE = "\n"
    const val BACK_SLASH = "\\"
    const val FORWARD_SLASH = "/"
    const val CONNECTOR = "-"
    const val EMPTY_JSON_OBJECT = "{}"
    const val EMPTY_JSON_ARRAY = "[]"
    const val FIELD_KEY = "key"
    const val FIELD_DATA = "data"
    /**
     * Percentages are stored as fractions of 1, so PERCENT_50 is 0.5; multiplying by
     * PERCENT_FACTOR (100) and adding PERCENT_SIGN gives "50%".
     */
    const val PERCENT_00 = 0.0f
    const val PERCENT_01 = 0.01f
    const val PERCENT_50 = 0.5f
    const val PERCENT_100 = 1.0f
    const val HALF_FLOAT = 0.5f
    const val ZERO_FLOAT = 0.0f
    const val ONE_FLOAT = 1.0f
    const val TINY_FLOAT = 0.001f
    const val ONE_DOUBLE = 1.0
    /**
     * Priority levels rise with importance: LOW 1, NORMAL 2, HIGH 3, IMMEDIATE 4.
     */
    const val PRIORITY_HIGH = 3
    const val PERCENT_FACTOR = 100
    const val PERCENT_SIGN = "%"
    const val INT_ALPHA_75_PERCENT = 200
    const val INT_ALPHA_100_PERCENT = 255
    const val ONE_INT = 1
    const val PRIORITY_IMMEDIATE = 4
    const val PRIORITY_NORMAL = 2
    const val PRIORITY_LOW = 1
    const val DELAY_UI_INVALIDATE = 300L
    const val ONE_LONG = 1L
    const val DELAY_THREAD_SWITCH = 100L
    const val DELAY_LOADING_THRESHOLD = 1000L
    const val DELAY_LOADING_THRESHOLD_SHORT = 300L
    /**
     * Not const, since Unit is an object instance, not a primitive or String.
     */
    val EMPTY_OBJECT = Unit
}
