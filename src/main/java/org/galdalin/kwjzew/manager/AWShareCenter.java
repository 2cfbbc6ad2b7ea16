/*
 * Shares a ringtone to one ShareSDK platform, chosen by platform name, from one lazily created
 * shared instance. shareToPlatform first builds a share link for the ringtone with AWUtils, using
 * a per-platform type code. It then initialises ShareSDK, looks up the platform, attaches the
 * caller's listener, fills one ShareParams and calls share. Weibo and SMS get the link appended to
 * their text and no image, while every other platform gets the icon image URL.
 */
package org.galdalin.kwjzew.manager;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.utils.AWUtils;

public class AWShareCenter
{
    
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private volatile static AWShareCenter instance;
    
    private AWShareCenter()
    {
        
    }
    
    public static AWShareCenter getInstance()
    {
        if (instance == null)
        {
            synchronized (AWShareCenter.class)
            {
                if (instance == null)
                {
                    instance = new AWShareCenter();
                }
            }
        }
        return instance;
    }
    
    public void shareToPlatform(String platform, Activity activity, Ringtone ringtone, String musicUrl, String iconImageUrl, String title, String shareText, PlatformActionListener platformActionListener)
    {
        RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
        // Stays empty for a platform name that matches no branch below, so such a share goes out
        // with empty title, site and page URLs.
        String shareUrl = "";
        if (platform.equals(SinaWeibo.NAME))
        {
            // The branches differ only in their type code and in which AWUtils builder they call:
            // QQ and QZone use buildShareShortUrl, the rest use buildShareUrl.
            String urlShareType = "1000";
            shareUrl = AWUtils.buildShareUrl(ringtone, urlShareType);
        }
        else if (platform.equals(QQ.NAME))
        {
            String urlShareType = "1002";
            shareUrl = AWUtils.buildShareShortUrl(ringtone, urlShareType);
        }
        else if (platform.equals(QZone.NAME))
        {
            String urlShareType = "1003";
            shareUrl = AWUtils.buildShareShortUrl(ringtone, urlShareType);
        }
        else if (platform.equals(Wechat.NAME))
        {
            String urlShareType = "1004";
            shareUrl = AWUtils.buildShareUrl(ringtone, urlShareType);
        }
        else if (platform.equals(WechatMoments.NAME))
        {
            String urlShareType = "1005";
            shareUrl = AWUtils.buildShareUrl(ringtone, urlShareType);
        }
        else if (platform.equals(ShortMessage.NAME))
        {
            String urlShareType = "1011";
            shareUrl = AWUtils.buildShareUrl(ringtone, urlShareType);
        }
        // ShareSDK is initialised with the calling activity on every share, before the platform is
        // looked up by name.
        ShareSDK.initSDK(activity);
        final Platform plat = ShareSDK.getPlatform(activity, platform);
        plat.setPlatformActionListener(platformActionListener);
        
        final Platform.ShareParams sp = new Platform.ShareParams();
        // 4: web page share, 5: music share
        sp.setShareType(4);
        // Both WeChat targets override the type to 5; every other platform keeps 4.
        if (platform.equals(Wechat.NAME) || platform.equals(WechatMoments.NAME))
        {
            sp.setShareType(5);
        }
        sp.setTitle(title);
        sp.setTitleUrl(shareUrl);
        sp.setText(shareText);
        if (platform.equals(SinaWeibo.NAME))
        {
            // Weibo and SMS carry the link inside the text, so shareText "Listen" with link U
            // becomes "Listen U".
            sp.setText(String.format("%s %s", shareText, shareUrl));
        }
        else if (platform.equals(ShortMessage.NAME))
        {
            sp.setText(String.format("%s %s", shareText, shareUrl));
        }
        else
        {
            // Only platforms other than Weibo and SMS receive the icon image URL.
            sp.setImageUrl(iconImageUrl);
        }
        sp.setSite(application.getResources().getString(R.string.app_display_name));
        sp.setSiteUrl(shareUrl);
        // The same link fills the title, site and page URL fields, so whichever of them a platform
        // reads gives the same address.
        sp.setUrl(shareUrl);
        // The music URL is set for every platform, not only for the WeChat shares that use type 5.
        sp.setMusicUrl(musicUrl);
        plat.share(sp);
    }
}
