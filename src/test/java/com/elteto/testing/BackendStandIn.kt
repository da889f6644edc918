package com.elteto.testing

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Starts the backend stand-in (stubs/backend/server.py) on a free loopback port for a test, and
 * stops it again. [baseUrl] is the API origin the app's base-URL setting is pointed at.
 */
class BackendStandIn private constructor(private val process: Process, val port: Int) : AutoCloseable {
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Calls one of the stand-in's local-only /__stub/ hooks and returns the response body. */
    fun stub(method: String, path: String, body: String? = null): String {
        val connection = URL("$baseUrl/__stub/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream?.use { it.readBytes().decodeToString() }.orEmpty()
    }

    /** The stand-in's records of [kind], in the order they came. */
    fun records(kind: String): List<JSONObject> =
        JSONObject(stub("GET", "records?kind=$kind")).getJSONArray(kind).let { list -> List(list.length(), list::getJSONObject) }

    /** The code the stand-in last mailed to [email], read through its local-only hook. */
    fun emailCode(email: String): String =
        Regex("\"code\": *\"(\\d+)\"").find(stub("GET", "email-codes?email=$email"))!!.groupValues[1]

    override fun close() {
        process.destroy()
        if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly()
    }

    companion object {
        /** [port] 0 picks a free one; [echo] prints the stand-in's request log. */
        fun start(port: Int = 0, echo: Boolean = false): BackendStandIn {
            val script = File("stubs/backend/server.py").absoluteFile
            val process = ProcessBuilder(listOf("python3", script.path, "--port", "$port") + if (echo) listOf("--verbose") else emptyList())
                .redirectErrorStream(true)
                .start()
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            while (true) {
                val line = reader.readLine() ?: error("backend stand-in exited before listening")
                if (line.startsWith("LISTENING ")) {
                    val port = line.substringAfterLast(':').trim().toInt()
                    Thread { reader.useLines { lines -> lines.forEach { if (echo) println("backend: $it") } } }.apply { isDaemon = true }.start()
                    return BackendStandIn(process, port)
                }
            }
        }
    }
}
