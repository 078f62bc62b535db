/*
 * Content-type function that returns null for every item, including null.
 */
package com.velmera.attendance.ui.teacher

object AdminQuoteNullContentType : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
