/*
 * Holds fixed composable content (icons, button labels and spacer list items) as single lambda
 * objects inside an object, so callers pass the same instances on every use instead of creating
 * new lambdas. No entry takes parameters or captures outside state; the only inputs are drawable
 * resources and the current MaterialTheme colour scheme, both read when a lambda runs. Each
 * lambda's receiver type limits where it can be invoked: RowScope entries as row-shaped content
 * such as button bodies, LazyItemScope entries as lazy list item content, and plain ones in slots
 * expecting a composable with no receiver.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.velmera.attendance.R
import com.velmera.attendance.ui.VSpace

/**
 * Capture-free composable lambdas shared by the class screen.
 */
object `ComposableSingletons$ClassScreenKt` {
  /**
   * Accessibility services read this description aloud, and the same holds for the "More" icon
   * below.
   */
  internal val `lambda$443909708`: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_back),
      contentDescription = "Back"
    )
  }

  internal val `lambda$_1184061114`: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_more),
      contentDescription = "More"
    )
  }

  internal val `lambda$1623907468`: @Composable () -> Unit = {
    Text(
      text = "Rename"
    )
  }

  internal val `lambda$1342192771`: @Composable () -> Unit = {
    Text(
      text = "Delete class"
    )
  }

  internal val `lambda$1240218602`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Try again"
    )
  }

  internal val `lambda$_1591915309`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Resume beacon"
    )
  }

  internal val `lambda$1380162152`: @Composable LazyItemScope.() -> Unit = {
    VSpace(24.dp)
  }

  internal val `lambda$172027048`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Approve all"
    )
  }

  /**
   * The colour is looked up from MaterialTheme at composition time, so this destructive label
   * follows the active scheme; "Remove from class" works the same way.
   */
  internal val `lambda$_2103186277`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Deny",
      color = MaterialTheme.colorScheme.error
    )
  }

  internal val `lambda$_970129976`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Approve"
    )
  }

  internal val `lambda$1946886878`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Present"
    )
  }

  internal val `lambda$_2023542713`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Late"
    )
  }

  /**
   * A null contentDescription marks the icon as decorative and leaves the Text to carry the label,
   * and the two leading spaces in the text put a gap after the icon.
   */
  internal val `lambda$1141381982`: @Composable RowScope.() -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_add),
      contentDescription = null
    )
    Text(
      text = "  Add"
    )
  }

  internal val `lambda$_1910682846`: @Composable LazyItemScope.() -> Unit = {
    VSpace(24.dp)
  }

  internal val `lambda$_951919792`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Just unlink (new phone, no warning)"
    )
  }

  internal val `lambda$_1625127641`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Remove card"
    )
  }

  internal val `lambda$207254569`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Unlink phone…"
    )
  }

  internal val `lambda$1610209621`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Remove from class",
      color = MaterialTheme.colorScheme.error
    )
  }

  internal val `lambda$72990653`: @Composable LazyItemScope.() -> Unit = {
    VSpace(24.dp)
  }

  internal val `lambda$1843568565`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Use a different SF2 form"
    )
  }

  internal val `lambda$1219038878`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Use a different spreadsheet"
    )
  }

  internal val `lambda$_1781509571`: @Composable RowScope.() -> Unit = {
    Text(
      text = "Use a different Word form"
    )
  }

  /**
   * Four LazyItemScope entries have identical bodies, but each is a separate object, so each
   * caller keeps its own instance.
   */
  internal val `lambda$_527986170`: @Composable LazyItemScope.() -> Unit = {
    VSpace(24.dp)
  }
}
