/*
 * Maps a row index to a content type by applying the wrapped function to the class at that index.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.core.SchoolClass

class ClassListItemContentType(
  private val `$contentType`: Function1<SchoolClass, Any?>,
  private val `$items`: List<SchoolClass>
) : Function1<Int, Any?> {
  override operator fun invoke(index: Int): Any? = `$contentType`.invoke(`$items`[index])
}
