package com.velmera.attendance.ui.teacher

import com.velmera.attendance.sync.PaymentRow

// Default contentType for items(): every row gets a null content type.
object AdminBodyDefaultLambda17 : Function1<PaymentRow, Nothing?> {
    /**
     * Ignores its argument, so every payment row yields the same null type.
     */
    override operator fun invoke(item: PaymentRow): Nothing? = null
}
