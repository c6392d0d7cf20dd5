/*
 * Immutable event carrying a package name, shortcut ids and a force-update flag.
 */
package com.vallezo.android.sdk.common.event

class PinnedShortcutUpdatedEvent(val packageName: String, val shortcutIds: List<String>, val forceUpdate: Boolean)
