/*
 * Subtracts each Float delta it receives from a shared Ref.FloatRef running total and passes the
 * new total to callback; both kind branches behave identically.
 */
package unnamed

import kotlin.jvm.internal.Ref

class OffsetSubtractFunction(val accumulator: Ref.FloatRef, val callback: Function1<Any?, Unit>, val kind: Byte) : Function1<Any?, Unit> {

    override fun invoke(delta: Any?) {
        val target = callback
        val total = accumulator
        val amount = delta as Float
        when(kind)
        {
            0.toByte() -> {
                // For example, a total of 10f and a delta of 3f leave 7f in the shared ref, and 7f
                // is passed on.
                val remaining = (total.element - amount)
                total.element = remaining
                target.invoke(total.element)
            }
            else -> {
                val remaining = (total.element - amount)
                total.element = remaining
                target.invoke(total.element)
            }
        }
    }
}
