package com.velmera.attendance.ui.teacher

/**
 * Returns null for every item and ignores its argument.
 */
object NullKey5 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
