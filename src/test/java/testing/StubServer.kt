package testing

import org.junit.rules.ExternalResource
import java.io.File

/**
 * The radio data server stand-in (stubs/RadioServer.java), run as its own process on a free port.
 * As a @ClassRule it starts before the application does and points the app at itself.
 */
class StubServer : ExternalResource() {
    private lateinit var process: Process

    /** The server's address, with a trailing slash. */
    lateinit var url: String

    override fun before() {
        process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/RadioServer.java", "0")
            .redirectErrorStream(true).start()
        url = process.inputStream.bufferedReader().readLine().removePrefix("listening on ")
        System.setProperty("radio.server.url", url)
    }

    override fun after() {
        process.destroy()
        process.waitFor()
    }
}
