package testing

import java.io.File

/** The radio data server stand-in (stubs/RadioServer.java), run as its own process on a free port. */
class StubServer : AutoCloseable {
    private val process: Process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/RadioServer.java", "0",
    ).redirectErrorStream(true).start()

    /** The server's address, with a trailing slash. */
    val url: String = process.inputStream.bufferedReader().readLine()
        .removePrefix("listening on ")

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}
