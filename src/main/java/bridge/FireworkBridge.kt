package bridge

import android.content.Context

/** The host app's view of the video SDK: started from the Application, wrapping the Activity's context. */
interface FireworkBridge {
    fun wrapContext(context: Context): Context

    fun init(context: Context)
}
