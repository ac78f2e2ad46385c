/*
 * Contract to toggle subtitle visibility and to switch subtitle language by code, returning a
 * boolean result.
 */
package com.zendevia.player.player.commander;

import org.jetbrains.annotations.NotNull;

public interface PlayerSubtitleCommander {
    void changeSubtitleVisibility(boolean isVisible);
    boolean changeSubtitleLanguage(@NotNull String forLanguageCode);
}
