package com.velmera.core

/**
 * A "clearly closest" class only: exactly one class beats every other by at least
 * [CLOSEST_MARGIN_DB]. Two similar signals = ambiguous = null; nobody is highlighted.
 */
const val CLOSEST_MARGIN_DB: Int = 8

fun clearlyClosest(rssi: List<Int>, margin: Int = CLOSEST_MARGIN_DB): Int? {
    // A lone class is never flagged as closest.
    if (rssi.size < 2) return null
    var best = rssi.indices.first()
    for (i in rssi.indices.drop(1)) if (rssi[i] > rssi[best]) best = i
    // Any other reading less than the margin below the best, a tie included, makes the result
    // ambiguous. For example, [-60, -70, -65] gives null because -65 is only 5 dB below.
    for (i in rssi.indices) if (i != best && rssi[best] - rssi[i] < margin) return null
    return best
}

/**
 * Linked classes heard recently (latest reading per class), ordered by class name then tag,
 * with the clearly-closest one flagged.
 */
fun nearbyClasses(
    vault: StudentVault,
    heard: Collection<Heard>,
    now: Long,
    freshMillis: Long = 8_000L,
): List<NearbyClass> {
    val byTag = vault.classes.associateBy { it.classTag }
    // Only the latest reading per linked tag counts. A reading exactly freshMillis old still
    // counts.
    val fresh = heard
        .filter { now - it.atMillis <= freshMillis && it.classTag in byTag }
        .groupBy { it.classTag }
        .map { (_, reads) -> reads.maxBy { it.atMillis } }
        .sortedWith(compareBy({ byTag.getValue(it.classTag).className.lowercase() }, { it.classTag }))

    // The index refers to the sorted list, so it lines up with mapIndexed below.
    val closest = clearlyClosest(fresh.map { it.rssi })
    return fresh.mapIndexed { i, reading ->
        NearbyClass(byTag.getValue(reading.classTag), reading.rssi, closest = i == closest)
    }
}
