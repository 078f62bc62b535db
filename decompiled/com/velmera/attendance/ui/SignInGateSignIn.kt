package com.velmera.attendance.ui

import android.app.Activity

import androidx.compose.runtime.z

import com.velmera.attendance.PresenciaApp
import com.velmera.attendance.sync.CloudSync

suspend fun SignInGateSignIn(otherAccount: String?, app: PresenciaApp, act: Activity, busy: z<Boolean>, message: z<String?>, stage: z<CloudSync.SignInStage?>) {
    setSignInGateBusy(busy, true)
    // Clear any earlier error before a new attempt.
    setSignInGateMessage(message, null)
    if (otherAccount != null) app.cloud.signOut() // sign the other account out first
    setSignInGateMessage(message, app.cloud.signIn(act) { setSignInGateStage(stage, it) }) // each sign-in stage is reported as it happens
    if (getSignInGateMessage(message) != null) {
        // On failure the last reported stage is dropped, so no progress is shown beside the error.
        setSignInGateStage(stage, null)
        setSignInGateBusy(busy, false)
    }
    // on success busy stays true
}
