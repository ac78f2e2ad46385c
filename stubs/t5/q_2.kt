// Stand-in for the obfuscated name under which the consent activity reaches androidx.webkit's
// WebViewAssetLoader (served): a = shouldInterceptRequest, b_2 = its Builder (a = addPathHandler,
// b = build), c_2 = InternalStoragePathHandler.
package t5

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import java.io.File

class q_2(private val loader: WebViewAssetLoader) {
    fun a(uri: Uri): WebResourceResponse? = loader.shouldInterceptRequest(uri)

    class b_2 {
        private val builder = WebViewAssetLoader.Builder()

        fun a(path: String, handler: c_2) = apply { builder.addPathHandler(path, handler) }

        fun b() = q_2(builder.build())
    }

    class c_2(context: Context, directory: File) :
        WebViewAssetLoader.PathHandler by WebViewAssetLoader.InternalStoragePathHandler(context, directory)
}
