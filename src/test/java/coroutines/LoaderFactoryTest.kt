/*
 * Checks that LoaderFactory gives a new loader on each create call, that its suspending load
 * returns the bytes at the file URI a LoadRequest names, and that it fails with
 * UncheckedIOException when no file is there.
 */
package coroutines

import kotlinx.coroutines.runBlocking
import loading.LoadRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.File
import java.io.UncheckedIOException

class LoaderFactoryTest {
    @Test
    fun loadsWhatTheRequestNames() {
        val file = File.createTempFile("loader", ".txt").apply { deleteOnExit(); writeText("chapter 3") }
        val loader = LoaderFactory.create()
        assertNotSame(loader, LoaderFactory.create())
        // runBlocking runs the suspending load inside a plain test, and the cast is needed because
        // the result is not typed as a byte array.
        val bytes = runBlocking { loader.load(LoadRequest(file.toURI().toString())) }
        assertArrayEquals("chapter 3".toByteArray(), bytes as ByteArray)
    }

    @Test
    fun missingContentFails() {
        val missing = File(System.getProperty("java.io.tmpdir"), "no-such-loader-file").toURI().toString()
        assertThrows(UncheckedIOException::class.java) {
            runBlocking { LoaderFactory.create().load(LoadRequest(missing)) }
        }
    }
}
