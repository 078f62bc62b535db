/*
 * Keeps thirteen composable lambdas for the admin screen as fields of a nested object. Each is
 * built once by composableLambdaInstance with a fixed integer key and handed out through an
 * internal getter. None of the bodies captures outside values: one draws a back icon, two supply
 * button labels, three place the same skeleton placeholder into lazy list items, six show section
 * headings and one shows a loading row. Every body runs the same steps in order: record source
 * information, decide from the changed bits whether to run or skip, open a trace section only
 * while tracing is on, emit its content, then close the trace section.
 */
package com.velmera.attendance.ui.teacher

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.velmera.attendance.R
import com.velmera.attendance.ui.HSpace

/**
 * Shared composable lambdas used by the admin screen, created once and reused across compositions.
 */
internal object ComposableSingletons {

    /**
     * Groups the admin screen lambdas. Kotlin runs all property initializers on the first access
     * to the object, so the first read of any getter builds all thirteen instances at once.
     */
    object AdminScreenKt {

        /**
         * Back icon content with no receiver. The key 1591730339 identifies this instance to the
         * runtime and differs from every other key here. The false argument marks the lambda as
         * untracked, which matches a body that reads no state. The trailing cast narrows the
         * returned lambda object to the plain function type that the getter exposes.
         */
        private val lambda1591730339: (Composer, Int) -> Unit = composableLambdaInstance(
            1591730339, false,
        ) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C187@10023L35,187@10018L49:AdminScreen.kt#sr2rn0")
            // With no parameters, only the low bits of changed matter. For changed = 0x2, 0x2 and
            // 0x3 is 0x2, so the first argument is false and shouldExecute may skip when the
            // composer is skipping. For changed = 0x3 the masked value is 0x3, so the first
            // argument is true and the body runs. The force bit, changed and 0x1, goes in as the
            // second argument.
            if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
                // Start and end sit behind the same isTraceInProgress check, so they stay paired.
                // A start without its end would leave a trace section open.
                if (isTraceInProgress()) {
                    traceEventStart(1591730339, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}1591730339.<anonymous> (AdminScreen.kt:187)")
                }
                // The drawable comes from the app's resources, and contentDescription gives
                // accessibility services a spoken label for the icon.
                Icon(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = "Back",
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When skipping, the composer jumps past the group this body would emit, and the
                // output from the previous composition stays in place.
                composer.skipToGroupEnd()
            }
        } as (Composer, Int) -> Unit

