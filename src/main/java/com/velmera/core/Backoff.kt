package com.velmera.core

import kotlin.random.Random

object Backoff {
    /** Delay before retrying a failed check-in: grows linearly with attempts. */
    fun retryMillis(attempt: Int, random: Random = Random.Default): Long {
        // Negative attempts clamp to 0, so the shortest base is 400ms.
        val base = 400L + 700L * attempt.coerceAtLeast(0)   // 400ms, 1.1s, 1.8s, …
        // The upper bound of nextLong is exclusive, hence +1. For example, attempt 1 waits 1100 to
        // 1650ms.
        val jitter = random.nextLong(0, base / 2 + 1)       // +0..50%
        return base + jitter
    }

    /** Check-in interval of 3s plus up to 1s of jitter. */
    fun pollMillis(random: Random = Random.Default): Long = 3000L + random.nextLong(0, 1001)
}
