// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): share() hands the share to the phone's
// own share intent (ACTION_SEND through a chooser) and reports the outcome to the listener.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class Platform {
    /** The action code given to the listener for a share. */
    private static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** onComplete once the chooser is started; onError when it can't be. */
    public void share(ShareParams sp) {
        // Unlike ShareSDK, which shares through the named platform's own app or service, this stub
        // ignores name and never calls onCancel.
        try {
            String text = sp.text == null ? "" : sp.text;
            if (sp.url != null && !"".equals(sp.url) && !text.contains(sp.url)) {
                text = text + " " + sp.url;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, sp.title);
            send.putExtra(Intent.EXTRA_TEXT, text);
            Intent chooser = Intent.createChooser(send, sp.title);
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {
        int shareType;
        String title;
        String titleUrl;
        String text;
        String imageUrl;
        String site;
        String siteUrl;
        String url;
        String musicUrl;

        public void setShareType(int shareType) { this.shareType = shareType; }
        public void setTitle(String title) { this.title = title; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setText(String text) { this.text = text; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setSite(String site) { this.site = site; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
        public void setUrl(String url) { this.url = url; }
        public void setMusicUrl(String musicUrl) { this.musicUrl = musicUrl; }
    }
}
