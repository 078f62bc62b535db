package com.velmera.attendance.sync

import android.content.Context
import com.velmera.attendance.data.AppJson
import com.velmera.attendance.data.TeacherData
import com.velmera.stubs.cloud.CloudServer
import com.velmera.stubs.signin.ACCOUNT_PROPERTY
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowServiceManager

/**
 * For one test: the cloud server stand-in on 127.0.0.1 with the app pointed at it, and the sign-in
 * stand-in answering as [email]. Set before the app makes its CloudSync, as the start command does.
 */
class CloudStandIn(private val email: String) : ExternalResource() {
    lateinit var server: CloudServer
        private set

    override fun before() {
        server = CloudServer.start()
        System.setProperty("presencia.apiBase", server.baseUrl)
        System.setProperty(ACCOUNT_PROPERTY, email)
        // Robolectric's platform Credential Manager service never answers. Without it, as on a
        // phone below API 34, androidx.credentials asks the provider the manifest names: the
        // sign-in stand-in.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }

    override fun after() {
        server.stop()
        System.clearProperty("presencia.apiBase")
        System.clearProperty(ACCOUNT_PROPERTY)
    }
}

/** Puts [d] on the server stand-in as the account's backup, with its session, as another phone of the account would. */
fun CloudSync.backUpFromAnotherPhone(d: TeacherData) =
    runBlocking { api("PUT", "/backup", AppJson.encodeToJsonElement(TeacherData.serializer(), d)) }
