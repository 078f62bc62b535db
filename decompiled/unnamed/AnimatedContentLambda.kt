/*
 * Renders one target state inside an animated content transition. It picks a content transform for
 * the target by passing specProvider either the given scope, a new SegmentScope or initialOffset.
 * It derives the exit transition the same way and updates VisibilityFlags for whether this target
 * is current or leaving. It then hands everything, together with an AnimatedItemContent child
 * wrapping contentLambda and sizeTransformSpec, to androidx.compose.animation.e.a. Each derived
 * value is read back with composer.f() and rebuilt only when a comparison through the composer
 * reports true or the value read equals the sentinel from a_3.a().
 */
package unnamed

class AnimatedContentLambda(
    val targetState: Any?,
    val transitionState: ContentTransition,
    val scope: SegmentScope?,
    val specProvider: Function1<Any?, Any?>,
    val initialOffset: AnimatedScope,
    val contentLambda: androidx.compose.runtime.snapshots.e<Any?>,
    val sizeTransformSpec: Function4<Any?, Any?, Any?, Any?, Any?>
) : LambdaBase(2), Function2<androidx.compose.runtime.g, Int, Unit> {
    override fun invoke(composer: androidx.compose.runtime.g, changed: Int) {
        // For example, changed = 2 gives (2 and 3) == 2, so false is passed as the first argument;
        // when composer.D returns false, the whole body is skipped and the else branch calls
        // composer.A().
        if (composer.D((changed and 3) != 2, changed and 1)) {
            if (androidx.compose.runtime.h.c()) {
                // This call is paired with h.g() at the end of the body, and both are guarded by
                // the same h.c() check.
                androidx.compose.runtime.h.h(427839334, changed, -1, "androidx.compose.animation.AnimatedContentImpl.<anonymous>.<anonymous> (AnimatedContent.kt:1141)")
            }
            val transition = transitionState
            val targetValueState = transition.targetValueState
            val currentValueState = transition.currentValueState
            val currentTarget = targetValueState.value
            val target = targetState
            // The equality of this target with the transition's target value is passed through
            // composer.d; together with the sentinel check below, the result decides whether
            // transform is rebuilt.
            val targetChanged = composer.d(target == currentTarget)
            var transform = composer.f()
            val provider = specProvider
            val segmentScope = scope
            val offsetScope = initialOffset
            // There are three cases. If this target is the transition's target and a scope exists,
            // that scope is used. If the target is neither end of the current segment, a
            // SegmentScope from the segment's initial state to the target is built; for example,
            // segment A to B with target C gives SegmentScope(offsetScope, A, C). Otherwise
            // initialOffset is used.
            if (targetChanged || transform == androidx.compose.runtime.g.a_3.a()) {
                if (target == targetValueState.value && segmentScope != null) {
                    transform = provider.invoke(segmentScope) as androidx.compose.animation.g
                }
                else if (target != transition.segment().initialState() && target != transition.segment().targetState()) {
                    transform = provider.invoke(SegmentScope(offsetScope, transition.segment().initialState(), target)) as androidx.compose.animation.g
                }
                else {
                    transform = provider.invoke(offsetScope) as androidx.compose.animation.g
                }
                composer.M(transform)
            }
            val contentTransform = transform as androidx.compose.animation.g
            val isSegmentTarget = transition.segment().targetState() == target
            val isTarget = target == targetValueState.value
            // Kotlin's infix or does not short-circuit, so both composer.d calls run on every
            // pass.
            val exitChanged = composer.d(isSegmentTarget) or composer.d(isTarget)
            var exit = composer.f()
            if (exitChanged || exit == androidx.compose.runtime.g.a_3.a()) {
                // The segment's own target state always gets k.a. Other targets take field b of a
                // transform computed in the reverse direction; for example, segment A to B with
                // target C uses SegmentScope(offsetScope, C, A).
                exit = if (transition.segment().targetState() != target && (target != targetValueState.value || segmentScope == null)) {
                    if (target != transition.segment().initialState() && target != transition.segment().targetState()) {
                        (provider.invoke(SegmentScope(offsetScope, target, transition.segment().initialState())) as androidx.compose.animation.g).b
                    }
                    else {
                        (provider.invoke(offsetScope) as androidx.compose.animation.g).b
                    }
                }
                else {
                    androidx.compose.animation.k.a
                }
                composer.M(exit)
            }
            val exitTransition = exit as androidx.compose.animation.k
            var flags = composer.f()
            val empty = androidx.compose.runtime.g.a_3
            // This is created only when the sentinel is read, so one VisibilityFlags instance is
            // kept, and its two values are overwritten on every pass below.
            if (flags == empty.a()) {
                flags = VisibilityFlags(target == currentValueState.value)
                composer.M(flags)
            }
            val visibility = flags as VisibilityFlags
            val enterTransition = contentTransform.a_3
            val keyedModifier: androidx.compose.ui.g = KeyedModifier(contentTransform.c.b(), target)
            // For example, with current A, target B and no pending state, target B gets isCurrent
            // false and isLeaving true, and target A gets isCurrent true and isLeaving false.
            visibility.isCurrent.value = target == currentValueState.value
            visibility.isLeaving.value = target == targetValueState.value && target != currentValueState.value
                    && target != transition.pendingState()
            val modifier = keyedModifier.c(visibility)
            val instanceChanged = composer.k(target)
            var targetFilter = composer.f()
            // TargetStateFunction with kind 0 is rebuilt when composer.k(target) returns true or
            // the slot holds the sentinel.
            if (instanceChanged || targetFilter == empty.a()) {
                targetFilter = TargetStateFunction(target, 0.toByte())
                composer.M(targetFilter)
            }
            val filter = targetFilter as Function1<Any?, Any?>
            val exitTransitionChanged = composer.V(exitTransition)
            var exitFactory = composer.f()
            // ExitTransitionFunction is rebuilt whenever composer.V reports true for the current
            // exitTransition.
            if (exitTransitionChanged || exitFactory == empty.a()) {
                exitFactory = ExitTransitionFunction(exitTransition)
                composer.M(exitFactory)
            }
            androidx.compose.animation.e.a(
                transition,
                filter,
                modifier,
                enterTransition,
                exitTransition,
                exitFactory as Function2<Any?, Any?, Any?>,
                androidx.compose.runtime.internal.b.c(1831990167, true, AnimatedItemContent(target, contentLambda, offsetScope, sizeTransformSpec), composer, 54),
                composer,
                100663296,
            )
            if (androidx.compose.runtime.h.c()) {
                androidx.compose.runtime.h.g()
            }
        }
        else {
            composer.A()
        }
    }

}
