package com.torbedex.bridge.utils

import android.content.Context
import com.samsung.ecomm.global.shop_app.MainActivity
import com.torbedex.bridge.flutter.FWFlutterSDK
import com.torbedex.bridge.models.enums.FWSwitchLanguageBehavior
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FWLanguageUtilTest {
    private val defaultLocale = Locale.getDefault()
    private val storedLocale get() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("fw_locale_sp", Context.MODE_PRIVATE).getString("fw_locale_key", null)

    /** The util is a process-wide singleton bound to the first context; each Robolectric test has a new app, so it is made anew. */
    @Before
    fun bindToThisApp() {
        FWSingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(FWLanguageUtil, null)
        FWSingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
            .set(FWLanguageUtil, { context: Context -> FWLanguageUtil(context) })
    }

    @After
    fun restore() {
        FWLanguageUtil.getInstance(RuntimeEnvironment.getApplication()).applyLocale(null)
        FWGlobalDataUtil.switchLanguageBehavior = FWSwitchLanguageBehavior.NotRestartingActivity
        Locale.setDefault(defaultLocale)
    }

    @Test
    fun aLanguageSwitchIsStoredAndWrapsTheNextActivityTheBehaviourDecidingTheRecreation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The app sets NotRestartingActivity: the switch is stored, the activity stays.
        assertTrue(FWFlutterSDK.changeAppLanguage(activity, "fr-FR"))
        assertEquals("fr-FR", storedLocale)
        assertSame(activity, controller.get())
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(Locale("fr", "FR"), next.resources.configuration.locales[0])
        assertEquals(Locale("fr", "FR"), Locale.getDefault())
        // A locale the device lacks is refused and the stored one kept.
        assertFalse(FWFlutterSDK.changeAppLanguage(activity, "xx-YY"))
        assertEquals("fr-FR", storedLocale)
        // With RestartingActivity a switch re-creates the activity; a blank locale clears the stored one.
        FWFlutterSDK.setSwitchLanguageBehavior(FWSwitchLanguageBehavior.RestartingActivity)
        assertTrue(FWFlutterSDK.changeAppLanguage(activity, ""))
        assertEquals(null, storedLocale)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(activity, controller.get())
    }
}
