/*
 * Downloads an archive over HTTP on whatever thread runs it, then unpacks it beside the target
 * file and deletes the archive. The listener hears onStart first and progress ratios while bytes
 * arrive. It then gets onSuccess, or onFailure for any exception along the way, such as a non-2xx
 * status, an archive with no entries, or an entry that resolves outside the folder.
 */
package helpers

import com.samsung.ecomm.perfect_lib.DownloadListener
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Fetches [url] into [file], reporting the ratio done, then unpacks the archive into the file's
 * folder (the support folder the SDK reads) and removes the archive.
 */
class FileDownloader(
    private val url: String,
    private val listener: DownloadListener,
    private val file: File,
) : Runnable {
    override fun run() {
        try {
            listener.onStart()
            file.parentFile?.mkdirs()
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.useCaches = false
            try {
                // Any status outside 200 to 299 is thrown as an IOException, so it ends in
                // onFailure.
                if (connection.responseCode !in 200..299) {
                    throw IOException("HTTP ${connection.responseCode} for $url")
                }
                // contentLengthLong is -1 when the server sends no length, and the total > 0 check
                // below then skips all progress reports.
                val total = connection.contentLengthLong
                var done = 0L
                var percent = -1L
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // Progress is reported only when the whole percent changes. For
                            // example, with a total of 200000, reads reaching 16384 and then 32768
                            // give percents 8 and 16, and report 0.08192 and 0.16384.
                            if (total > 0 && done * 100 / total != percent) {
                                percent = done * 100 / total
                                listener.onProgress(done.toDouble() / total)
                            }
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
            // Unpacking starts only after the connection is closed and the archive is fully
            // written.
            unzip(file, file.parentFile!!)
            file.delete()
            listener.onSuccess()
        } catch (e: Exception) {
            listener.onFailure(e)
        }
    }

    private fun unzip(archive: File, folder: File) {
        // The trailing separator keeps a sibling folder that shares the prefix from passing the
        // check. For example, /data/support + "/" does not match /data/supportX/a.
        val root = folder.canonicalPath + File.separator
        var entries = 0
        ZipInputStream(archive.inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val target = File(folder, entry.name)
                // An entry such as "../x" fails the whole download, and files already unpacked
                // from earlier entries stay on disk.
                if (!target.canonicalPath.startsWith(root)) throw IOException("Entry outside the folder: ${entry.name}")
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
                entries++
            }
        }
        // A stream that is not a zip yields no entries, so this throws before the archive is
        // deleted.
        if (entries == 0) throw IOException("Not a support-files archive: $url")
    }
}
