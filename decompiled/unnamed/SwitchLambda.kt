/*
 * Bundles many small, unrelated callbacks into one Function1. The constructor captures two values
 * in first and second plus a kind byte. Each call of invoke casts those values to the types that
 * kind expects and runs that kind's body, usually on the argument p1. Depending on the branch it
 * returns Unit, a result object, a Boolean, an empty string, null, or a dispose callback that
 * carries the same captured values. If a value does not have the type its kind expects, the cast
 * throws ClassCastException, and any kind outside 0 to 28 runs the last branch.
 */
package unnamed

import android.app.PendingIntent
import android.content.Intent
import android.os.CancellationSignal

import androidx.credentials.playservices.controllers.identityauth.HiddenActivity

import com.google.android.gms.auth.api.identity.BeginSignInResult

import java.util.Locale

import kotlin.jvm.internal.Ref

/**
 * A [Function1] whose behaviour is chosen at runtime by [kind]; [first] and [second] hold the captured values.
 */
class SwitchLambda(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Byte,
) : (Any?) -> Any? {
    /**
     * Only kind decides the branch. first and second are cast again on every call, so one instance
     * can be invoked many times with different p1 values.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0.toByte() -> {
                val source = first as androidx.compose.foundation.interaction.c
                val interaction = second as PendingInteraction
                source.c(interaction)
                return Unit
            }
            1.toByte() -> {
                val source = first as ProducerSource
                val data = second as ProducerInput
                // A new ProducerCallback is built around the input on every call and wrapped with
                // source, so no callback object is shared between calls.
                val callback = ProducerCallback(data, 0.toByte())
                return ScopedProducer(source, callback)
            }
            2.toByte() -> {
                val popup = first as PopupWindowLayout
                val positionProvider = second as PopupPlacement
                // The provider is set before updatePosition is called, so the update runs with the
                // new provider; the branch then returns a fresh SimpleDisposeCallback of kind 0.
                popup.setPositionProvider(positionProvider)
                popup.updatePosition()
                return SimpleDisposeCallback(0.toByte())
            }
            3.toByte() -> {
                val holder = first as ModifierHolder
                val modifier = second as androidx.compose.ui.g
                // p1 is combined with the captured modifier through c, and the result replaces the
                // holder's modifier, so p1 must be of the same type as modifier.
                holder.updateModifier((p1 as androidx.compose.ui.g).c(modifier))
                return Unit
            }
            4.toByte() -> {
                val owner = first as WorkOwner
                val task = second as AwaitState
                // The pending handle is cancelled and cleared, and then the continuation receives
                // Unit through Y and is cleared too. A second call finds both fields null and does
                // nothing more than return Unit.
                owner.pendingHandle?.cancel()
                owner.pendingHandle = null
                task.continuation?.Y(Unit)
                task.continuation = null
                return Unit
            }
            5.toByte() -> {
                val target = first as AttachTarget
                val options = second as AttachRequest
                val registry = target.registry
                // If a registry is already present, the request's entry is registered there
                // directly. Otherwise a new SourceEntry linked to the request's source is added to
                // that source's entries and registered with the registry the owner resolves.
                if (registry != null) {
                    EntryRegistry.register(registry, options.entry)
                } else {
                    val owner = target.registryOwner
                    // If there is neither a registry nor an owner, Failures.fail is called, and if
                    // that returns, the branch yields null instead of a dispose callback.
                    if (owner == null) {
                        Failures.fail("Unreachable")
                        return null
                    }
                    val source = options.source
                    val link = SourceLink(source, null)
                    val entry = SourceEntry(source, link)
                    source.entries.add(entry)
                    EntryRegistry.register(owner.resolve().registry, entry)
                }
                // Both paths return a DisposeCallback of kind 0 that holds the same target and
                // options.
                return DisposeCallback(target, options, 0.toByte())
            }
            6.toByte() -> {
                val text = first as TextValue
                @Suppress("UNCHECKED_CAST")
                val onValueChange = second as (Any?) -> Any?
                val newText = p1 as TextValue
                // onValueChange runs only when the new value differs from the captured one by
                // equals, so passing an unchanged value produces no callback.
                if (text != newText) {
                    onValueChange.invoke(newText)
                }
                return Unit
            }
            7.toByte() -> {
                val scope = first as kotlinx.coroutines.f
                val focusRect = second as FocusRectSource
                val focusState = p1 as androidx.compose.ui.focus.f
                // A new SwitchSuspendLambda of kind 4, holding the focus state and focusRect, is
                // passed with the captured scope to kotlinx.coroutines.a.b. This branch then
                // returns Unit without waiting on it.
                kotlinx.coroutines.a.b(scope, null, null, SwitchSuspendLambda(focusState, focusRect, null, 4.toByte()), 3, null)
                return Unit
            }
            8.toByte() -> {
                val placeable = first as androidx.compose.ui.layout.w
                val state = second as LayerState
                // p1 is the receiver scope here; the placeable is passed with zero values and the
                // layerBlock that state holds at the moment of the call.
                androidx.compose.ui.layout.w.a.M(
                    p1 as androidx.compose.ui.layout.w.a, placeable, 0, 0, 0.0f, state.layerBlock, 4, null
                )
                return Unit
            }
            9.toByte() -> {
                val offscreenPath = first as androidx.compose.ui.graphics.g0
                val tweenPaint = second as androidx.compose.ui.graphics.n
                val scope = p1 as androidx.compose.ui.graphics.drawscope.c
                // drawContent runs first, so whatever n0 then draws with offscreenPath and
                // tweenPaint comes after the existing content.
                scope.drawContent()
                androidx.compose.ui.graphics.drawscope.e.n0(scope, offscreenPath, tweenPaint, 0.0f, null, 0, 60)
                return Unit
            }
            10.toByte() -> {
                val outline = first as OutlineShape
                val tweenPaint = second as androidx.compose.ui.graphics.n
                val scope = p1 as androidx.compose.ui.graphics.drawscope.c
                scope.drawContent()
                // Same as kind 9, except the path is read from outline on every call instead of
                // being captured directly.
                androidx.compose.ui.graphics.drawscope.e.n0(scope, outline.path, tweenPaint, 0.0f, null, 0, 60)
                return Unit
            }
            11.toByte() -> {
                val handle = first as RegistrationHandle
                val ref = second as RegisteredCallback
                (handle.owner as HandleRegistry).unregister(ref)
                return Unit
            }
            12.toByte() -> {
                val state = first as TextInputState
                val tweenPaint = second as androidx.compose.ui.graphics.n
                val scope = p1 as androidx.compose.ui.graphics.drawscope.c
                scope.drawContent()
                // The content is always drawn. The extra G call happens only while the selection
                // or the cursor is showing.
                if (state.showSelection.value as Boolean || state.showCursor.value as Boolean) {
                    androidx.compose.ui.graphics.drawscope.e.G(
                        scope,
                        tweenPaint,
                        0L,
                        0L,
                        0.0f,
                        null,
                        null,
                        0,
                        126,
                        null
                    )
                }
                return Unit
            }
            13.toByte() -> {
                val node = first as TextEditNode
                val text = p1 as androidx.compose.ui.text.b
                var handled = true
                // Text is taken only when the node is enabled and not readOnly; otherwise handled
                // is false and that is returned.
                if (!node.readOnly && node.enabled) {
                    val session = node.state.inputSession
                    if (session != null) {
                        // With an input session, composition is finished before the text is
                        // committed. The processed value goes to the session first and then to
                        // onValueChange.
                        val edits = listOf<TextEdit>(FinishComposingEdit(), CommitTextEdit(text, 1))
                        val state = node.state
                        val processor = state.editProcessor
                        val onValueChange = state.onValueChange
                        val newValue = processor.apply(edits)
                        session.updateState(null, newValue)
                        onValueChange.invoke(newValue)
                    } else {
                        // No input session: replace the selected range directly and put the cursor after the text
                        val value = node.value
                        val current = value.annotatedString.i_2
                        val selection = value.selection
                        // selection packs the start in the high 32 bits and the end in the low 32;
                        // a selection made backwards has its start after its end, so the smaller
                        // one begins the range. Example: "abcdef" with start 2 and end 5, given
                        // "X", becomes "abXf" and the cursor goes to 1 + 2 = 3.
                        val newText = current
                            .replaceRange(minOf((selection shr 32).toInt(), (selection and 0xffffffffL).toInt()), maxOf((selection shr 32).toInt(), (selection and 0xffffffffL).toInt()), text)
                            .toString()
                        // start is read again from node.value instead of reusing selection; both
                        // give the same number unless node.value changes in between.
                        val start = minOf((node.value.selection shr 32).toInt(), (node.value.selection and 0xffffffffL).toInt())
                        val cursor = text.i_2.length + start
                        // Packing the same offset twice gives a collapsed range, so the new value
                        // holds a cursor and no selection.
                        val range = TextRanges.pack(cursor, cursor)
                        node.state.onValueChange.invoke(TextValue(newText, range, 4))
                    }
                } else {
                    handled = false
                }
                return handled
            }
            14.toByte() -> {
                val cancellationSignal = first as CancellationSignal?
                val controller = second as BeginSignInController
                val context = controller.context
                val result = p1 as BeginSignInResult
                // Nothing is started if the signal is already cancelled. The check is repeated
                // after a failed startActivity, so no failure runnable is posted for a request
                // that was cancelled in the meantime.
                if (!CancellationChecks.isCancelled(cancellationSignal)) {
                    val intent = Intent(context, HiddenActivity::class.java)
                    // The receiver is attached under the BEGIN_SIGN_IN tag, and the pending intent
                    // from the sign-in result travels to HiddenActivity as an extra.
                    HiddenActivityIntents.attachReceiver(controller.resultReceiver, intent, "BEGIN_SIGN_IN")
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", result.pendingIntent)
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        if (!CancellationChecks.isCancelled(cancellationSignal)) {
                            // An exception from startActivity is not rethrown; it is reported on
                            // the controller's callback executor as SwitchRunnable kind 16.
                            controller.callbackExecutor().execute(SwitchRunnable(controller, 16.toByte()))
                        }
                    }
                }
                return Unit
            }
            15.toByte() -> {
                val cancellationSignal = first as CancellationSignal?
                val controller = second as SignInIntentController
                val context = controller.context
                val signInIntent = p1 as PendingIntent
                // Mirrors kind 14, but the PendingIntent comes directly as p1, the tag is
                // SIGN_IN_INTENT, and the failure runnable is kind 17.
                if (!CancellationChecks.isCancelled(cancellationSignal)) {
                    val intent = Intent(context, HiddenActivity::class.java)
                    HiddenActivityIntents.attachReceiver(controller.resultReceiver, intent, "SIGN_IN_INTENT")
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", signInIntent)
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        if (!CancellationChecks.isCancelled(cancellationSignal)) {
                            controller.callbackExecutor().execute(SwitchRunnable(controller, 17.toByte()))
                        }
                    }
                }
                return Unit
            }
            16.toByte() -> {
                val label = first as String?
                val value = second as String?
                androidx.compose.ui.semantics.c.e(p1 as androidx.compose.ui.semantics.d, "$label, $value")
                return Unit
            }
            17.toByte() -> {
                val model = first as androidx.compose.material3.e0
                val locale = second as Locale
                val listData = p1 as List<*>
                // p1 must be a list of at least five entries in this order: start and end as
                // nullable Long, the first and last year as Int, and the mode as Int. Example:
                // [null, null, 1900, 2100, 0] gives the years 1900..2100 with both selection ends
                // null.
                val selectedStart = listData[0] as Long?
                val selectedEnd = listData[1] as Long?
                val yearRange = IntRange(listData[2] as Int, listData[3] as Int)
                val mode = listData[4] as Int
                return DatePickerStateData(selectedStart, selectedEnd, yearRange, mode, model, locale)
            }
            18.toByte() -> {
                val scope = first as AnchoredDragScope
                val node = second as DragNode
                val delta = androidx.compose.ui.geometry.b.j((p1 as DragDelta).delta, 1.0f)
                // Take the packed component that lies along the drag orientation
                val bits = if (node.orientation == DragOrientation.Vertical) delta and 0xFFFFFFFFL else delta shr 32
                // Float.fromBits reinterprets the chosen 32 bits as a float and does not convert
                // an integer value; offsetForDelta then maps the amount before it is dispatched.
                val amount = Float.fromBits(bits.toInt())
                val state = scope.state
                AnchoredDrag.dispatch(state.dragScope, state.offsetForDelta(amount))
                return Unit
            }
            19.toByte() -> {
                val source = first as androidx.compose.foundation.interaction.c
                val interaction = second as ActiveInteraction
                source.c(interaction)
                return Unit
            }
            20.toByte() -> {
                val host = first as CallbackHost
                val attempt = second as PendingCallback
                // Only removes the pending callback from the host's handler; nothing is run.
                host.handler.removeCallbacks(attempt)
                return Unit
            }

            21.toByte() -> {
                val startIndex = first as Ref.IntRef
                val endIndex = second as Ref.IntRef
                val match = p1 as MatchResult
                // Over repeated matches, the start is set only by the first match, while it is
                // still -1, and the end is overwritten each time. Example: matches at 2..4 and
                // 7..8 leave start 2 and end 9. Each match returns an empty string.
                if (startIndex.element == -1) {
                    startIndex.element = match.range.first
                }
                endIndex.element = match.range.last + 1
                return ""
            }

            22.toByte() -> {
                val animation = first as androidx.compose.animation.core.o
                val entry = second as AnimationEntry
                // The entry is passed to a.b and b is set to true before a DisposeCallback of kind
                // 1 holding both values is returned.
                animation.a.b(entry)
                animation.b.value = true
                return DisposeCallback(animation, entry, 1.toByte())
            }

            23.toByte() -> {
                val lineProvider = first as LineSpanProvider
                val measure = second as GridLineMeasure
                // Each span of the line found for p1 is measured in turn. sliceStart grows by each
                // span's length, so each item starts where the previous one ended, and itemIndex
                // counts up from the line's first item. Example: spans 1 and 2 from item 5 give
                // item 5 at slice 0 with length 1 and item 6 at slice 1 with length 2.
                val line = lineProvider.lineAt(p1 as Int?)
                var itemIndex = line.firstItemIndex
                val spans = line.spans as List<*>
                val lines = ArrayList<Any?>(spans.size)
                val count = spans.size
                var sliceStart = 0
                for (index in 0 until count) {
                    val length = (spans[index] as ItemSpan).span.toInt()
                    val constraints = measure.childConstraints(sliceStart, length)
                    lines.add(itemIndex to androidx.compose.ui.unit.a(constraints))
                    itemIndex++
                    sliceStart += length
                }

                return lines
            }

            24.toByte() -> {
                val measure = first as GridLineMeasure
                val measurer = second as LineMeasurer
                val index = p1 as Int
                // A single item is measured on its own, starting at slice 0 and using the span its
                // provider reports for that index.
                val span = measure.spanProvider.spanOf(index)
                val constraints = measure.childConstraints(0, span)
                return measurer.measureLine(index, 0, span, measurer.spacing, constraints)
            }
            25.toByte() -> {
                val holder = first as KeyedStateHolder
                // second is added to keysInUse, and the returned DisposeCallback of kind 2 carries
                // that same key.
                holder.keysInUse.add(second)
                return DisposeCallback(holder, second, 2.toByte())
            }
            26.toByte() -> {
                val owner = first as StateHolderOwner
                val config = second as StateHolderConfig
                val restored = p1 as Map<*, *>
                // p1 is handed to the new holder as the restored map, together with the captured
                // owner and config.
                return KeyedStateHolder(owner, restored, config)
            }
            27.toByte() -> {
                val children = first as List<*>
                val data = second as PlacementData
                val scope = p1 as androidx.compose.ui.layout.w.a
                // Placements.collect may return null, and then nothing is placed. Otherwise each
                // pair is a placeable and an optional offset function, and a missing function
                // falls back to androidx.compose.ui.unit.g.b.
                val placements = Placements.collect(children, data.children)
                if (placements != null) {
                    val size = placements.size
                    for (index in 0 until size) {
                        val (placeable, offset) = placements[index] as Pair<*, *>
                        @Suppress("UNCHECKED_CAST")
                        val offsetProvider = offset as (() -> Any?)?
                        androidx.compose.ui.layout.w.a.F(
                            scope,
                            placeable as androidx.compose.ui.layout.w,
                            if (offsetProvider != null) (offsetProvider.invoke() as androidx.compose.ui.unit.g).a
                            else androidx.compose.ui.unit.g.b
                        )
                    }
                }
                return Unit
            }
            28.toByte() -> {
                val colors = first as androidx.compose.material3.g0
                val animatable = second as androidx.compose.animation.core.a
                val scope = p1 as androidx.compose.ui.graphics.z
                val offset = colors.c.i.b()
                // The height is the low 32 bits of the packed size, reinterpreted as a Float.
                val height = Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt())
                // The transform is skipped while offset or height is NaN or height is zero, which
                // also keeps the division below from dividing by zero.
                if (!offset.isNaN() && !height.isNaN() && height != 0.0f) {
                    val progress = (animatable.d() as Number).toFloat()
                    scope.n(androidx.compose.material3.w.d(scope, progress))
                    scope.k(androidx.compose.material3.w.e(scope, progress))
                    // The origin's second component is (offset + height) / height. Example: offset
                    // 20 and height 100 give 1.2, with the first component fixed at 0.5.
                    scope.i0(TransformOrigins.pack(0.5f, (offset + height) / height))
                }
                return Unit
            }
            else -> {
                // Any other kind stores 1.0f under SemanticsKeys.orderKey and passes label to c.e.
                // It then stores, under ActionKeys.onClick, a LabeledAction with a null first
                // argument that wraps the captured function in an ActionCallback of kind 0.
                val label = first as String?
                @Suppress("UNCHECKED_CAST")
                val onClick = second as () -> Unit
                val semantics = p1 as androidx.compose.ui.semantics.d
                semantics.a(SemanticsKeys.orderKey, 1.0f)
                androidx.compose.ui.semantics.c.e(semantics, label)
                val action = ActionCallback(onClick, 0.toByte())
                semantics.a(ActionKeys.onClick, LabeledAction(null, action))
                return Unit
            }
        }
    }
}
