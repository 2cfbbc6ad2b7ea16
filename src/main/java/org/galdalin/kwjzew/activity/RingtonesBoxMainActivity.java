/*
 * Hosts the app's five-tab main screen, keeping one lazily created fragment per FragmentTypeEnum
 * value in fragmentMap and showing only the selected one. onCreate stores the activity on the
 * application, logs the open, binds the views, schedules a delayed interstitial ad and opens the
 * home tab. A tab click resets every button's look, highlights the clicked one and calls
 * setTabSelection, which hides all cached fragments and then shows or adds the chosen one in a
 * single transaction. Back must be pressed twice within two seconds to stop playback and finish.
 */
package org.galdalin.kwjzew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.arasthel.asyncjob.AsyncJob;
import com.cmsc.cmmusic.init.InitCmmInterface;

import java.util.Collection;
import java.util.HashMap;

import org.galdalin.kwjzew.AppConstants;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.enums.FragmentTypeEnum;
import org.galdalin.kwjzew.manager.ADManager;
import org.galdalin.kwjzew.manager.FlurryManager;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.service.OpenLog;
import org.galdalin.kwjzew.view.fragment.BasePagesFragment;
import org.galdalin.kwjzew.view.fragment.CategoriesPagesFragment;
import org.galdalin.kwjzew.view.fragment.EssencePagesFragment;
import org.galdalin.kwjzew.view.fragment.HomePagesFragment;
import org.galdalin.kwjzew.view.fragment.MinePagesFragment;
import org.galdalin.kwjzew.view.fragment.SearchFragment;

