/*
 * Keeps slice bitmaps in a byte-bounded LRU cache and chooses which cached slice to draw for a
 * request. Each entry weighs its bitmap's byte count, so the limit from
 * SizeConfig.bitmapCacheMaxByteCount() is in bytes. Slices go in through saveBitmapToCache, which
 * stores a copy under cacheKey() and marks it IN_CACHE. When an entry leaves, entryRemoved marks
 * it NO_CACHE and drops its bitmap. findDisplayCache searches a snapshot of displayable same-page
 * entries for the closest scale, then touches the hit so it stays recently used.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Bitmap

import com.vallezo.android.sdk.utils.Debug
import com.vallezo.android.sdk.data.bitmap.SafeBitmap
import com.vallezo.android.sdk.extension.boundingRectF
import com.vallezo.android.sdk.extension.clearBitmap
import com.vallezo.android.sdk.extension.isValid
import com.vallezo.android.sdk.extension.safelyByteCount
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.utils.BaseBitmapReferenceLruCache

/**
 * sizeConfig is kept after construction so resize and the debug output can use its bytePerViewport
 * and viewportSize.
 */
class SliceLruCache(var sizeConfig: SizeConfig = SizeConfig()): BaseBitmapReferenceLruCache<SliceInfo>(sizeConfig.bitmapCacheMaxByteCount()) {
    companion object {
        /**
         * Lives in the companion object, so one switch turns the dump logging on or off for every
         * instance at once.
         */
        var DEBUG_LOG = false
    }

    fun resize(sizeConfig: SizeConfig) {
        // The config is replaced before the base resize so that any debug output during eviction
        // already uses the new bytePerViewport.
        this.sizeConfig = sizeConfig
        resize(sizeConfig.bitmapCacheMaxByteCount())
    }

    /**
     * Returns bytes, not an entry count, so maxSize() and size() are byte totals.
     */
    override fun sizeOf(key: String, value: SliceInfo): Int {
        return value.safeBitmap.bitmap.safelyByteCount()
    }

    override fun getBitmap(t: SliceInfo): Bitmap? {
        return t.safeBitmap.bitmap
    }

    override fun isValid(t: SliceInfo?): Boolean {
        return t?.safeBitmap?.bitmap.isValid()
    }

    /**
     * A fresh cleared bitmap is wrapped as NO_CACHE because it has not been put into this cache
     * yet.
     */
    override fun create(width: Int, height: Int, config: Bitmap.Config): SliceInfo? {
        return SliceInfo().apply {
            safeBitmap = SafeBitmap.create(Bitmap.createBitmap(width, height, config).apply {
                clearBitmap()
            })
            updateState(SliceInfo.State.NO_CACHE)
        }
    }

    override fun clearBitmap(t: SliceInfo) {
        t.safeBitmap.bitmap.clearBitmap()
    }

    override fun cloneBitmapReference(t: SliceInfo): SliceInfo? {
        return SliceInfo().apply {
            // The new SliceInfo gets a copied bitmap, so clearing or removing it leaves t's bitmap
            // alone.
            safeBitmap = t.safeBitmap.copyBitmap()
            updateState(SliceInfo.State.NO_CACHE)
        }
    }

    override fun entryRemoved(evicted: Boolean, key: String?, oldValue: SliceInfo?, newValue: SliceInfo?) {
        super.entryRemoved(evicted, key, oldValue, newValue)
        debugOnEntryRemoved(oldValue)
        // Marks the departing slice NO_CACHE and drops its bitmap, so a removed slice no longer
        // counts as cached.
        oldValue?.updateState(SliceInfo.State.NO_CACHE)
        oldValue?.let { sliceInfo ->
            sliceInfo.safeBitmap.removeBitmap()
        }
    }

    fun safeClearCacheIf(predicate:(SliceInfo) -> Boolean = {true}) {
        // The loop walks a snapshot, so remove() can change the live cache while the loop runs;
        // the default predicate empties the cache.
        snapshot().asSequence().filter {
            predicate(it.value)
        }.forEach {
            remove(it.key)
        }
    }

    fun saveBitmapToCache(slice: SliceInfo): Boolean {
        // Called before the validity check, so the debug dump also runs when the save fails.
        beforePut()
        if (!slice.isValid()) {
            slice.debugSliceInfo()
            Debug.w(this.toSimpleNameString(), "slice not valid, save fail!")
            return false
        }
        // The state is set before copy(), so it is already IN_CACHE when the stored copy is made;
        // the caller's object is not the one put in the cache.
        slice.updateState(SliceInfo.State.IN_CACHE)
        put(slice.cacheKey(), slice.copy())
        afterPut()
        return true
    }