        /**
         * Label content for a RowScope slot. The receiver is ignored, so the only input that
         * reaches the skip check is the changed value.
         */
        private val lambda1241533639: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
            1241533639, false,
        ) { _: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C192@10373L15:AdminScreen.kt#sr2rn0")
            // For receiver lambdas the mask is 0x11, and a result of exactly 0x10 allows skipping.
            // For changed = 0x10 the masked value is 0x10, the first argument is false, and the
            // composer may skip. For changed = 0x11 the masked value is 0x11, so the body runs.
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(1241533639, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}1241533639.<anonymous> (AdminScreen.kt:192)")
                }
                Text("Refresh")
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (RowScope, Composer, Int) -> Unit

        /**
         * Lazy list item content that shows AdminSkeleton while ignoring the LazyItemScope
         * receiver. Keys 1929159020 and -2009064984 carry identical bodies as separate instances,
         * so changing the placeholder here changes only this one slot.
         */
        private val lambdaMinus57087037: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            -57087037, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C214@11929L15:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-57087037, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}-57087037.<anonymous> (AdminScreen.kt:214)")
                }
                AdminSkeleton()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * A second skeleton item with the same body as -57087037. Its separate key keeps it a
         * distinct instance that the runtime tells apart from the first.
         */
        private val lambda1929159020: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            1929159020, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C241@14128L15:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(1929159020, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}1929159020.<anonymous> (AdminScreen.kt:241)")
                }
                AdminSkeleton()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * Heading item for pending quotations. Every InboxHeading call in this object passes a
         * short title first and a longer instruction sentence second.
         */
        private val lambdaMinus50325264: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            -50325264, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C248@14768L117:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-50325264, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}-50325264.<anonymous> (AdminScreen.kt:248)")
                }
                // The strings are constants fixed when the lambda is built, so any reader of this
                // getter shows the same wording.
                InboxHeading(
                    "Department quotations",
                    "Email each one a price from your own email, then mark it read and confirmed.",
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * Heading item for payments that were already approved. Its text asks the reader to
         * confirm or reverse each one.
         */
        private val lambdaMinus2016945304: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            -2016945304, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C258@15685L183:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-2016945304, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}-2016945304.<anonymous> (AdminScreen.kt:258)")
                }
                // The claim that premium is already on lives only in this wording. This lambda
                // emits text and neither checks nor changes any account state.
                InboxHeading(
                    "Approved automatically: check your wallet",
                    "Premium is already on. Find each Ref No. and amount in your GCash or MariBank history, then confirm, or take it back.",
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * Heading item for teacher requests, under key -922118871.
         */
        private val lambdaMinus922118871: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            -922118871, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C267@16427L156:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-922118871, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}-922118871.<anonymous> (AdminScreen.kt:267)")
                }
                // The free Basic tier and the once-per-phone trial are only described in this
                // text. Nothing in this lambda grants, limits or checks them.
                InboxHeading(
                    "Teacher requests",
                    "Approve only people you can confirm are teachers. Approving gives free Basic and a 7-day Premium trial (once per phone).",
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * Heading item for payments waiting for a check, which differ from the automatically
         * approved ones under key -2016945304.
         */
        private val lambda172707562: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            172707562, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C274@17055L126:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(172707562, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}172707562.<anonymous> (AdminScreen.kt:274)")
                }
                // Reference number and amount are named here only as instructions to the reader.
                // No values are shown or compared.
                InboxHeading(
                    "Payments to check",
                    "Find each reference number and amount in your GCash or MariBank history before approving.",
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * Heading item for quotations already handled. In wording it pairs with the
         * pending-quotations heading under key -50325264.
         */
        private val lambda1910288912: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            1910288912, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C290@18406L75:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(1910288912, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}1910288912.<anonymous> (AdminScreen.kt:290)")
                }
                // The call fits on one line but still passes both arguments: a title and a short
                // note.
                InboxHeading("Quotations read and confirmed", "Already answered by email.")
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * Heading item for declined requests. Only the text says that a new request reappears
         * under To do.
         */
        private val lambda370700424: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            370700424, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C302@19401L90:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(370700424, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}370700424.<anonymous> (AdminScreen.kt:302)")
                }
                // Both strings are literals, so renaming the To do section elsewhere leaves this
                // note unchanged.
                InboxHeading(
                    "Declined requests",
                    "They can send a new request; it shows up under To do.",
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * A third skeleton item with the same body as -57087037 and 1929159020, kept as its own
         * instance under key -2009064984.
         */
        private val lambdaMinus2009064984: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            -2009064984, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C329@21313L15:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-2009064984, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}-2009064984.<anonymous> (AdminScreen.kt:329)")
                }
                AdminSkeleton()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * Lazy item that shows a loading row instead of a skeleton, under key -960640535.
         */
        private val lambdaMinus960640535: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(
            -960640535, false,
        ) { _: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C370@24105L156:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-960640535, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}-960640535.<anonymous> (AdminScreen.kt:370)")
                }
                // CenterVertically lines the 18 dp spinner up with the taller or shorter text
                // line, so their centres match.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A 2 dp stroke keeps the ring thin at this small 18 dp size. With no progress
                    // argument, the indicator spins indefinitely.
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    // The 10 dp horizontal gap separates the spinner from the label.
                    HSpace(10.dp)
                    Text("Loading\u2026")
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (LazyItemScope, Composer, Int) -> Unit

        /**
         * Label for a Save slot with a RowScope receiver. It uses the same 0x11 skip rule as the
         * Refresh label.
         */
        private val lambdaMinus901618710: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
            -901618710, false,
        ) { _: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C534@34391L12:AdminScreen.kt#sr2rn0")
            if (composer.shouldExecute(changed and 0x11 != 0x10, changed and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(-901618710, changed, -1, "com.velmera.attendance.ui.teacher.ComposableSingletons${'$'}AdminScreenKt.lambda${'$'}-901618710.<anonymous> (AdminScreen.kt:534)")
                }
                Text(text = "Save")
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        } as (RowScope, Composer, Int) -> Unit
        /**
         * Each getter returns its private field unchanged, so repeated reads give the identical
         * object. An equality check between two compositions therefore sees no change in these
         * lambdas.
         */
        internal val `lambda$1591730339`: (Composer, Int) -> Unit
            get() = lambda1591730339
        internal val `lambda$1241533639`: (RowScope, Composer, Int) -> Unit
            get() = lambda1241533639
        internal val `lambda$_57087037`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambdaMinus57087037
        internal val `lambda$1929159020`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambda1929159020
        internal val `lambda$_50325264`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambdaMinus50325264
        internal val `lambda$_2016945304`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambdaMinus2016945304
        internal val `lambda$_922118871`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambdaMinus922118871
        internal val `lambda$172707562`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambda172707562
        internal val `lambda$1910288912`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambda1910288912
        internal val `lambda$370700424`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambda370700424
        internal val `lambda$_2009064984`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambdaMinus2009064984
        internal val `lambda$_960640535`: (LazyItemScope, Composer, Int) -> Unit
            get() = lambdaMinus960640535
        /**
         * A new lambda needs a private field with its own key and a matching getter like this one.
         */
        internal val `lambda$_901618710`: (RowScope, Composer, Int) -> Unit
            get() = lambdaMinus901618710
    }
}