public class RingtonesBoxMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by getItem; each enum value maps to at most one fragment, which is reused on later
     * visits to that tab.
     */
    private HashMap<FragmentTypeEnum, Fragment> fragmentMap;

    public int currentTabPosition;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always count as more than 2000 ms later.
     */
    private long exitTime = 0;
    // Holds the delayed interstitial ad, removed when the activity is destroyed.
    private Handler handler;

    /**
     * Returns the fragment chosen by the most recent setTabSelection call.
     */
    public BasePagesFragment getCurrentFragment() {
        return currentFragment;
    }

    private BasePagesFragment currentFragment;

    private FragmentManager fragmentManager;

    //下面五个button
    private Button searchButton;
    private Button categoriesButton;
    private Button homeButton;
    private Button essenceButton;
    private Button mineButton;

    private LinearLayout contentLayout;
    private ImageView launchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this instance in the application singleton's mainActivity field.
        RingtonesBoxApplication.getInstance().mainActivity = this;

        OpenLog.getInstance().sendOpenLog();
        FlurryManager.onEvent("OpenApp", AppConstants.MarketName);

        // Has to run before setContentView, because window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ringtonesbox_main);

        contentLayout = (LinearLayout) this.findViewById(R.id.activity_ringtonesbox_mainlayout);

        fragmentManager = getSupportFragmentManager();
        fragmentMap = new HashMap<>();
        // 获取界面控件
        searchButton = (Button) this.findViewById(R.id.tab_search);
        categoriesButton = (Button) this.findViewById(R.id.tab_categories);
        homeButton = (Button) this.findViewById(R.id.tab_home);
        essenceButton = (Button) this.findViewById(R.id.tab_essence);
        mineButton = (Button) this.findViewById(R.id.tab_mine);

        launchImageView = (ImageView)findViewById(R.id.main_launch_image);
        launchImageView.setVisibility(View.GONE);

        // Only schedules the ad here; it appears after the configured delay, not during onCreate.
        showInterstitialAD();

        // Index 2 is the home tab, so the screen opens on it.
        setTabSelection(2);

        AWConfig.getIntByName("rt_open_crbt2", 1);
    }

    public void startLoadingView(){
        findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
    }
    public void stopLoadingView(){
        findViewById(R.id.loading_indicator).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // handler stays null when showInterstitialAD returned early because the ad is switched
        // off.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 故意留空，不保存状态
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFinish = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: presses at 10000 and 11500 ms differ by 1500, so the second one exits;
            // presses at 10000 and 13000 differ by 3000, so the toast shows again and exitTime
            // moves to 13000.
            if ((System.currentTimeMillis() - exitTime) > 2000) {

                Toast.makeText(getApplicationContext(), getString(R.string.tip_exit),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // The extra exit call runs only when the rt_open_crbt config value is 1; its
                // default here is 0.
                int isOpenCrbgt = AWConfig.getIntByName("rt_open_crbt", 0);

                if (isOpenCrbgt == 1) {
                    InitCmmInterface.exitApp();
                }
                // Clears the player's URL and stops it so no ringtone keeps playing after the
                // screen closes.
                RingtonePlayerManager.getRingtonePlayerManager().setCurrentUrl(null);
                RingtonePlayerManager.getRingtonePlayerManager().stop();

                finish();

            }
            // Both branches consume the back key, so the default handling never finishes the
            // activity on the first press.
            isFinish = true;

        } else {

            isFinish = super.onKeyDown(keyCode, event);
        }

        return isFinish;
    }

    /**
     * 隐藏所有已添加的Fragment。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {

        // Hides every cached fragment, including the one about to be selected; getItem shows that
        // one again within the same transaction.
        Collection<Fragment> fragments = fragmentMap.values();
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     *
     * @param pageIndex
     *            每个tab页对应的下标。0表示搜索，1表示分类，2表示首页，3表示精华，4表示我的。
     */
    private void setTabSelection(int pageIndex) {
        // pageIndex must be a valid enum ordinal, because getItem returns null otherwise and the
        // lines below dereference its result.
        currentTabPosition = pageIndex;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        currentFragment = (BasePagesFragment) getItem(pageIndex, transaction);
        // For a newly created fragment these calls run before the transaction has executed, since
        // commit only schedules it.
        currentFragment.resetFullPlayerState();
        currentFragment.tabPosition = pageIndex;
        currentFragment.didTabChange(pageIndex);
        transaction.commit();

        // 埋点
        switch (pageIndex) {
            case 0 :
                FlurryManager.onEvent("Search");
                break;
            case 1 :
                FlurryManager.onEvent("Category");
                break;
            case 2 :
                FlurryManager.onEvent("Home");
                break;
            case 3 :
                FlurryManager.onEvent("Essence");
                break;
            case 4 :
                FlurryManager.onEvent("Mine");
                break;
        }
    }

    /**
     * 根据传入的下标获取或创建对应的Fragment并返回。
     *
     * @param index
     *            每个tab页对应的下标。0表示搜索，1表示分类，2表示首页，3表示精华，4表示我的。
     * @return 每个tab页对应的fragment。
     */
    public Fragment getItem(int index,FragmentTransaction transaction) {

        Fragment fragment = null;
        // Only an index at or above the enum count returns null; a negative index throws from the
        // array access below.
        if (FragmentTypeEnum.values().length <= index) {
            return fragment;
        }
        // The tab index is used as the enum ordinal, so the enum's declaration order must match
        // the tab order.
        FragmentTypeEnum e = FragmentTypeEnum.values()[index];
        fragment = fragmentMap.get(e);

        if (fragment == null) {
            // 如果Fragment为空，则创建一个并添加到界面上
            switch (e) {
                case FragmentTypeEnumSearch: {
                    fragment = new SearchFragment();
                }
                break;
                case FragmentTypeEnumCategories: {
                    fragment = new CategoriesPagesFragment();
                }

                break;
                case FragmentTypeEnumHome: {
                    fragment = new HomePagesFragment();
                }
                break;
                case FragmentTypeEnumEssence: {
                    fragment = new EssencePagesFragment();
                }

                break;
                case FragmentTypeEnumMine: {
                    fragment = new MinePagesFragment();
                }
                break;

            }
            // A new fragment goes into the R.id.content container and the cache, so later calls
            // take the show branch.
            fragmentMap.put(e, fragment);
            transaction.add(R.id.content, fragment);
        } else {
            transaction.show(fragment);
        }

        return fragment;

    }

    /**
     * 将所有的按钮改为非选択状态
     */

    private void resetTabState() {

        // Every tab returns to its plain icon and tab_title_color, so onClick can then highlight
        // exactly one.
        searchButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_search, 0, 0);
        searchButton.setTextColor(getResources().getColor(R.color.tab_title_color));

        categoriesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_categories, 0, 0);
        categoriesButton.setTextColor(getResources().getColor(R.color.tab_title_color));

        homeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_home, 0, 0);
        homeButton.setTextColor(getResources().getColor(R.color.tab_title_color));

        essenceButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_essence, 0, 0);
        essenceButton.setTextColor(getResources().getColor(R.color.tab_title_color));

        mineButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_tab_mine, 0, 0);
        mineButton.setTextColor(getResources().getColor(R.color.tab_title_color));
    }

    @Override
    public void onClick(View v) {
        // The reset comes first, so a click from any other view id leaves all five tabs
        // unhighlighted.
        resetTabState();
        switch (v.getId()) {
            case R.id.tab_search:
                // 当点击了搜索tab时，改变控件的图片和文字颜色

                searchButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.icon_tab_search_selected, 0, 0);
                searchButton.setTextColor(getResources().getColor(R.color.app_main_color));

                setTabSelection(0);
                break;
            case R.id.tab_categories:
                // 当点击了分类tab时，改变控件的图片和文字颜色

                categoriesButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.icon_tab_categories_selected, 0, 0);
                categoriesButton.setTextColor(getResources().getColor(R.color.app_main_color));

                setTabSelection(1);
                break;
            case R.id.tab_home:
                // 当点击了首页tab时，改变控件的图片和文字颜色

                homeButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.icon_tab_home_selected, 0, 0);
                homeButton.setTextColor(getResources().getColor(R.color.app_main_color));

                setTabSelection(2);
                break;
            case R.id.tab_essence:
                // 当点击了精华tab时，改变控件的图片和文字颜色

                essenceButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.icon_tab_essence_selected, 0, 0);
                essenceButton.setTextColor(getResources().getColor(R.color.app_main_color));

                setTabSelection(3);
                break;
            case R.id.tab_mine:
                // 当点击了我的tab时，改变控件的图片和文字颜色

                mineButton.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.icon_tab_mine_selected, 0, 0);
                mineButton.setTextColor(getResources().getColor(R.color.app_main_color));

                setTabSelection(4);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){

        // Each touch anywhere moves focus to the content layout and hides the soft keyboard; the
        // event is still dispatched normally afterwards.
        contentLayout.requestFocus();

        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(contentLayout.getWindowToken(),0);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 显示插屏广告。
     */
    public void showInterstitialAD() {

        // The default of 1 leaves the ad on unless the config value says otherwise.
        int isOpenGDTInterstitialAD = AWConfig.getIntByName("rt_open_gdt_alert", 1);

        if (isOpenGDTInterstitialAD != 1) {
            return;
        }

        // Delay in milliseconds; the default 50000 shows the ad about 50 seconds after the call.
        int deLayedShow = AWConfig.getIntByName("rt_ad_interstitial_delay", 50000);

        // Created on the calling thread and kept in the field so onDestroy can remove the pending
        // post.
        handler = new Handler();
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {

                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        ADManager.getInstance().showInterstitialAD();
                    }
                });
            }
        }, deLayedShow);
     }

}
