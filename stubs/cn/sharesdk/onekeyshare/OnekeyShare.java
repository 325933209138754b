/*
 * Stand-in for the social sign-in and sharing SDK (cn.sharesdk): the share panel is a plain list
 * of the platforms not hidden and the custom entries; choosing a custom entry runs its listener.
 * Sharing to a platform can't be had here.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {
    private final List<String> hidden = new ArrayList<>();
    private final List<String> customLabels = new ArrayList<>();
    private final List<View.OnClickListener> customListeners = new ArrayList<>();
    private String title;
    private String text;
    private String imageUrl;
    private String imagePath;
    private String url;
    private String titleUrl;
    private int notificationIcon;
    private String notificationTitle;
    private boolean ssoDisabled;

    /**
     * Both logos are ignored here, whereas OnekeyShare draws them as the entry's icon; this panel
     * shows only the label.
     */
    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        customLabels.add(label);
        customListeners.add(listener);
    }

    public void addHiddenPlatform(String platform) {
        hidden.add(platform);
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setNotification(int icon, String title) {
        notificationIcon = icon;
        notificationTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void show(Context context) {
        final List<String> entries = new ArrayList<>();
        for (String platform : new String[] {SinaWeibo.NAME, Wechat.NAME}) {
            if (!hidden.contains(platform)) {
                entries.add(platform);
            }
        }
        final int platforms = entries.size();
        entries.addAll(customLabels);
        // The dialog title is the share text, and the title, URLs, images, notification and SSO
        // settings stored above are never read.
        new AlertDialog.Builder(context)
                .setTitle(text)
                .setItems(entries.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= platforms) {
                            customListeners.get(which - platforms).onClick(null);
                        }
                    }
                })
                .show();
    }
}
