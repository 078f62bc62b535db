package com.velmera.attendance.ui.teacher

// Default contentType for items(): every row gets a null content type.
object AdminBodyDefaultLambda1 : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every row yields the same null type.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
