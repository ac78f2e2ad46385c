/*
 * Checks under Robolectric that starting the application leaves the livestream SDK's global state
 * configured. This covers the host image loader, a single-host livestream initializer and its DI
 * module, the language-switch and player-launch behaviours, and the bindings the DI scope hands
 * out. The test only reads what application start left behind, so it depends on the application
 * class running that setup when Robolectric creates it. It also depends on the setup writing its
 * completion line to the log.
 */
package app.cyvevia

import android.content.Context
import com.samsung.ecomm.global.shop_app.SamsungApp
import com.torbedex.bridge.models.enums.FWPlayerLaunchBehavior
import com.torbedex.bridge.models.enums.FWSwitchLanguageBehavior
import com.torbedex.bridge.utils.FWGlobalDataUtil
import com.torbedex.bridge.utils.FWImageLoaderUtil
import com.torbedex.bridge.utils.FWLiveStreamUtil
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.imageloading.ImageLoader
import com.zendevia.livestream.singlehost.SingleHostLivestreamPlayerInitializer
import com.zendevia.livestream.singlehost.internal.SingleHostLivestreamPlayerModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FireworkImplementationTest {
    @Test
    fun theAppStartsTheSdkWithItsLoaderLivestreamInitializerAndLanguageBehaviour() {
        // The cast fails if the test application is not the app's own class. Robolectric creates
        // the application before the test body runs.
        val app = RuntimeEnvironment.getApplication() as SamsungApp
        val hostLoader = FWImageLoaderUtil.INSTANCE.imageLoader
        assertNotNull(hostLoader)
        // Only presence is checked, so other initializers in the list don't fail the test.
        assertTrue(FWLiveStreamUtil.INSTANCE.livestreamPlayerInitializerList.any { it is SingleHostLivestreamPlayerInitializer })
        assertTrue(SingleHostLivestreamPlayerModule in GlobalDiScope.modules)
        assertEquals(FWSwitchLanguageBehavior.NotRestartingActivity, FWGlobalDataUtil.switchLanguageBehavior)
        assertEquals(FWPlayerLaunchBehavior.MuteOnFirstLaunch, FWGlobalDataUtil.sdkInitResultModel?.options?.playerLaunchBehavior)
        // The SDK's parts get the app's context and, through ImageLoaderProvider, the host's loader.
        assertSame(app, GlobalDiScope.provide(createKey("", Context::class.java), ParametersHolder()))
        // assertSame requires the very loader instance the host registered, not an equal one.
        assertSame(hostLoader, GlobalDiScope.provide(createKey("", ImageLoader::class.java), ParametersHolder()))
        // ShadowLog keeps the log lines Robolectric captured, so this confirms that initialization
        // ran to its end.
        assertTrue(ShadowLog.getLogsForTag("FireworkImpl").any { it.msg == "Native Firework sdk initialized" })
    }
}
