/*
 * Chooses one poster for a feed element by scanning the given posters in list order and keeping
 * the first whose format is jpg in any letter case. Only when none matches does it build a new
 * poster from the fallback URL.
 */
package com.zendevia.common.feed;

import com.zendevia.common.video.VideoPoster;

import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

public final class FeedElementKt {
   private static final String FRAMELESS = "frameless";

   private static final boolean isSupportedFormat(VideoPoster poster) {
      // Kotlin's null-safe equals treats a null format as not equal, so such posters are skipped.
      return StringsKt.equals(poster.getFormat(), "jpg", true);
   }

   // Returns the first poster in a supported format, or a poster built from the fallback URL.
   static final VideoPoster pickPoster(List<VideoPoster> posters, String fallbackUrl) {
      Iterator<VideoPoster> iterator = posters.iterator();

      VideoPoster candidate;
      do {
         // An empty list, or one with no jpg poster, leaves candidate null so the fallback poster
         // is built.
         if (!iterator.hasNext()) {
            candidate = null;
            break;
         }

         candidate = iterator.next();
      } while(!isSupportedFormat(candidate));

      return candidate != null ? candidate : new VideoPoster("thumbnail_url", null, fallbackUrl);
   }
}
