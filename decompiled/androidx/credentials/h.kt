/*
 * Defines an open credential option class that passes its priority, bundles, type, allowed
 * providers and two flags on to the superclass d, while its init block rejects an empty type or a
 * priority of exactly 100.
 */
package androidx.credentials

import android.content.ComponentName
import android.os.Bundle

/**
 * Credential option with a custom type, for an app to extend.
 *
 * @throws [IllegalArgumentException] if the type is empty or the priority is 100
 */
open class h(
    priority: Int,
    requestData: Bundle,
    candidateQueryData: Bundle,
    type: String,
    allowedProviders: Set<ComponentName>,
    isSystemProviderRequired: Boolean,
    allowAutoSelect: Boolean
) :
    d(
        priority,
        requestData,
        candidateQueryData,
        type,
        allowedProviders,
        isSystemProviderRequired,
        allowAutoSelect
    ) {

    /**
     * Secondary constructor that takes the type first and reorders arguments for the primary one;
     * omitted allowAutoSelect, allowedProviders and priority become false, an empty set and 2000.
     */
    constructor(
        type: String,
        requestData: Bundle,
        candidateQueryData: Bundle,
        isSystemProviderRequired: Boolean,
        allowAutoSelect: Boolean = false,
        allowedProviders: Set<ComponentName> = emptySet(),
        priority: Int = 2000
    ) : this(
        priority,
        requestData,
        candidateQueryData,
        type,
        allowedProviders,
        isSystemProviderRequired,
        allowAutoSelect
    )

    /**
     * Like the constructor above but without a priority parameter; it always passes 2000.
     */
    constructor(
        type: String,
        requestData: Bundle,
        candidateQueryData: Bundle,
        isSystemProviderRequired: Boolean,
        allowAutoSelect: Boolean = false,
        allowedProviders: Set<ComponentName> = emptySet()
    ) : this(
        2000,
        requestData,
        candidateQueryData,
        type,
        allowedProviders,
        isSystemProviderRequired,
        allowAutoSelect
    )

    /**
     * Runs after the superclass constructor, so bad values throw IllegalArgumentException only
     * once d has received them; for example type "" or priority 100 fails, while priority 99 or
     * 2000 passes.
     */
    init {
        require(type.isNotEmpty()) { "type should not be empty" }
        // 100 is the passkey priority level
        require(priority != 100) {
            "Custom types should not have passkey level priority."
        }
    }
}
