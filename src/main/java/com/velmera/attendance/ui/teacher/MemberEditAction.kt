/*
 * Puts the member into the shared editing state. Compose readers of that state then recompose with
 * this member as the one being edited.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.runtime.MutableState

import com.velmera.core.Member


/**
 * Starts editing the given member.
 */
internal class MemberEditAction(
  private val member: Member,
  private val editing: MutableState<Member?>,
):
    () -> Unit {
    override fun invoke() {
        editing.value = member
    }
}
