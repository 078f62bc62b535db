/*
 * Live entry view over one slot of an EntryMap's parallel keysArray and valuesArray, addressed by
 * index. Reading key or value and calling setValue first compare the modCount captured at
 * construction with the map's current modCount, and throw ConcurrentModificationException once
 * they differ. equals and hashCode follow the Map.Entry rules: key and value equality, and key
 * hash xor value hash.
 */
package unnamed

import java.util.ConcurrentModificationException

class HashMapEntry<K, V>(val map: EntryMap<K, V>, val index: Int) : MutableMap.MutableEntry<K, V>, MutableEntryMarker {
    /**
     * setValue does not change map.modCount here, so the entry stays usable after writing through
     * it.
     */
    val modCount: Int = map.modCount

    override fun equals(other: Any?): Boolean {
        if (other !is Map.Entry<*, *>) return false
        if (other.key != this.key || other.value != this.value) return false
        return true
    }

    fun checkForComodification() {
        if (this.map.modCount != this.modCount) {
            throw ConcurrentModificationException("The backing map has been modified after this entry was obtained.")
        }
    }

    override val key: K
        get() {
            this.checkForComodification()
            return this.map.keysArray[this.index] as K
        }

    override val value: V
        get() {
            this.checkForComodification()
            val values = this.map.valuesArray!!
            return values[this.index] as V
        }

    override fun hashCode(): Int {
        val key = this.key
        val keyHash = if (key != null) key.hashCode() else 0
        val value = this.value
        // A null key or value counts as hash 0; for example, key hash 3 with a null value gives 3
        // xor 0 = 3.
        return keyHash xor (if (value != null) value.hashCode() else 0)
    }

    override fun setValue(newValue: V): V {
        this.checkForComodification()
        val backingMap = this.map
        backingMap.checkIsMutable()
        var values = backingMap.valuesArray
        // Values are allocated lazily on the first write
        if (values == null) {
            val length = backingMap.keysArray.size
            if (length < 0) {
                Failures.illegalArgument("capacity must be non-negative.")
                return null as V
            }
            // The new array is sized to keysArray so every key index has a value slot.
            values = arrayOfNulls<Any?>(length)
            backingMap.valuesArray = values
        }
        val position = this.index
        val oldValue = values[position]
        values[position] = newValue
        // When the array was just allocated, the old value read above is null.
        return oldValue as V
    }

    override fun toString(): String {
        return "" + this.key + "=" + this.value
    }
}
