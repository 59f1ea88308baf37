/*
 * Runs the shell script built by ConfigRootPublication.script with sh against temporary files. It
 * checks that the script copies the checked payload over the public file only when the staged
 * file's version matches the expected one and the public file is not newer, and that otherwise it
 * reports the newer version it found.
 */
package com.torvalia.gtext.data

import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ConfigRootPublicationTest {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * Builds a snapshot text with the epoch and revision the script compares, and the tag only
     * tells the copies apart.
     */
    private fun snapshotText(epoch: Long, revision: Long, tag: String) =
        "{\"schema\":1,\"epoch\":$epoch,\"revision\":$revision,\"app_rules\":[],\"tag\":\"$tag\"}"

    /** Runs the script as su would, with sh, and returns its exit code and output. */
    private fun run(staged: File, checked: File, version: ConfigVersion, public: File): Pair<Int, String> {
        // The token "t1" names the temporary file public.json.next.t1, which must not be left
        // behind after a copy.
        val script = ConfigRootPublication.script(staged.path, checked.path, version, "t1", public.path)
        val process = ProcessBuilder("sh", "-c", script).redirectErrorStream(true).start()
        check(process.waitFor(20, TimeUnit.SECONDS)) { "script hung" }
        return process.exitValue() to process.inputStream.bufferedReader().readText()
    }

    @Test
    fun copiesCheckedFileWhenStagedHeaderMatchesAndPublicIsNotNewer() {
        val staged = temp.newFile("config_snapshot.json").apply { writeText(snapshotText(5, 2, "local")) }
        val checked = temp.newFile("payload.json").apply { writeText(snapshotText(5, 2, "payload")) }
        // An equal public version is overwritten.
        val public = File(temp.root, "it's public.json").apply { writeText(snapshotText(5, 2, "old")) }

        // The public file's name holds an apostrophe, so this copy succeeds only if the script
        // quotes its paths for the shell.
        assertEquals(0, run(staged, checked, ConfigVersion(5, 2), public).first)
        assertEquals(snapshotText(5, 2, "payload"), public.readText())
        assertFalse(File(public.path + ".next.t1").exists())
    }

    @Test
    fun refusesStagedMismatchAndReportsNewerPublicVersion() {
        val staged = temp.newFile("config_snapshot.json").apply { writeText(snapshotText(5, 3, "local")) }
        val checked = temp.newFile("payload.json").apply { writeText(snapshotText(5, 2, "payload")) }
        val public = File(temp.root, "public.json").apply { writeText(snapshotText(6, 1, "newer")) }

        // A staged revision of 3 against the expected 5/2 makes the script exit with 75.
        assertEquals(75, run(staged, checked, ConfigVersion(5, 2), public).first)

        staged.writeText(snapshotText(5, 2, "local"))
        val (code, output) = run(staged, checked, ConfigVersion(5, 2), public)
        // With the staged file corrected, public 6/1 is newer than 5/2, so the script exits with
        // NEWER_VERSION_EXIT and prints a version that observedVersion reads back. The public file
        // is left as it was.
        assertEquals(ConfigRootPublication.NEWER_VERSION_EXIT, code)
        assertEquals(ConfigVersion(6, 1), ConfigRootPublication.observedVersion(output))
        assertEquals(snapshotText(6, 1, "newer"), public.readText())
    }
}
