/*
 * Stand-in for the Presencia cloud, the maker's backend behind CloudSync.API_BASE, which can't be
 * had: a small HTTP server (JDK com.sun.net.httpserver, JSON) that keeps everything in memory and
 * answers each call CloudSync makes. It turns the sign-in stand-in's Google ID token into a session,
 * keeps each account's backup, teacher request and phones, records payments and quotation requests,
 * and serves the update manifest with the app's own version. It is the licence server too, and
 * grants nothing: a licence check finds no grant, every staff call (/admin/...) is refused, and a
 * payment stays unchecked.
 *
 * Run it alone with main (the port as its argument, else a free one); tests and the start use [CloudServer.start].
 */
package com.velmera.stubs.cloud

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.velmera.attendance.PresenciaApp
import com.velmera.core.Ids
import com.velmera.core.License
import com.velmera.core.Plan
import com.velmera.core.Pricing
import com.velmera.stubs.signin.IdTokens
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class CloudServer private constructor(private val http: HttpServer) {
    /** Where the app reaches it: the value for the "presencia.apiBase" setting. */
    val baseUrl = "http://127.0.0.1:${http.address.port}"

    // The server has no executor of its own, so one thread answers every call in turn and these
    // need no locks.
    private val sessions = HashMap<String, String>()
    private val accounts = HashMap<String, Account>()
    private val payments = ArrayList<JsonObject>()
    private val quotes = ArrayList<JsonObject>()

    private class Account(val email: String) {
        var backup: JsonElement = JsonObject(emptyMap())
        var request: JsonObject? = null
        /** This account's phones (install ids), oldest first; two at most. */
        val phones = ArrayList<String>()
    }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val (status, answer) = try {
            route(ex)
        } catch (e: Exception) {
            400 to error("That request couldn't be read.")
        }
        val bytes = answer.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Pair<Int, JsonElement> {
        val path = ex.requestURI.path
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text)
        if (ex.requestMethod == "GET" && path == "/app/version.json") {
            return 200 to buildJsonObject { put("version", PresenciaApp.VERSION); put("pageUrl", "$baseUrl/app") }
        }
        // Staff rights come only from the maker's own console, which this server is not.
        if (path.startsWith("/admin/")) return 403 to error("Only Presencia staff can do that.")
        if (ex.requestMethod == "POST" && path == "/session") return signIn(body.jsonObject)

        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val key = sessions[token] ?: return 401 to error("You're signed out. Sign in again.")
        val account = accounts.getValue(key)
        return when ("${ex.requestMethod} $path") {
            "DELETE /session" -> {
                sessions.remove(token)
                ok
            }
            "GET /license" -> 200 to license(account, ex.requestURI.query.orEmpty().substringAfter("install=", ""))
            "POST /license/phones" -> {
                val phone = body.jsonObject.text("installId")
                account.phones.remove(phone)
                account.phones += phone
                // Moving to a third phone stops the oldest one.
                if (account.phones.size > 2) account.phones.removeAt(0)
                ok
            }
            "POST /requests" -> {
                account.request = JsonObject(body.jsonObject + mapOf("email" to JsonPrimitive(account.email), "status" to JsonPrimitive("pending")))
                ok
            }
            "PUT /backup" -> {
                account.backup = body
                ok
            }
            "GET /backup" -> 200 to account.backup
            "DELETE /me" -> {
                accounts.remove(key)
                sessions.values.removeAll { it == key }
                ok
            }
            "POST /payments" -> pay(account, body.jsonObject)
            "GET /offers/three-year" -> 200 to threeYearOffer()
            "POST /quotes" -> {
                quotes += JsonObject(body.jsonObject + mapOf("id" to JsonPrimitive(Ids.newId()), "status" to JsonPrimitive("new")))
                ok
            }
            else -> 404 to error("There is no ${ex.requestMethod} $path here.")
        }
    }

    /** A session for the Google account whose ID token this is. */
    private fun signIn(body: JsonObject): Pair<Int, JsonElement> {
        val claims = IdTokens.verify(body.text("idToken")) ?: return 401 to error("That Google sign-in couldn't be checked.")
        val email = claims.text("email")
        val key = License.key(email)
        accounts.getOrPut(key) { Account(email) }
        val token = Ids.newId()
        sessions[token] = key
        return 200 to buildJsonObject { put("token", token); put("email", email); put("name", claims.text("name")) }
    }

    /** Where the account stands: never approved, as no grant exists here. */
    private fun license(account: Account, phone: String): JsonElement {
        // A phone is taken on while the account has room for it.
        if (phone !in account.phones && account.phones.size < 2) account.phones += phone
        return buildJsonObject {
            putJsonObject("license") {
                put("email", account.email)
                put("requested", account.request != null)
                put("phonesFull", phone !in account.phones)
                put("checkedAt", System.currentTimeMillis())
            }
            put("request", account.request ?: JsonNull)
        }
    }

    /** Records the payment as sent for checking; no staff are here to check it, so it grants nothing. */
    private fun pay(account: Account, body: JsonObject): Pair<Int, JsonElement> {
        payments += JsonObject(body + mapOf(
            "id" to JsonPrimitive(Ids.newId()),
            "email" to JsonPrimitive(account.email),
            "status" to JsonPrimitive("pending"),
            "auto" to JsonPrimitive(0),
            "sentAt" to JsonPrimitive(System.currentTimeMillis()),
        ))
        return 200 to buildJsonObject { put("autoApproved", false); put("until", 0) }
    }

    /** The 3-year launch price's spots: those being checked or approved are taken. */
    private fun threeYearOffer(): JsonElement {
        val taken = payments.count { it.text("plan") == Plan.THREE_YEARS.id && it.text("status") in setOf("pending", "approved") }
        return buildJsonObject {
            put("spots", Pricing.THREE_YEAR_SPOTS)
            put("taken", taken)
            put("left", maxOf(0, Pricing.THREE_YEAR_SPOTS - taken))
        }
    }

    private val ok: Pair<Int, JsonElement> get() = 200 to JsonObject(emptyMap())

    private fun error(text: String) = buildJsonObject { put("error", text) }

    private fun JsonObject.text(k: String) = (this[k] as? JsonPrimitive)?.content.orEmpty()

    companion object {
        /** Starts it on 127.0.0.1 at [port]; 0 takes a free port. */
        fun start(port: Int = 0): CloudServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            return CloudServer(http).also {
                http.createContext("/", it::handle)
                http.start()
            }
        }
    }
}

/** Starts the server on its own, at the port given as the argument or a free one. */
fun main(args: Array<String>) {
    val server = CloudServer.start(args.firstOrNull()?.toInt() ?: 0)
    println("Cloud server stand-in: ${server.baseUrl} (run the app with -Dpresencia.apiBase=${server.baseUrl})")
}
