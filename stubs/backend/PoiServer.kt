// POI backend stand-in: a small HTTP server on loopback, on the port of GSDK_SERVER_URL, that
// keeps POIs per app and data set. A report adds or replaces points by primary key; a search
// returns the points within the radius that match every filter, nearest first, at most the
// limit; a delete removes the keys. It answers {code, message, data}: code 0 on success, 1001
// when the request has no access token.
package backend

import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object PoiServer {
    private val sets = HashMap<String, LinkedHashMap<String, JsonObject>>()
    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val url = URI(ChannelConstants.GSDK_SERVER_URL)
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), url.port), 0).apply {
            createContext(url.path + "lbs/poi/") { exchange -> exchange.use { answer(it) } }
            start()
        }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    // The server's one dispatcher thread runs each request in turn.
    private fun answer(exchange: HttpExchange) {
        val request = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val reply = JsonObject()
        if (request.text("accessToken").isNullOrEmpty()) {
            reply.addProperty("code", 1001)
            reply.addProperty("message", "access token required")
        } else {
            val points = sets.getOrPut(request.text("appId") + "/" + request.text("dataSet")) { LinkedHashMap() }
            when (exchange.requestURI.path.substringAfterLast('/')) {
                "report" -> request["points"].asJsonArray.map { it.asJsonObject }.forEach { points[it.text("primaryKey")!!] = it }
                "near" -> reply.add("data", near(points.values, request))
                "delete" -> request["primaryKeys"].asJsonArray.forEach { points.remove(it.asString) }
            }
            reply.addProperty("code", 0)
            reply.addProperty("message", "success")
        }
        val body = reply.toString().toByteArray()
        exchange.responseHeaders["Content-Type"] = "application/json"
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun near(points: Collection<JsonObject>, request: JsonObject): JsonObject {
        val origin = request["location"].asJsonObject
        val filters = request["filters"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty()
        val found = JsonArray()
        points.filter { point -> filters.all { point["properties"]?.asJsonObject?.text(it.text("key")!!) == it.text("value") } }
            .map { it to distance(origin, it["location"].asJsonObject) }
            .filter { it.second <= request["searchRadius"].asDouble }
            .sortedBy { it.second }
            .take(request["searchLimit"].asInt)
            .forEach { (point, distance) ->
                val location = point["location"].asJsonObject
                found.add(JsonObject().apply {
                    addProperty("primaryKey", point.text("primaryKey"))
                    add("properties", point["properties"])
                    add("longitude", location["longitude"])
                    add("latitude", location["latitude"])
                    addProperty("distance", distance)
                })
            }
        return JsonObject().apply { add("points", found) }
    }

    private fun JsonObject.text(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString

    /** Great-circle distance in metres. */
    private fun distance(a: JsonObject, b: JsonObject): Double {
        val lat1 = Math.toRadians(a["latitude"].asDouble)
        val lat2 = Math.toRadians(b["latitude"].asDouble)
        val dLon = Math.toRadians(b["longitude"].asDouble - a["longitude"].asDouble)
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLon / 2).pow(2)
        return 2 * 6_371_000 * asin(sqrt(h))
    }
}
