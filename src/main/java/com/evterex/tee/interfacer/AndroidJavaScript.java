/*
 * Bridge object holding a Context: checkBrowser reports whether a package is installed, and
 * getSource is exposed to page scripts through the JavascriptInterface annotation.
 */
package com.evterex.tee.interfacer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

public class AndroidJavaScript {
    
    Context c;

    
    public AndroidJavaScript(Context context) {
        c = context;
    }

    
    @JavascriptInterface
    public void getSource(String html) {
    }

    
    public boolean checkBrowser(String packageName) {
        boolean installed = false;

        // A null or empty name skips the lookup and gives false; otherwise a lookup that returns
        // means installed, and NameNotFoundException means not.
        if (packageName != null && !"".equals(packageName)) {
            try {
                c.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }
}
