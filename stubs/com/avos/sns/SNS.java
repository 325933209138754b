/* Stand-in for the cloud backend's social sign-in SDK (com.avos.sns): the app only passes results on. */
package com.avos.sns;

import android.content.Intent;

public class SNS {
    /**
     * The body is empty, so no sign-in result ever reaches an SNSCallback, unlike the SDK, which
     * completes the sign-in here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, SNSType type) {
    }
}
