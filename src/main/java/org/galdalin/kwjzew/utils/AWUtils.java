/*
 * Static helpers used across the app; those that need a Context get it from
 * RingtonesBoxApplication.getInstance(), so they rely on the application's onCreate having run.
 * getAppParams builds the shared query string that the URL builders here and OpenLog append, and
 * getAppCryptogramParams wraps that same string as one encrypted parameter. The style and forward
 * checks turn a PageItem's numeric strings into enum cases to decide what the UI can show. Other
 * helpers read contacts that have custom ringtones, decrypt encrypted URLs, and compare the
 * configured rt_app_version with the installed version name to decide whether the update and rate
 * dialogs appear.
 */
package org.galdalin.kwjzew.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.galdalin.kwjzew.AppConstants;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.RequestEncryptor;
import org.galdalin.kwjzew.data.SharedPreferencesManager;
import org.galdalin.kwjzew.data.entity.Contact;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.service.AWConfig;

public class AWUtils {

    /**
     * 铃声 hints 标签的颜色，按 hints 中的位置取用
     */
    public static int[] hintsColors = {
            R.color.ringtone_tag_color1,
            R.color.ringtone_tag_color2,
            R.color.ringtone_tag_color3,
            R.color.ringtone_tag_color4
    };

    /**
     * 请求公共参数，不带开头的 ? 或 &：
     * appname=&appversion=&deviceid=&devicemodel=&systemversion=&market=
     */
    public static String getAppParams() {
        // Starting from "" means a failed encode returns an empty string rather than null; UTF-8
        // is a charset every Java platform must support, so the catch is not expected to run.
        String params = "";
        try {
            // Every value is URL-encoded, so a model "Pixel 5" becomes "Pixel+5". No leading
            // separator is added; OpenLog and getFeedbackUrl put the string after "?", and
            // buildShareUrl puts it after "&".
            params = String.format("appname=%s&appversion=%s&deviceid=%s&devicemodel=%s&systemversion=%s&market=%s",
                    URLEncoder.encode(AppConstants.AppName, "UTF-8"),
                    URLEncoder.encode(appVersion(), "UTF-8"),
                    URLEncoder.encode(getDeviceID(), "UTF-8"),
                    URLEncoder.encode(getDeviceModel(), "UTF-8"),
                    URLEncoder.encode(getDeviceSystemVersion(), "UTF-8"),
                    URLEncoder.encode(AppConstants.MarketName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 公共参数整体加密成一个参数：cryptogram=密文+10位随机字母
     */
    public static String getAppCryptogramParams() {
        // A new random r on each call makes the same parameters encrypt differently every time.
        // The same r both chooses the key characters and is passed to encryptParam, and
        // decryptionUrl undoes this scheme by reading r from the last 10 characters.
        String r = RequestEncryptor.randomLetters(10);
        return "cryptogram=" + RequestEncryptor.encryptParam(RequestEncryptor.pickKeyChars(r), getAppParams(), r);
    }

    /**
     * ANDROID_ID，没有时为 ""
     */
    public static String getDeviceID() {
        String id = Settings.Secure.getString(RingtonesBoxApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString can return null; mapping it to "" keeps URLEncoder.encode in
        // getAppParams from throwing NullPointerException.
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isNeedParseCategory(PageItemStyleTypeEnum type) {
        switch (type) {
            case PageItemTypeFlowLayoutCycleScroll:
            case PageItemTypeFlowLayoutFourRound:
            case PageItemTypeFlowLayoutDoubleRectangle:
            case PageItemTypeFlowLayoutFourRectangle:
            case PageItemTypeFlowLayoutDoubleRound:
            case PageItemTypeFlowLayoutRankCategorys:
                return true;
            default:
                return false;
        }
    }

    public static boolean isNeedParseRingtone(PageItemStyleTypeEnum type) {
        switch (type) {
            case PageItemTypeFlowLayoutSingleList:
            case PageItemTypeComplexLayoutCoverList:
            case PageItemTypeFlowLayoutRankList:
            case PageItemTypeFlowLayoutTopics:
                return true;
            default:
                return false;
        }
    }

    /**
     * 一首铃声占一行的样式
     */
    public static boolean isRingtonesStyle(int style) {
        // Compares against raw ints rather than the enum, and covers three of the four styles that
        // isNeedParseRingtone accepts. CoverList is left out, so a cover-list section is parsed
        // for ringtones but is not treated as one ringtone per row.
        return style == PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()
                || style == PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankList.getIndex()
                || style == PageItemStyleTypeEnum.PageItemTypeFlowLayoutTopics.getIndex();
    }

    /**
     * 有对应显示方式的服务端样式
     */
    public static boolean isSupportStyle(PageItem pageItem) {
        // The style string goes through Integer.valueOf before the enum lookup; when
        // getEnumByIndex gives null the section counts as unsupported.
        PageItemStyleTypeEnum type = PageItemStyleTypeEnum.getEnumByIndex(Integer.valueOf(pageItem.getStyle()));
        if (type == null) {
            return false;
        }
        return isNeedParseCategory(type) || isNeedParseRingtone(type);
    }

    /**
     * 点击后能打开页面（或播放）的跳转类型
     */
    public static boolean isSupportForwardStyle(PageItem pageItem) {
        // Parsed the same way as the style; forward types not listed below fall to default and
        // return false.
        PageItemForwardTypeEnum type = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(pageItem.getForwardType()));
        if (type == null) {
            return false;
        }
        switch (type) {
            case PageItemForwardTypePlayRingtone:
            case PageItemForwardTypeSetCurrentCallRingtone:
            case PageItemForwardTypeSetCurrentNotificationRingtone:
            case PageItemForwardTypeSetCurrentAlarmRingtone:
            case PageItemForwardTypeToTopic:
            case PageItemForwardTypeToCategory:
            case PageItemForwardTypeToList:
            case PageItemForwardTypeToRankList:
                return true;
            default:
                return false;
        }
    }

    /**
     * 页面中原生广告所在的位置（第几个内容项之后），-1 表示没有广告
     */
    public static int getNativeAdsPositonByPage(Page page) {
        // An ad is placed only when the config value rt_show_gdt_native is 1, and then always
        // after the second item; a null page or any other value gives -1.
        if (page == null || AWConfig.getIntByName("rt_show_gdt_native", 1) != 1) {
            return -1;
        }
        return 2;
    }

    /**
     * 是否有正在（或曾经）播放、可在全屏播放器中显示的铃声
     */
    public static boolean hasPlayRingtone() {
        // A key mapped to null counts the same as a missing key, so storing null there clears the
        // player state as far as this check goes.
        return RingtonesBoxApplication.runtimeStorage.get("RKRingtoneForFullPlayer") != null;
    }

    /**
     * 按下时半透明，抬起或取消时恢复
     */
    public static void highlightifyView(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still runs after the alpha change.
                return false;
            }
        });
    }

    /**
     * 内置的首次启动数据：assets/<name>.json，没有时返回 null
     */
    public static String getDefaultDataByName(String name) {
        String data = null;
        try {
            InputStream inputStream = RingtonesBoxApplication.getInstance().getAssets().open(name + ".json");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Bytes are gathered in 1024-byte chunks and decoded as UTF-8 only after all are read,
            // so a multibyte character split across two chunks still decodes correctly.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            data = outputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * RequestEncryptor.encryptParam 的逆运算：末尾10位字母为随机串 r，
     * 密钥 toAesKey(pickKeyChars(r))，%2b 还原为 +，Base64 解码后 AES 解密
     */
    public static String decryptionUrl(String url) {
        String data = "";
        try {
            // Example: a 34-character url splits into 24 characters of Base64 text and a 10-letter
            // r. A url shorter than 10 characters throws here, and the method then returns an
            // empty string.
            String r = url.substring(url.length() - 10);
            // Turns URL-escaped plus signs, written as lowercase %2b, back into +, which Base64
            // needs.
            String text = url.substring(0, url.length() - 10).replace("%2b", "+");
            SecretKeySpec secretKey = new SecretKeySpec(RequestEncryptor.toAesKey(RequestEncryptor.pickKeyChars(r)), "AES");
            // Plain "AES" uses the provider's default mode and padding, so decryption works only
            // if the encrypting side used the same defaults.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // new String(bytes) decodes with the platform default charset, which on Android is
            // UTF-8.
            data = new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)));
        } catch (Exception ex) {
            // Any failure, such as bad Base64, a wrong key or bad padding, leaves the result as an
            // empty string.
            ex.printStackTrace();
        }
        return data;
    }

    /**
     * 设置了自定义铃声的联系人
     */
    public static ArrayList<Contact> getCustomContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        ContentResolver cr = RingtonesBoxApplication.getInstance().getContentResolver();
        // The projection fixes the column order, so indexes 0, 1 and 2 below read the id, the
        // display name and the custom ringtone.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE},
                ContactsContract.Contacts.CUSTOM_RINGTONE + " IS NOT NULL", null, null);
        // query may return null, and the list is then empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setContactID(cursor.getLong(0));
                contact.setName(cursor.getString(1));
                contact.setCustomRingtone(cursor.getString(2));
                contacts.add(contact);
            }
            cursor.close();
        }
        return contacts;
    }

    /**
     * 自定义铃声指向该文件（媒体库中同一路径的条目）的联系人 ID
     */
    public static ArrayList<String> getSameContacts(String filePath) {
        ArrayList<String> contactIDs = new ArrayList<>();
        ContentResolver cr = RingtonesBoxApplication.getInstance().getContentResolver();
        // Picks the audio table for the path's storage volume; each media row with that DATA path
        // is turned into a content URI string to match against contacts.
        Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(filePath);
        Cursor mediaCursor = cr.query(mediaUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
        if (mediaCursor != null) {
            while (mediaCursor.moveToNext()) {
                String ringtoneUri = ContentUris.withAppendedId(mediaUri, mediaCursor.getLong(0)).toString();
                // Matching is exact string equality, so only contacts whose stored ringtone is
                // this content URI string are found.
                Cursor contactCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID},
                        ContactsContract.Contacts.CUSTOM_RINGTONE + "=?", new String[]{ringtoneUri}, null);
                if (contactCursor != null) {
                    while (contactCursor.moveToNext()) {
                        contactIDs.add(contactCursor.getString(0));
                    }
                    contactCursor.close();
                }
            }
            mediaCursor.close();
        }
        return contactIDs;
    }

    public static boolean checkPermission(Context context, String permission) {
        // Outside an IPC call this checks the app's own grant.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 分享页链接，shareType 为分享平台代码
     */
    public static String buildShareUrl(Ringtone ringtone, String shareType) {
        // Example: fullname 123 and shareType x give a query of fullname=123&type=x followed by
        // the common parameters; shareType is inserted without encoding.
        return String.format("http://api.example/share?fullname=%d&type=%s&%s", ringtone.getFullname(), shareType, getAppParams());
    }

    /**
     * 分享页短链接（不带公共参数）
     */
    public static String buildShareShortUrl(Ringtone ringtone, String shareType) {
        // For fullname 123 and type x the path ends in /s/123?type=x.
        return String.format("http://api.example/s/%d?type=%s", ringtone.getFullname(), shareType);
    }

    /**
     * 当前安装的版本名
     */
    public static String appVersion() {
        String version = "";
        try {
            Context context = RingtonesBoxApplication.getInstance();
            // On a failed package lookup the method returns an empty string.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 配置 rt_app_version 比当前安装的版本新（按点分隔的数字逐段比较）
     */
    public static boolean hasNewVersion() {
        // Segments compare as numbers, not as text. Config 1.10.0 against installed 1.9 gives 1 =
        // 1, then 10 > 9, so true. A missing segment counts as 0, so 2.0 against 2.0.0 is equal
        // and gives false.
        String[] newVersion = AWConfig.getStringByName("rt_app_version", appVersion()).split("\\.");
        String[] currentVersion = appVersion().split("\\.");
        try {
            for (int i = 0; i < Math.max(newVersion.length, currentVersion.length); i++) {
                int n = i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0;
                int c = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
                if (n != c) {
                    return n > c;
                }
            }
        } catch (NumberFormatException e) {
            // A non-numeric segment throws and gives false, but only if the loop reaches it: 2.0
            // against 1.0-beta returns true at the first segment, before 0-beta is parsed.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 有新版本，且用户没有在当前版本勾选“不再提示”
     */
    public static boolean needShowUpdateDialog() {
        String checkString = SharedPreferencesManager.getInstance().getString(AppConstants.ShowUpdateDialogKey, null);
        // The stored flag must equal the current version plus ":true". With 1.2:true saved and 1.3
        // installed it no longer matches, so the dialog can appear again after an upgrade.
        return hasNewVersion() && !(appVersion() + ":true").equals(checkString);
    }

    /**
     * 用户没有在当前版本勾选“不再提示”
     */
    public static boolean needShowRateDialog() {
        String rateString = SharedPreferencesManager.getInstance().getString(AppConstants.ShowRateDialogKey, null);
        // Same version-bound flag as the update dialog, but with no new-version condition.
        return !(appVersion() + ":true").equals(rateString);
    }

    /**
     * Fresco 主磁盘缓存的字节数；Fresco 尚未量过（启动后未写入、清空之后）时为 -1，按 0 算
     */
    public static long getImageCacheSize() {
        return Math.max(0, Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize());
    }

    public static String getFeedbackUrl() {
        // The common parameters follow "?", so the page receives the same device and app fields as
        // the API calls.
        return String.format("http://api.example/web/feedback?%s", getAppParams());
    }
}
