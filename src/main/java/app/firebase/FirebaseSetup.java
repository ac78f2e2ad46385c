/*
 * Returns the running FirebaseApp when one exists. Otherwise it starts the default app with
 * options from resources, or with plain initializeApp when fromResource finds none.
 */
package app.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/** Starts the default FirebaseApp from the app's resources (google_app_id and the rest). */
public final class FirebaseSetup {
    private FirebaseSetup() {
    }

    /**
     * It is synchronized so two callers cannot both see no apps and initialize twice.
     */
    public static synchronized FirebaseApp initialize(Context context) {
        if (!FirebaseApp.getApps(context).isEmpty()) {
            return FirebaseApp.getInstance();
        }
        FirebaseOptions options = FirebaseOptions.fromResource(context);
        return options == null ? FirebaseApp.initializeApp(context) : FirebaseApp.initializeApp(context, options);
    }
}
