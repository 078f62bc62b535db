/*
 * Composes one entry of a lazy list. The index picks a LicenseList.Row from items, and a
 * single-child layout node is set up around it. TeacherListItem then draws that row with the value
 * read from nowDelegate and a click handler bound to the row and profileDelegate. The handler is
 * stored in the composer and reused until the row check reports true. The whole body is skipped
 * when the change bits allow it.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.q
import androidx.compose.foundation.layout.r
import androidx.compose.foundation.lazy.b
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.l0
import androidx.compose.runtime.y
import androidx.compose.runtime.z
import androidx.compose.ui.f

import com.velmera.core.LicenseList

import java.util.List

/** Renders one licence row of the admin list as an animated box holding a [TeacherListItem]. */
class AdminBodyItemContent(private val items: List<Any>, private val nowDelegate: y, private val profileDelegate: z, ) : Function4<b, Int, g, Int, Unit> {
    override operator fun invoke(
        itemScope: b,
        index: Int,
        composer: g,
        changed: Int,
    ) {
        h.d(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // The bits under mask 6 are taken from changed when it has any of them set; otherwise they
        // become 4 or 2, depending on the check on itemScope. The bits under mask 48 are filled
        // the same way, as 32 or 16 from the check on index.
        var dirty = if (changed and 6 == 0) (if (composer.V(itemScope)) 4 else 2) or changed else changed

        if (changed and 48 == 0) dirty =
            dirty or (if (composer.h(index)) 32 else 16)

        // Worked case: with changed = 0 and both checks giving the low value, dirty is 2 or 16 =
        // 18. Then 18 and 147 = 18, which is not 146, so the first argument is true.
        if (composer.D(dirty and 147 != 146, dirty and 1)) {
            if (h.c()) {
                h.h(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }

            // Every element of items must be a LicenseList.Row and index must be in range, or this
            // line throws.
            val row = items.get(index) as LicenseList.Row
            composer.W(732887348)
            h.d(composer, "CN(r)*338@22268L71:AdminScreen.kt#sr2rn0")

            val modifier = b.b(itemScope, androidx.compose.ui.g.a, null, null, null, 7, null)
            val alignment = androidx.compose.ui.b.a.k()
            val propagateMinConstraints = false
            h.f(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
            val measurePolicy = androidx.compose.foundation.layout.p.c(alignment, propagateMinConstraints)
            h.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val compositeKeyHashCode = androidx.compose.runtime.e.b(composer, 0).hashCode()
            val localMap = composer.G()
            val materializedModifier = f.c(composer, modifier)
            val factory = androidx.compose.ui.node.a.f.b()
            h.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (composer.u() !is androidx.compose.runtime.a) {
                androidx.compose.runtime.e.c()
            }
            composer.r()
            if (composer.l()) {
                composer.w(factory)
            } else {
                composer.J()
            }
            val updater = l0.a(composer)
            l0.d(updater, measurePolicy, androidx.compose.ui.node.a.f.d())
            l0.d(updater, localMap, androidx.compose.ui.node.a.f.f())
            l0.b(updater, compositeKeyHashCode, androidx.compose.ui.node.a.f.c())
            l0.c(updater, androidx.compose.ui.node.a.f.a())
            l0.d(updater, materializedModifier, androidx.compose.ui.node.a.f.e())

            h.f(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo")


            val boxScope = r.a as q
            h.f(composer, -1681176198, "C338@22322L15,338@22298L39:AdminScreen.kt#sr2rn0")
            val now = `AdminBody$lambda$37`(nowDelegate)

            h.f(composer, -746967407, "CC(remember):AdminScreen.kt#9igjgp")
            val invalid = composer.k(row)

            var onClick = composer.f()
            // A new handler is built only when the row check is true or the stored slot equals
            // g.a.a(). Otherwise the handler stored earlier is reused.
            if (invalid || onClick == g.a.a()) {
                onClick = `AdminScreenKt$AdminBody$2$4$1$1$31$2$3$1$1$1`(row, profileDelegate)
                composer.M(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onClickAction = onClick as () -> Unit

            // The h.e calls here and below number six, matching the six h.f calls above, so keep
            // the two counts equal when adding or removing steps.
            h.e(composer)
            TeacherListItem(row, now, onClickAction, composer, 0)
            h.e(composer)

            h.e(composer)
            composer.T()
            h.e(composer)
            h.e(composer)

            h.e(composer)
            composer.K()

            if (h.c()) {
                h.g()
            }
        } else {
            composer.A()
        }
    }
}