    private fun beforePut() {
        if (!DEBUG_LOG) {
            return
        }
        Debug.d(this.toSimpleNameString(), "dump cache start, beforePut")
        snapshot().entries.forEach {
            it.value.debugSliceInfo()
        }
        Debug.d(this.toSimpleNameString(), "dump cache finish\n ${this.getSimpleDebugString()}")
    }

    private fun afterPut() {
        if (!DEBUG_LOG) {
            return
        }
        Debug.d(this.toSimpleNameString(), "dump cache start, afterPut")
        snapshot().entries.forEach {
            it.value.debugSliceInfo()
        }
        Debug.d(this.toSimpleNameString(), "dump cache finish\n ${this.getSimpleDebugString()}")
    }

    fun getSimpleDebugString(): String {
        var debugString = ""
        // Expresses size in viewports: a 64 MB limit with 8 MB per viewport gives 8.0.
        debugString += "maxViewportCount = ${maxSize() * 1f / sizeConfig.bytePerViewport}"
        debugString += ", currentViewportCount = ${size() * 1f / sizeConfig.bytePerViewport}\n"

        debugString += ", viewportSize = ${sizeConfig.viewportSize}\n"
        // Integer division truncates, so 1.9 MB prints as 1 MB.
        debugString += ", maxSize = ${maxSize() / 1024 / 1024} MB\n"
        debugString += ", currentSize = ${size() / 1024 / 1024} MB\n"
        debugString += ", currentCount = ${snapshot().size}"
        return debugString
    }

    private fun SliceInfo.debugSliceInfo() {
        if (!DEBUG_LOG) {
            return
        }
        val bitmap = this.safeBitmap.bitmap
        val bitmapByteCount = bitmap.safelyByteCount()
        val boundingRectF = bitmap.boundingRectF()
        Debug.d(this@SliceLruCache.toSimpleNameString(), "bitmapByteCount = $bitmapByteCount, " +
                "bitmapMB = ${bitmapByteCount*1f / 1024 / 1024}MB, " +
                "bitmapViewportCount = ${bitmapByteCount*1f / sizeConfig.bytePerViewport}\n" +
                ", isHighQuality = $isHighQuality\n" +
                ", state = $state\n" +
                ", type = $type\n" +
                ", boundingRectF = $boundingRectF\n" +
                ", key = ${cacheKey()}")
    }

    private fun debugOnEntryRemoved(removed: SliceInfo?) {
        if (!DEBUG_LOG) {
            return
        }
        removed?.let {
            Debug.d(this.toSimpleNameString(), "debugOnEntryRemoved start, removed.key = ${removed.cacheKey()}")
            removed.debugSliceInfo()
            Debug.d(this.toSimpleNameString(), "debugOnEntryRemoved finish, removed.key = ${removed.cacheKey()}")
        }
    }

    fun saveBitmapListToCache(sliceList: List<SliceInfo>): SaveBitmapListResult {
        val result = SaveBitmapListResult()
        if (sliceList.isEmpty()) {
            return result
        }
        // Each slice is saved in order and goes to successList or failList; one failure does not
        // stop the rest.
        sliceList.forEach { sliceInfo ->
            if (saveBitmapToCache(sliceInfo)) {
                result.successList.add(sliceInfo)
            } else {
                result.failList.add(sliceInfo)
            }
        }
        return result
    }

    fun findDisplayCache(newInfo: SliceInfo): SliceInfo? {
        val cacheSliceList = findAllScaleSliceList(newInfo).sortedBy { sliceInfo -> sliceInfo.boxInfo.actualScale}
        // Picks the smallest cached scale at or above the requested one, or else the largest below
        // it. With cached scales 0.5, 1.0 and 2.0, a request of 1.5 gets 2.0 and a request of 3.0
        // gets 2.0. With no match it returns null.
        val cache = cacheSliceList
            .firstOrNull { sliceInfo ->  sliceInfo.boxInfo.actualScale >= newInfo.boxInfo.actualScale }
            ?: cacheSliceList.lastOrNull { sliceInfo -> sliceInfo.boxInfo.actualScale < newInfo.boxInfo.actualScale}
        // touch the entry so it becomes most recently used
        cache?.let { sliceInfo ->
            get(sliceInfo.cacheKey())
        }
        return cache
    }

    fun findAllScaleSliceList(newInfo: SliceInfo): List<SliceInfo> {
        return findAllScaleSliceList { it.isSamePage(newInfo) }
    }

    fun findAllScaleSliceList(predicate: (SliceInfo) -> Boolean): List<SliceInfo> {
        // Only entries with isCanDisplay() are candidates; the predicate then narrows them, for
        // example to the same page.
        return snapshot().values.filter { it.isCanDisplay() }
            .filter { predicate(it) }
    }
}
