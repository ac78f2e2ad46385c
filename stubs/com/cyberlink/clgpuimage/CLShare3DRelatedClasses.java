// Stand-in for the obfuscated null check (b) that TypeToken's copy reaches; hands on to Gson's (served).
package com.cyberlink.clgpuimage;

import com.google.gson.internal.$Gson$Preconditions;

public final class CLShare3DRelatedClasses {
    private CLShare3DRelatedClasses() {
    }

    public static <T> T b(T obj) { return $Gson$Preconditions.checkNotNull(obj); }
}
