/*
 * Full-screen activity that shows PlayerPagerFragment, handing its intent's extras on as the
 * fragment's arguments and making the system bars transparent and immersive. intent() builds the
 * launching intent from a bundle such as PlayerPagerFragment.arguments(), and pagerFragment finds
 * the fragment again by its tag.
 */
package com.zendevia.player.pager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zendevia.di.android.ScopeAwareActivity
import com.zendevia.player.pager.databinding.FwPlayerPagerActivityPlayerBinding
import com.zendevia.player.pager.internal.display.PlayerImmersiveModeOption
import com.zendevia.player.pager.internal.display.setSystemBarMode
import com.zendevia.player.pager.internal.display.setTransparentSystemBars

/** Full-screen host of the player pager; the intent's extras are the pager's arguments. */
class PlayerPagerActivity : ScopeAwareActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = FwPlayerPagerActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTransparentSystemBars()
        setSystemBarMode(PlayerImmersiveModeOption.FULL_SCREEN_IMMERSIVE)
        // The activity's own loader stays hidden, because the pager view shows its own loading
        // state.
        binding.loader.visibility = android.view.View.GONE
        // On recreation the fragment manager restores the fragment, so it is added only on first
        // creation. commitNow attaches it before onCreate returns, so pagerFragment finds it at
        // once. Missing extras become an empty bundle, which keeps the fragment's requireArguments
        // from throwing.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.container.id, PlayerPagerFragment.newInstance(intent.extras ?: Bundle()), TAG)
                .commitNow()
        }
    }

    /**
     * Null until the fragment is added, or when the tag holds some other type.
     */
    val pagerFragment: PlayerPagerFragment?
        get() = supportFragmentManager.findFragmentByTag(TAG) as? PlayerPagerFragment

    companion object {
        private const val TAG = "PlayerPagerFragment"

        fun intent(context: Context, arguments: Bundle): Intent =
            Intent(context, PlayerPagerActivity::class.java).putExtras(arguments)
    }
}
