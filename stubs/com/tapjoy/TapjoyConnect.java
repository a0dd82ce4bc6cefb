// Stands in for the Tapjoy offer service SDK, which is not rebuilt. A plain stand-in: it
// connects to nothing.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {
    private TapjoyConnect() {
    }

    /** Does nothing; the real one registers the app with the offer service. */
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
    }
}
