/*
 * Declares one operation that parses a VAST document string into a VastModel, and which may throw
 * IOException or XmlPullParserException.
 */
package com.zendevia.core.vastparser.internal;

import com.zendevia.core.vastparser.vast.VastModel;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParserException;

public interface FwVastParser {
   @NotNull
   FwVastParser.Companion Companion = FwVastParser.Companion.$$INSTANCE;

   VastModel parseVast(@NotNull String vastFile) throws IOException, XmlPullParserException;

   public static final class Companion {
      static final FwVastParser.Companion $$INSTANCE = new FwVastParser.Companion();

      private Companion() {
      }

      @NotNull
      public final FwVastParser newInstance() {
         return new FwVastParserImpl();
      }
   }
}
