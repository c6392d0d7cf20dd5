// Stand-in for the native pen engine's handle; nothing here reads any of its members.
package com.vallezo.android.sdk.pen

class NeoPen
