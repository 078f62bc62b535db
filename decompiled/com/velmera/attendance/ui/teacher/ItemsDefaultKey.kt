package com.velmera.attendance.ui.teacher

// Default per-item function of the history list: yields null for every item.
object ItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument: any item, null included, maps to null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
