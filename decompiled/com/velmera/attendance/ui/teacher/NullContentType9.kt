package com.velmera.attendance.ui.teacher

/**
 * Gives every item a null content type, whatever the item is.
 */
object NullContentType9 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
