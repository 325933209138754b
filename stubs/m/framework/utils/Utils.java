/* Stand-in for the sharing SDK's helper (m.framework.utils). */
package m.framework.utils;

public class Utils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
