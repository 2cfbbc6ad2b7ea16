/*
 * Holds two static tables of resource ids that describe the rows of the settings and contact-us
 * screens, plus a lazily created singleton. In settingItems each row is {drawable, string}, and
 * rows made only of R.id.setting_placeholder carry no icon or label. contactUsItems mixes two row
 * shapes, so a reader must check a row's length before reading index 2.
 */
package org.galdalin.kwjzew;

public class AppConfig {
    /**
     * volatile makes a thread that sees a non-null value also see the fully built object, which
     * the double-checked lock below relies on.
     */
    private volatile static AppConfig appConfig = null;

    public static final int[][] settingItems = {
            {R.id.setting_placeholder, R.id.setting_placeholder},
            {R.drawable.icon_setting_clear_like, R.string.clear_like_history},
            {R.drawable.icon_setting_clear_share, R.string.clear_share_history},
            {R.drawable.icon_setting_clear_download, R.string.clear_download_history},
            {R.drawable.icon_setting_clear_listen, R.string.clear_listen_history},
            {R.drawable.icon_setting_clear_call, R.string.clear_call_history},
            {R.drawable.icon_setting_clear_message, R.string.clear_message_history},
            {R.drawable.icon_setting_clear_alarm, R.string.clear_alarm_history},
            {R.drawable.icon_setting_clear_crbt, R.string.clear_crbt_history},
            {R.drawable.icon_setting_clear_cache, R.string.clear_cache},
            {R.id.setting_placeholder, R.id.setting_placeholder},
            {R.drawable.icon_setting_rate, R.string.rate_me},
            {R.drawable.icon_setting_feedback, R.string.feed_back},
            {R.drawable.icon_setting_check_update, R.string.check_update},
            {R.id.setting_placeholder, R.id.setting_placeholder},
            {R.drawable.icon_setting_contact_us, R.string.contact_us},
            {R.drawable.icon_setting_about_us, R.string.about_us},
            {R.id.setting_placeholder, R.id.setting_placeholder}
    };

    /**
     * Heading rows have two entries {R.id.contactUs_placeholder, heading}. Detail rows have three
     * entries {icon, label, value}. For example, row 1 has length 3, while row 0 has length 2, so
     * index 2 does not exist there.
     */
    public static final int[][] contactUsItems = {
            {R.id.contactUs_placeholder, R.string.content_cooperate},
            {R.drawable.icon_contactus_qq, R.string.content_cooperate_qq, R.string.aw_content_cooperate_qq},
            {R.drawable.icon_contactus_email, R.string.content_cooperate_email, R.string.aw_content_cooperate_email},
            {R.id.contactUs_placeholder, R.string.business_cooperate},
            {R.drawable.icon_contactus_qq, R.string.business_cooperate_qq, R.string.aw_business_cooperate_qq},
            {R.drawable.icon_contactus_email, R.string.business_cooperate_email, R.string.aw_business_cooperate_email},
            {R.id.contactUs_placeholder, R.string.copyright_report},
            {R.drawable.icon_contactus_email, R.string.copyright_report_email, R.string.aw_report_email}
    };

    /**
     * Private, so getAppConfig() is the only way to get an instance.
     */
    private AppConfig() {

    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops a second
     * thread that waited on the lock from creating another instance.
     */
    public static AppConfig getAppConfig() {
        if (appConfig == null) {
            synchronized (AppConfig.class) {
                if (appConfig == null) {
                    appConfig = new AppConfig();
                }
            }
        }
        return appConfig;
    }
}
