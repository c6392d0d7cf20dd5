/*
 * Checks plain-JVM SDK helpers with no Android runtime: LayerInfo JSON round trip, equality, merge
 * and clone, PageId validity, the horizontal-line test with and without a tolerance, and
 * next-batch sizes from two batch result types.
 */
package com.vallezo.android.sdk

import com.alibaba.fastjson2.JSON
import com.vallezo.android.sdk.data.OutputInsensitiveBatchResult
import com.vallezo.android.sdk.data.TimedBatchResult
import com.vallezo.android.sdk.data.note.LayerInfo
import com.vallezo.android.sdk.data.note.line.Line
import com.vallezo.android.sdk.data.note.line.isHorizontalLine
import com.vallezo.android.sdk.data.reader.PageId
import com.vallezo.android.sdk.data.reader.isValidId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** SDK utilities that need no Android runtime. */
class SdkUtilitiesTest {
    @Test
    fun layerInfoSerialisesAndParsesBack() {
        val layer = LayerInfo().setId(3).setShow(false)
        layer.setLock(true)
        layer.setTitle("t")
        val json = JSON.toJSONString(layer)
        // The expected JSON fixes every field and their order: id, lock, show, title. Parsing it
        // back must equal the original.
        assertEquals("{\"id\":3,\"lock\":true,\"show\":false,\"title\":\"t\"}", json)
        assertEquals(layer, JSON.parseObject(json, LayerInfo::class.java))
    }

    @Test
    fun layerInfoEqualsMergeAndClone() {
        assertEquals(LayerInfo().setId(1), LayerInfo().setId(1))
        val titled = LayerInfo().setId(1)
        titled.setTitle("a")
        // The title takes part in equality.
        assertNotEquals(LayerInfo().setId(1), titled)
        val merged = LayerInfo().setId(2)
        merged.mergeLayerInfo(titled.setShow(false))
        assertEquals(2, merged.id)
        // After the merge the id stays 2, and only resetting it to 1 makes merged equal titled, so
        // the merge takes the rest from its argument.
        assertEquals(titled, merged.setId(1))
        val clone = merged.clone()
        assertEquals(merged, clone)
        // The clone is equal but a separate instance.
        assertNotSame(merged, clone)
    }

    @Test
    fun pageIdValidity() {
        val nothing: PageId? = null
        // Null and PageId("", " ") are expected to be invalid, and PageId("r", "") valid.
        assertFalse(nothing.isValidId())
        assertFalse(PageId("", " ").isValidId())
        assertTrue(PageId("r", "").isValidId())
    }

    @Test
    fun horizontalLine() {
        // The default tolerance admits a rise of 1 over a run of 5 but not 2, and a vertical line
        // fails; passing 2f admits a rise of 2.
        assertTrue(Line(0f, 0f, 5f, 1f).isHorizontalLine())
        assertFalse(Line(0f, 0f, 0f, 1f).isHorizontalLine())
        assertFalse(Line(0f, 0f, 5f, 2f).isHorizontalLine())
        assertTrue(Line(0f, 0f, 5f, 2f).isHorizontalLine(2f))
    }

    @Test
    fun nextBatchSize() {
        val inputs = List(10) { it }
        // With ten inputs, the expected next sizes are 5 for the timed result and 8 for the
        // output-insensitive one.
        assertEquals(5, TimedBatchResult(inputs, inputs, 1000, 500, 8).calculateNextBatchSize())
        assertEquals(8, OutputInsensitiveBatchResult(inputs, 1000, 5000, 8).calculateNextBatchSize())
        // An empty input list gives 1.
        assertEquals(1, OutputInsensitiveBatchResult(emptyList<Int>(), 1000, 500, 8).calculateNextBatchSize())
    }
}
