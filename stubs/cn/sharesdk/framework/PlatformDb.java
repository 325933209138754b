/* Stand-in for the social sign-in and sharing SDK (cn.sharesdk): a platform account's data. */
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId;
    private final String token;
    private final long expiresTime;

    public PlatformDb(String userId, String token, long expiresTime) {
        this.userId = userId;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
