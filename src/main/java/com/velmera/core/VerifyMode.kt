package com.velmera.core

/** Whether students confirm it's them after checking in: never, about one in four, or all. */
enum class VerifyMode { OFF, RANDOM, ALL }
