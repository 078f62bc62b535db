/*
 * One Function1 whose behaviour is fixed by kind, a code that selects a small conversion or
 * predicate. Several branches convert between Offset and AnimationVector2D, and between Float, Int
 * or androidx.compose.ui.unit.c and AnimationVector1D. Others measure delete ranges around a text
 * cursor as SurroundingDelete values, restore an EditorValue from a saved two-element list, pick a
 * scroll orientation, test night mode or split a styled annotation range. Many branches only cast
 * input and return Unit, so a wrong input type throws ClassCastException. The text branches read
 * the cursor from the low 32 bits of the packed selection Long.
 */
package unnamed

import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset

class VectorConverterFunction(val kind: Byte) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? {
        return when(kind) {
            0.toByte() -> {
                // The result is true unless entry is non-null with status 2, so a null entry
                // yields true.
                val entry = input as StatusEntry<*>?
                !(entry != null && entry.status == 2)
            }

            1.toByte() -> {
                val offset = input as Offset
                // Unspecified offsets (both halves NaN) map to the unspecified vector
                if ((offset.packedValue and 0x7fffffff7fffffffL) != 9205357640488583168L) {
                    // The high 32 bits hold x's float bits and the low 32 bits hold y's; for
                    // example, packed 0x3F80000040000000 gives x = 1f and y = 2f.
                    val x = Float.fromBits((offset.packedValue shr 32).toInt())
                    val y = Float.fromBits((offset.packedValue and 0xffffffffL).toInt())
                    AnimationVector2D(x, y)
                } else {
                    AnimationVectors.unspecified2D
                }
            }

            2.toByte() -> {
                val vector = input as AnimationVector2D
                // This is the inverse of kind 1. v2's bits are masked to 32 bits because a
                // negative float's bits sign-extend in toLong and would otherwise overwrite the
                // high half that holds v1.
                Offset((vector.v1.toRawBits().toLong() shl 32) or (vector.v2.toRawBits().toLong() and 0xffffffffL))
            }

            3.toByte() -> {
                // The result is true only for a null input.
                input == null
            }

            4.toByte() -> {
                input as ListenerEvent
                Unit
            }

            5.toByte() -> {
                input as androidx.compose.ui.layout.w.a
                Unit
            }

            6.toByte() -> {
                androidx.compose.ui.semantics.c.c(input as androidx.compose.ui.semantics.d)
                Unit
            }

            7.toByte() -> {
                input as EventTarget
                Unit
            }

            8.toByte() -> {
                val resources = input as Resources
                (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            }

            9.toByte() -> {
                input as Float
                Unit
            }

            10.toByte() -> {
                val selectionState: TextSelectionBase = input as TextFieldSelection
                val text = selectionState.textValue.text
                // The cursor is the low 32 bits of selection, so a packed selection whose low half
                // is 5 gives cursor 5.
                val cursor = (selectionState.selection and 0xffffffffL).toInt()
                // Start of the code point (or break) preceding the cursor
                val previousOffset: Int
                // A cursor at 0 has nothing before it and ends as null. A negative precedingBreak
                // result falls back to stepping back one code point; for example, text "a"
                // followed by a surrogate-pair emoji with cursor 3 gives offset 1 and a deletion
                // of 2 chars.
                if (cursor > 0) {
                    val breaker = TextOffsets.breakerOrNull()
                    if (breaker == null) {
                        previousOffset = if (cursor > 0) {
                            Character.offsetByCodePoints(text, cursor, -1)
                        } else {
                            -1
                        }
                    }
                    else {
                        var found = breaker.precedingBreak(cursor - 1, text)
                        if (found < 0) {
                            found = if (cursor > 0) {
                                Character.offsetByCodePoints(text, cursor, -1)
                            } else {
                                -1
                            }
                        }
                        previousOffset = found
                    }
                }
                else {
                    previousOffset = -1
                }
                if (previousOffset != -1) {
                    val length = (selectionState.selection and 0xffffffffL).toInt() - previousOffset
                    // Backward deletions put the count in the first argument, while kinds 11, 13
                    // and 15 put it in the second.
                    SurroundingDelete(length, 0)
                }
                else {
                    null
                }
            }

            11.toByte() -> {
                val selectionState: TextSelectionBase = input as TextFieldSelection
                val text = selectionState.textValue.text
                val nextOffset = TextOffsets.nextCodePointOffset(text, (selectionState.selection and 0xffffffffL).toInt())
                // An offset of -1 from nextCodePointOffset yields null instead of a deletion.
                if (nextOffset != -1) {
                    val length = nextOffset - (selectionState.selection and 0xffffffffL).toInt()
                    SurroundingDelete(0, length)
                }
                else {
                    null
                }
            }

            12.toByte() -> {
                val selectionState: TextSelectionBase = input as TextFieldSelection
                val number: Number? = selectionState.wordStartBefore()
                if (number != null) {
                    val intValue = number.toInt()
                    // For example, cursor 7 and word start 4 give SurroundingDelete(3, 0).
                    val length = (selectionState.selection and 0xffffffffL).toInt() - intValue
                    SurroundingDelete(length, 0)
                }
                else {
                    null
                }
            }

            13.toByte() -> {
                val selectionState: TextSelectionBase = input as TextFieldSelection
                val number: Number? = selectionState.wordEndAfter()
                if (number != null) {
                    val intValue = number.toInt()
                    // For example, cursor 7 and word end 9 give SurroundingDelete(0, 2).
                    val length = intValue - (selectionState.selection and 0xffffffffL).toInt()
                    SurroundingDelete(0, length)
                }
                else {
                    null
                }
            }

            14.toByte() -> {
                val selectionState: TextSelectionBase = input as TextFieldSelection
                val number: Number? = selectionState.lineStartBefore()
                if (number != null) {
                    val intValue = number.toInt()
                    // The deletion runs from the line start up to the cursor; a null line start
                    // yields null.
                    val length = (selectionState.selection and 0xffffffffL).toInt() - intValue
                    SurroundingDelete(length, 0)
                }
                else {
                    null
                }
            }

            15.toByte() -> {
                val selectionState: TextSelectionBase = input as TextFieldSelection
                val number: Number? = selectionState.lineEndAfter()
                if (number != null) {
                    val intValue = number.toInt()
                    // The deletion runs from the cursor to the line end; a null line end yields
                    // null.
                    val length = intValue - (selectionState.selection and 0xffffffffL).toInt()
                    SurroundingDelete(0, length)
                }
                else {
                    null
                }
            }

            16.toByte() -> {
                val list = input as List<*>
                // The list must hold the Float value at index 0 and the Boolean at index 1, where
                // true means Vertical; a shorter list throws IndexOutOfBoundsException.
                val orientation = if (list[1] as Boolean) ScrollOrientation.Vertical else ScrollOrientation.Horizontal
                val value = list[0] as Float
                OrientedPosition(orientation, value)
            }

            17.toByte() -> {
                input as EditorValue
                Unit
            }

            18.toByte() -> {
                val list = input as List<*>
                val first = list[0]
                val textSaver = TextSavers.annotatedTextSaver
                val restoredText = if (first == false || first == null) {
                    null
                }
                else {
                    (textSaver.restore as Function1<Any?, Any?>).invoke(first) as androidx.compose.ui.text.b
                }
                // A saved slot holding null or false gives null here, and the !! then throws
                // NullPointerException, so both a saved text and a saved range are required.
                restoredText!!
                val second = list[1]
                val rangeSaver = TextSavers.rangeSaver
                val restoredRange = if (second == false || second == null) {
                    null
                }
                else {
                    (rangeSaver.restore as Function1<Any?, Any?>).invoke(second) as TextSelectionRange
                }
                restoredRange!!
                EditorValue(restoredText, restoredRange.packedValue, null)
            }

            19.toByte() -> {
                input as List<*>
                Unit
            }

            20.toByte() -> {
                input as androidx.compose.ui.text.input.a
                Unit
            }

            21.toByte() -> {
                input as List<*>
                Unit
            }

            22.toByte() -> {
                input as androidx.compose.ui.text.input.a
                Unit
            }

            23.toByte() -> {
                input as ThemeScope
                Unit
            }

            24.toByte() -> {
                val range = input as AnnotatedRange
                val item = range.item
                // Styled annotations get an extra range carrying their base style
                if (item is StyledAnnotation) {
                    val styles = item.styles()
                    // The extra range is added only when at least one of the four styles is set.
                    // It keeps the same start and end and uses style, or a new
                    // androidx.compose.ui.text.f() when style is null, for example when only
                    // hoveredStyle is set.
                    if (styles != null && (styles.style != null || styles.focusedStyle != null || styles.hoveredStyle != null || styles.pressedStyle != null)) {
                        val currentStyles = (range.item as StyledAnnotation).styles()
                        val style = currentStyles?.style ?: androidx.compose.ui.text.f()
                        val ranges = arrayOf(
                            range,
                            AnnotatedRange(
                                range.start,
                                range.end,
                                style
                            )
                        )
                        // The original range stays first, and this return leaves invoke with the
                        // two-element list directly.
                        return listOf(*ranges)
                    }
                }
                // Unstyled items, or items with no style set, yield a one-element list.
                listOf(*arrayOf(range))
            }

            25.toByte() -> {
                val receiver = input as androidx.compose.ui.semantics.d
                val unit = Unit
                // SemanticsKeys.flagKey is passed with Unit to receiver.a, and Unit is returned.
                receiver.a(SemanticsKeys.flagKey, unit)
                unit
            }

            26.toByte() -> {
                val value = input as Float
                AnimationVector1D(value)
            }

            27.toByte() -> {
                // Ints become floats here, and kind 28 turns them back into Ints.
                val value = (input as Int).toFloat()
                AnimationVector1D(value)
            }

            28.toByte() -> {
                val vector = input as AnimationVector1D
                // toInt truncates toward zero, so 2.9f gives 2, -2.9f gives -2 and NaN gives 0.
                vector.value.toInt()
            }

            else -> {
                // This branch serves every kind code not listed above, and the input must be
                // androidx.compose.ui.unit.c.
                val value = (input as androidx.compose.ui.unit.c).g()
                AnimationVector1D(value)
            }
        }
    }
}
