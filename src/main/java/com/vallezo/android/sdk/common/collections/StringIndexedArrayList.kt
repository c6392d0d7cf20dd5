package com.vallezo.android.sdk.common.collections

/**
 * An ArrayList that also finds its elements by a string id. The id of a stored element must not
 * change; with duplicate ids the first element wins.
 */
class StringIndexedArrayList<T>(private val idOf: (T) -> String) : AbstractMutableList<T>() {

    private val list = ArrayList<T>()

    // id -> index of its first element; null until needed after a change.
    private var index: HashMap<String, Int>? = null

    override val size: Int
        get() = list.size

    override fun get(index: Int): T = list[index]

    override fun set(index: Int, element: T): T = list.set(index, element).also { this.index = null }

    override fun add(index: Int, element: T) {
        list.add(index, element)
        this.index = null
    }

    override fun removeAt(index: Int): T = list.removeAt(index).also { this.index = null }

    override fun clear() {
        list.clear()
        index = null
    }

    private fun idIndex(): HashMap<String, Int> {
        return index ?: HashMap<String, Int>().also { map ->
            list.forEachIndexed { i, element -> map.putIfAbsent(idOf(element), i) }
            index = map
        }
    }

    fun indexOfId(id: String): Int = idIndex()[id] ?: -1

    fun getWithId(id: String): T? = idIndex()[id]?.let { list[it] }

    fun getIndexElementPairWithId(id: String): Pair<Int, T>? = idIndex()[id]?.let { Pair(it, list[it]) }
}
