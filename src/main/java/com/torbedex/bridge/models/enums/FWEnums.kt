/*
 * Choices the SDK facade reads for first-launch muting and for restarting on a language switch.
 */
package com.torbedex.bridge.models.enums

enum class FWPlayerLaunchBehavior { Default, MuteOnFirstLaunch }

enum class FWSwitchLanguageBehavior { RestartingActivity, NotRestartingActivity }
