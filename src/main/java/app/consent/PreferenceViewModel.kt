/*
 * Downloads the consent page's zipped assets on a worker thread and unpacks them into
 * filesDir/public. loadTrustArcAssets hands back an Assets LiveData at once, and the thread posts
 * the result to it later.
 */
package app.consent

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import core.consentService
import org.json.JSONObject
import java.io.File
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread

/** Loads the consent page's web assets into filesDir/public and keeps what the page reported. */
class PreferenceViewModel(application: Application) : AndroidViewModel(application) {
    private var manifest: JSONObject? = null
    private var webConsent: String? = null

    fun setManifest(manifest: JSONObject) {
        this.manifest = manifest
    }

    fun setWebConsent(consent: String) {
        this.webConsent = consent
    }

    /** First holds false; then true once the assets are downloaded and unpacked, false if that failed. */
    fun loadTrustArcAssets(domain: String, language: String?): Assets {
        val assets = Assets()
        // postValue is used because the result is set from this worker thread, not the main one.
        // Any exception, such as a failed request, a missing body or an I/O error, becomes false.
        thread {
            assets.postValue(runCatching {
                val response = consentService().assets(domain, language).execute()
                response.isSuccessful && unpack(ZipInputStream(response.body()!!.byteStream()))
            }.getOrDefault(false))
        }
        return assets
    }

    private fun unpack(zip: ZipInputStream): Boolean {
        // The folder is deleted first, so no file from an earlier pack survives next to the new
        // ones.
        val dir = File(getApplication<Application>().filesDir, "public").apply { deleteRecursively(); mkdirs() }
        zip.use {
            generateSequence { it.nextEntry }.filter { e -> !e.isDirectory }.forEach { e ->
                val file = File(dir, e.name).takeIf { f -> f.canonicalPath.startsWith(dir.canonicalPath + File.separator) } ?: return@forEach
                file.parentFile?.mkdirs()
                // copyTo reads only to the end of the current entry, so each file gets just its
                // own bytes.
                file.outputStream().use { out -> it.copyTo(out) }
            }
        }
        return true
    }

    class Assets : MutableLiveData<Boolean>(false)
}
