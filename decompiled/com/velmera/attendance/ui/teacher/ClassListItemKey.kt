/*
 * Gives each row index a String key by applying the key function to that class.
 */
package com.velmera.attendance.ui.teacher

import com.velmera.core.SchoolClass

class ClassListItemKey(
  private val `$key`: Function1<SchoolClass, String>,
  private val `$items`: List<SchoolClass>
) : Function1<Int, String> {
  override operator fun invoke(index: Int): String = `$key`(`$items`[index])
}
