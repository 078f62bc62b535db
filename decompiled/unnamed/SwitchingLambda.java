/*
 * One function type standing in for three behaviours picked by kind, each casting the four untyped
 * arg slots and using the int spacing. Kind 0 works out an alignment offset for each placeable and
 * hands it, with the matching int array entry, to the placement scope. Kind 1 builds a content
 * transform whose pieces depend on the target direction. Any other kind decides one step of a
 * focus search.
 */
package unnamed;

public final class SwitchingLambda implements kotlin.jvm.functions.Function1 {
    public final byte kind;
    public final Object arg0;
    public final Object arg1;
    public final int spacing;
    public final Object arg2;
    public final Object arg3;

    /**
     * What each slot means depends on kind; every branch casts the slots to the types it expects,
     * so a mismatched slot fails with ClassCastException when invoke runs.
     */
    public SwitchingLambda(byte kind, int spacing, Object arg0, Object arg1, Object arg2, Object arg3) {
        this.kind = kind;
        this.spacing = spacing;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Shortcut for kind 0 that fills the slots in the order that branch reads them: placeables,
     * row policy, measure scope, int array.
     */
    public SwitchingLambda(androidx.compose.ui.layout.w[] placeables, androidx.compose.foundation.layout.v v, int i,
            androidx.compose.ui.layout.s measureScope, int[] positions) {
        kind = 0;
        this.arg0 = placeables;
        this.arg1 = v;
        spacing = i;
        this.arg2 = measureScope;
        this.arg3 = positions;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        return switch (kind) {
            case 0 -> {
                final androidx.compose.ui.layout.w[] currentPlaceables = (androidx.compose.ui.layout.w[]) arg0;
                final androidx.compose.foundation.layout.v rowMeasurePolicy = (androidx.compose.foundation.layout.v) arg1;
                final androidx.compose.ui.layout.g measureScope = (androidx.compose.ui.layout.s) arg2;
                final int[] size = (int[]) arg3;
                // For kind 0 the argument is the placement scope.
                final androidx.compose.ui.layout.w.a placementScope = (androidx.compose.ui.layout.w.a) obj;
                int n = 0;

                // n tracks the position so each placeable pairs with size[n]; the int array
                // therefore needs at least as many entries as there are placeables.
                for (final androidx.compose.ui.layout.w aLayoutCurrentPlaceableList : currentPlaceables) {
                    final int i = n + 1;
                    Object alignmentLineProvider = aLayoutCurrentPlaceableList.l();
                    final ParentLayoutData parentData;
                    if (alignmentLineProvider instanceof ParentLayoutData) {
                        parentData = (ParentLayoutData) alignmentLineProvider;
                    } else {
                        parentData = null;
                    }
                    androidx.compose.ui.unit.j coordinates = measureScope.getLayoutDirection();
                    HorizontalCrossAlignment parentCoordinates;
                    if (parentData != null) {
                        parentCoordinates = parentData.crossAlignment;
                    } else {
                        parentCoordinates = null;
                    }

                    int i2;
                    // A child without ParentLayoutData, or with a null crossAlignment, uses the
                    // row policy's alignment instead.
                    if (parentCoordinates != null) {
                        int i3 = aLayoutCurrentPlaceableList.A0();
                        // Both paths call the alignment with the child's A0 result, spacing and
                        // the measure scope's layout direction.
                        i2 = parentCoordinates.horizontal.a(i3, spacing, coordinates);
                    } else {
                        i2 = rowMeasurePolicy.b.a(aLayoutCurrentPlaceableList.A0(), spacing, coordinates);
                    }
                    int parentCoordinates3 = size[n];
                    androidx.compose.ui.layout.w.a.E(placementScope, aLayoutCurrentPlaceableList, i2, parentCoordinates3, 0f, 4, null);

                    n = i;
                }
                yield kotlin.Unit.INSTANCE;
            }
            case 1 -> {
                final androidx.compose.animation.core.t initialSlideIn = (androidx.compose.animation.core.t) arg0;
                final androidx.compose.animation.core.t slide = (androidx.compose.animation.core.t) arg1;
                final androidx.compose.animation.core.t settleSlideOut = (androidx.compose.animation.core.t) arg2;
                final androidx.compose.animation.core.t slideOut = (androidx.compose.animation.core.t) arg3;
                androidx.compose.animation.c finalY = (androidx.compose.animation.c) obj;
                float fixedOffset = androidx.compose.material3.n.a_3;
                // Direction 1 picks one pairing of enter and exit pieces, using offset lambdas of
                // kinds 4 and 2; any other direction picks the mirrored pairing with kinds 3 and
                // 5.
                androidx.compose.animation.g transform = ((TransitionTarget) finalY.d()).direction == 1
                        ? androidx.compose.animation.a.e(androidx.compose.animation.i.h(initialSlideIn, new OffsetLambda((byte) 4))
                        .b(androidx.compose.animation.i.c(slide, 0f, 2, null)),
                        androidx.compose.animation.i.d(settleSlideOut, 0f, 2, null)
                        .b(androidx.compose.animation.i.j(initialSlideIn, new IntOffsetLambda(spacing, (byte) 2))))
                        : androidx.compose.animation.a.e(androidx.compose.animation.i.h(initialSlideIn, new IntOffsetLambda(spacing, (byte) 3))
                        .b(androidx.compose.animation.i.c(slide, 0f, 2, null)),
                        androidx.compose.animation.i.j(initialSlideIn, new OffsetLambda((byte) 5))
                        .b(androidx.compose.animation.i.d(settleSlideOut, 0f, 2, null)));
                // arg3 is used only here, wrapped in a kind 6 SizeSpecLambda and passed with true
                // into SizeTransformSpec.
                SizeSpecLambda slideIn = new SizeSpecLambda(slideOut, (byte) 6);

                yield finalY.a(transform, new SizeTransformSpec(slideIn, true));
            }
            default -> {
                final FocusTarget currentFocus = (FocusTarget) arg0;
                final FocusTarget parent = (FocusTarget) arg1;
                final androidx.compose.ui.geometry.c focusRect = (androidx.compose.ui.geometry.c) arg2;
                final FocusVisitor forward = (FocusVisitor) arg3;
                final BoundsSearchScope searchBeyondBounds = (BoundsSearchScope) obj;
                Boolean result = null;
                // When the current target is not the owner's active focus target, the step answers
                // TRUE without searching.
                if (currentFocus != ((FocusController) ((OwnerView) androidx.compose.ui.node.e.j(parent)).getFocusOwner()).getActiveFocusTarget()) {
                    result = Boolean.TRUE;
                } else {
                    // The int field is passed through as FocusSearch's first argument.
                    boolean found = FocusSearch.search(spacing, forward, parent, focusRect);
                    // Without a match, keep searching (null) while more content lies beyond the bounds
                    if (found || !searchBeyondBounds.hasMore()) {
                        result = found;
                    }
                }
                yield result;
            }
        };
    }
}
