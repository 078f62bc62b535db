package unnamed

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

/**
 * [CoroutineContext] that holds more than one element.
 * The elements are laid out in a linked list: [element] is the last one and [left] holds the rest,
 * so lookup is O(size). [minusKey] keeps the order of the remaining elements.
 */
class CombinedContext(
    @JvmField val element: Element,
    @JvmField val left: CoroutineContext
) : CoroutineContext, Serializable {
    /**
     * Elements are checked newest first, walking left; a key that appears more than once resolves
     * to the outermost match.
     */
    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun<R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: Key<*>): CoroutineContext {
        // When this node's element has the key, only left remains and left is not searched for the
        // same key.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Nothing was removed below, so this instance is returned instead of an equal copy.
            newLeft === left -> this
            // A node is never built over an empty left; the single element stands alone instead.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext) return false
        // Both contexts must hold the same number of elements
        var otherSize = 2
        var otherCur: CombinedContext = other
        while (true) {
            otherCur = otherCur.left as? CombinedContext ?: break
            otherSize++
        }
        var size = 2
        var cur: CombinedContext = this
        while (true) {
            cur = cur.left as? CombinedContext ?: break
            size++
        }
        if (otherSize != size) return false
        // Every element of this context must also be found in the other one
        cur = this
        while (true) {
            if (other[cur.element.key] != cur.element) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The innermost left is cast to Element, so every chain must end in a plain
                // element.
                return other[(next as Element).key] == next
            }
        }
    }

    /**
     * A sum does not depend on order, which matches equals ignoring element order.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Example: elements A then B give "[A, B]".
     */
    override fun toString(): String = "[" + fold("") {
            acc, element -> if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
