package com.velmera.core

import java.util.Arrays

/** Byte-for-byte equality of two optional arrays; two nulls are equal. */
internal fun sameBytes(lhs: ByteArray?, rhs: ByteArray?): Boolean {
    if (lhs == null || rhs == null) return lhs == rhs
    // This compares contents, not references.
    return Arrays.equals(lhs, rhs)
}
