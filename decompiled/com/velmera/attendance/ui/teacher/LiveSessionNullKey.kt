/*
 * Answers null for every item, so all rows of the live list share one content type.
 */
package com.velmera.attendance.ui.teacher

import kotlin.jvm.functions.Function1

/**
 * Default content type of the live session list items: none.
 */
object LiveSessionNullKey: Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
