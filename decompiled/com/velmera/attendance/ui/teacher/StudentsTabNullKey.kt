/*
 * Answers null for every item, so all student rows share one content type.
 */
package com.velmera.attendance.ui.teacher

import kotlin.jvm.functions.Function1

/**
 * Default content type of the student list items: none.
 */
object StudentsTabNullKey: Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
