/*
 * Base for fragments that hold several pages in a ViewPager with a tab strip. It keeps the pages,
 * their titles and one BasePageFragment per page in parallel lists, and currentPagePositon marks
 * the page being shown. It also keeps the full-player button icon in step with the ringtone
 * player. On every resume, and after the button is pressed, the icon is rebuilt from the player's
 * stop or pause state.
 */
package org.galdalin.kwjzew.view.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.network.PagesDataModel;
import org.galdalin.kwjzew.listenter.TabChangeListenter;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.view.adapter.PageFragmentPagerAdapter;

public class BasePagesFragment  extends BaseFragment implements View.OnClickListener,TabChangeListenter{

    protected PagesDataModel dataService =new PagesDataModel();

    public List<Page> pages =new ArrayList<Page>();
    public int currentPagePositon;
    public int tabPosition;
    protected SmartTabLayout smartTabLayoutHdicator;
    protected ViewPager viewPager;
    protected List<BasePageFragment> pageFragments =new ArrayList<BasePageFragment>();
    protected PageFragmentPagerAdapter pageFragmentPagerAdapter;

    protected TextView titleTextView;
    protected ImageButton fullPlayerButton;

    protected List<String> pageTitles =new ArrayList<String>();

    /**
     * Returns null when the position is past the end of the fragment list, for example before any
     * fragments are added.
     */
    public BasePageFragment getCurrentPageFragment() {
        if(pageFragments!=null&&currentPagePositon<pageFragments.size())
            return pageFragments.get(currentPagePositon);
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        resetFullPlayerState();
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.nav_back){
            finishActivity();
        }else if(id==R.id.nav_fullplayer){
            toFullPlayActivity();
            // The icon is refreshed right after the player activity is started.
            resetFullPlayerState();
        }
    }

    public void resetFullPlayerState(){
            if(fullPlayerButton!=null){
                // Any running animation is stopped before the image is replaced.
                Drawable drawable=fullPlayerButton.getDrawable();
                if(drawable!=null&&drawable instanceof AnimationDrawable){
                    //resource should shutdown first!
                    ((AnimationDrawable)drawable).stop();
                }

                //DO NOT USE animation check!
                if(RingtonePlayerManager.getRingtonePlayerManager().isStop()||RingtonePlayerManager.getRingtonePlayerManager().isPause()){
                    fullPlayerButton.setImageResource(R.drawable.playing_anim_1);
                }else{

                    Drawable oldDrawable=fullPlayerButton.getDrawable();
                    if(oldDrawable!=null&&oldDrawable instanceof AnimationDrawable){
                        ((AnimationDrawable)oldDrawable).stop();
                    }
                    fullPlayerButton.setImageResource(R.drawable.ringtone_playing);

                    Drawable playingDrawable=fullPlayerButton.getDrawable();
                    // start() runs only when the resource actually yields an AnimationDrawable.
                    if(playingDrawable!=null&&playingDrawable instanceof AnimationDrawable){
                        ((AnimationDrawable)playingDrawable).start();
                    }
                }
            }
    }

    /**
     * No-op default for tab changes.
     */
    @Override
    public void didTabChange(int position) {}

}
