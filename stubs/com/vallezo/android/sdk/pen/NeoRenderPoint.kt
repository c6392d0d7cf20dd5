// Stand-in for the native pen engine's render point; it is used only as a type.
package com.vallezo.android.sdk.pen

class NeoRenderPoint
