/*
 * Supplies the content type for every class row, which is always null.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.core.SchoolClass

object ClassListDefaultContentType : Function1<SchoolClass, Any?> {
  override fun invoke(`it`: SchoolClass): Any? {
    return null
  }
}
