// Stand-in for the app's REST backend, which can't be had here: a small working server on
// 127.0.0.1 that serves the paths of retrofitService.Services from the outlet, riders and orders
// in seed.json (kept in memory and changed by the calls), with bearer-less session tokens in the
// Authorization header. The verification code that would go out by SMS is printed on the console
// and kept in lastVerificationCode. Run it alone with `main` and a port (0: any free port).
package standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.TimeZone
import java.util.UUID

class StandInBackend(port: Int = 0) {
    private class Refused(val code: Int, val msg: String) : Exception(msg)

    private val seed = JsonParser().parse(javaClass.getResourceAsStream("/seed.json")!!.reader()).asJsonObject
    private val outlet = seed.getAsJsonObject("outlet")
    private val statusNames = seed.getAsJsonObject("statusNames")
    val riders: JsonArray = seed.getAsJsonArray("riders")
    val orders: JsonArray = seed.getAsJsonArray("orders")
    private val sessions = HashMap<String, Int>()
    private val pendingCodes = HashMap<String, String>()
    private val random = Random()
    private val served = HashMap<String, Int>()
    @Volatile var lastVerificationCode: String? = null

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        for (order in orders) order.asJsonObject.getAsJsonArray("orderStatus").forEach { named(it.asJsonObject) }
        route("login") { body, _ ->
            if (body.str("username") != outlet.str("managerPhone") || body.str("password") != outlet.str("managerPassword"))
                throw Refused(400, "Wrong phone number or password")
            signedIn(newSession())
        }
        route("checkMobile") { body, _ ->
            val mobile = body.str("userName")
            if (mobile != outlet.str("mobile")) throw Refused(404, "This number is not registered with any outlet")
            val token = UUID.randomUUID().toString()
            val code = String.format("%04d", random.nextInt(10000))
            synchronized(pendingCodes) { pendingCodes[token] = code }
            lastVerificationCode = code
            println("SMS to $mobile: your verification code is $code")
            signedIn(token)
        }
        route("verifyCode") { body, token ->
            val code = synchronized(pendingCodes) { pendingCodes[token] } ?: throw Refused(401, "Session expired")
            if (body.str("verificationCode") != code) throw Refused(400, "Wrong verification code")
            synchronized(pendingCodes) { pendingCodes.remove(token) }
            signedIn(newSession())
        }
        route("orders") { body, token ->
            val outletId = session(token)
            val wanted = body.str("orderStatus").split(",").map { it.trim() }
            val counts = LinkedHashMap<Int, Int>()
            val matched = JsonArray()
            synchronized(orders) {
                for (order in ofOutlet(outletId)) {
                    val status = currentStatus(order)
                    counts[status] = (counts[status] ?: 0) + 1
                    if (status.toString() in wanted) matched.add(order.deepCopy())
                }
            }
            if (matched.size() == 0) return@route envelope(0, "No orders found", JsonArray())
            val orderStatus = JsonArray()
            for ((status, count) in counts) orderStatus.add(JsonObject().apply {
                addProperty("statusTypeId", status); addProperty("orderCount", count)
                addProperty("orderStatusText", statusNames.str(status.toString()))
            })
            envelope(1, "Orders found", JsonArray().apply {
                add(JsonObject().apply { add("details", matched); add("orderStatus", orderStatus) })
            })
        }
        route("updateOrderStatus") { body, token ->
            val outletId = session(token)
            synchronized(orders) {
                val order = ofOutlet(outletId).firstOrNull { it.str("orderId") == body.str("orderId") }
                    ?: throw Refused(404, "Order not found")
                val status = body.str("orderStatus").toIntOrNull() ?: throw Refused(400, "Unknown order status")
                val history = JsonArray()
                history.add(named(JsonObject().apply { addProperty("orderStatusCode", status); addProperty("orderStatusTime", now()) }))
                history.addAll(order.getAsJsonArray("orderStatus"))
                order.add("orderStatus", history)
                body.str("riderType").toIntOrNull()?.let { order.addProperty("riderType", it) }
                val riderId = body.str("riderId")
                if (riderId != "") {
                    val rider = riders.map { it.asJsonObject }.firstOrNull { it.str("riderId") == riderId }
                        ?: throw Refused(404, "Rider not found")
                    for ((to, from) in listOf("riderId" to "riderId", "riderFirstName" to "firstName", "riderMiddleName" to "MiddleName",
                            "riderLastName" to "lastName", "riderPhone" to "userMobile", "riderDialingCode" to "dialingCode",
                            "riderStatus" to "status", "riderStatusText" to "riderStatus"))
                        order.addProperty(to, rider.str(from))
                }
            }
            envelope(1, "Order status updated", JsonArray().apply { add(JsonObject().apply { addProperty("details", true) }) })
        }
        route("riders") { body, token ->
            val outletId = session(token)
            val wanted = body.str("riderStatus").split(",").map { it.trim() }
            val found = JsonArray()
            riders.map { it.asJsonObject }.filter { it.get("outletId").asInt == outletId && it.str("status") in wanted }.forEach { found.add(it) }
            // No rider in those statuses: a data entry without details, which the app answers with
            // its no-riders toast.
            val entry = JsonObject()
            if (found.size() > 0) entry.add("details", found)
            envelope(1, if (found.size() > 0) "Riders found" else "No riders found", JsonArray().apply { add(entry) })
        }
        route("logout") { _, token ->
            session(token)
            synchronized(sessions) { sessions.remove(token) }
            envelope(1, "Signed out", JsonArray().apply { add(JsonObject().apply { addProperty("details", true) }) })
        }
    }

    fun start(): StandInBackend {
        server.start()
        println("Stand-in backend listening on $url")
        return this
    }

    fun stop() = server.stop(0)

    /** The order as the backend now holds it. */
    fun order(orderId: Int): JsonObject = synchronized(orders) {
        orders.map { it.asJsonObject }.first { it.get("orderId").asInt == orderId }.deepCopy()
    }

    private fun route(path: String, handle: (JsonObject, String) -> JsonObject) {
        server.createContext("/$path") { exchange ->
            val (code, reply) = try {
                val text = exchange.requestBody.reader().readText()
                val body = if (text.isBlank()) JsonObject() else JsonParser().parse(text).asJsonObject
                200 to handle(body, exchange.requestHeaders.getFirst("Authorization") ?: "")
            } catch (e: Refused) {
                e.code to envelope(0, e.msg, null)
            }
            reply(exchange, code, reply)
            synchronized(served) { served[path] = (served[path] ?: 0) + 1 }
        }
    }

    /** How many calls of the path have been answered. */
    fun served(path: String): Int = synchronized(served) { served[path] ?: 0 }

    private fun reply(exchange: HttpExchange, code: Int, body: JsonObject) {
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun newSession(): String {
        val token = UUID.randomUUID().toString()
        synchronized(sessions) { sessions[token] = outlet.get("outletId").asInt }
        return token
    }

    private fun session(token: String): Int =
        synchronized(sessions) { sessions[token] } ?: throw Refused(401, "Session expired")

    private fun signedIn(token: String) = envelope(1, "Success", JsonArray().apply {
        add(JsonObject().apply {
            add("details", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("token", token)
                    for (key in listOf("outletId", "dialingCode", "outletDisplayName")) add(key, outlet.get(key))
                })
            })
        })
    })

    private fun envelope(status: Int, msg: String, data: JsonArray?) = JsonObject().apply {
        addProperty("status", status); addProperty("msg", msg); data?.let { add("data", it) }
    }

    private fun ofOutlet(outletId: Int) =
        orders.map { it.asJsonObject }.filter { it.str("orderOutletId") == outletId.toString() }

    private fun currentStatus(order: JsonObject) =
        order.getAsJsonArray("orderStatus")[0].asJsonObject.get("orderStatusCode").asInt

    private fun named(entry: JsonObject) = entry.apply {
        addProperty("orderStatusName", statusNames.str(get("orderStatusCode").asString))
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    private fun JsonObject.str(key: String): String {
        val value: JsonElement? = get(key)
        return if (value == null || value.isJsonNull) "" else value.asString
    }
}

fun main(args: Array<String>) {
    StandInBackend(args.firstOrNull()?.toInt() ?: 0).start()
}
