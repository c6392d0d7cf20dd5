/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.vallezo.android.sdk.pen.event

class PenDownPointLostEvent
