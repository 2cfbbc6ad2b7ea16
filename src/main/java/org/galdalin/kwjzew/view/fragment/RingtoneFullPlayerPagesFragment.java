/*
 * Shows the full-screen ringtone player. onCreate takes the ringtone from shared runtime storage,
 * registers itself with the toolbar through a soft reference, and builds one page fragment per
 * page that PageItemBuildManager returns. onCreateView then wires the buttons, a blurred
 * background and a ViewPager with tabs over those fragments. After that, the toolbar-facing
 * methods keep the views in step with the player. The "RKISCyclePlayer" flag in runtime storage is
 * shared between the cycle button and its icon. onDestroy hands the player listener back to a
 * stored load-more fragment.
 */
package org.galdalin.kwjzew.view.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.arasthel.asyncjob.AsyncJob;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.google.gson.Gson;
import com.npi.blureffect.Blur;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.orhanobut.logger.Logger;

import java.lang.ref.SoftReference;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.listenter.RingtonePlayerManagerListenter;
import org.galdalin.kwjzew.manager.FlurryManager;
import org.galdalin.kwjzew.manager.PageItemBuildManager;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.view.RingtonePlayerToolbar;
import org.galdalin.kwjzew.view.adapter.PageFragmentPagerAdapter;

public class RingtoneFullPlayerPagesFragment extends BasePagesFragment {

    private ImageButton cycleImageButton;
    private Button previousImageButton;
    private Button playAndPauseImageButton;
    private Button nextImageButton;
    private NumberProgressBar progressBar;
    /**
     * Set in onCreate from runtime storage and replaced by changeRingtone; setBlurImage does
     * nothing while it is null.
     */
    private Ringtone ringtone;
    /**
     * Receives the blurred bitmap that setBlurImage produces off the main thread.
     */
    private ImageView bgImageView;
    /**
     * Loads the ringtone icon; its postprocessor blurs a copy for bgImageView and leaves the
     * drawee's own bitmap unchanged.
     */
    private SimpleDraweeView blurImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_ringtone_fullplayer, container, false);

        View backView = contentView.findViewById(R.id.fragment_fullplayer_back);
        backView.setOnClickListener(this);

        cycleImageButton = (ImageButton) contentView.findViewById(R.id.fragment_fullplayer_cycle);
        cycleImageButton.setOnClickListener(this);
        // Runs only after the field is assigned, because it sets the icon on cycleImageButton from
        // the stored cycle flag.
        resetCycleButton();

        blurImageView = (SimpleDraweeView) contentView.findViewById(R.id.fragment_fullplayer_blur_bg);
        bgImageView = (ImageView) contentView.findViewById(R.id.fragment_fullplayer_blur_bg2);
        // Both image views must already be found here, since the async blur result is written to
        // bgImageView.
        setBlurImage();

        previousImageButton = (Button) contentView.findViewById(R.id.fragment_fullplayer_previous);
        previousImageButton.setOnClickListener(this);

        playAndPauseImageButton = (Button) contentView.findViewById(R.id.fragment_fullplayer_playandpause);
        playAndPauseImageButton.setOnClickListener(this);
        // Picks the play or pause icon from the player manager's current state, not from anything
        // held by this fragment.
        resetPlayAndPauseButton();

        nextImageButton = (Button) contentView.findViewById(R.id.fragment_fullplayer_next);
        nextImageButton.setOnClickListener(this);

        progressBar = (NumberProgressBar) contentView.findViewById(R.id.fragment_fullplayer_progress);
        // A max of 1000 matches setProgressState, which scales a 0..1 fraction by 1000.
        progressBar.setMax(1000);
        // This value stays on screen until the first setProgressState call arrives.
        progressBar.setProgress(200);


        // page
        viewPager = (ViewPager) contentView.findViewById(R.id.fragment_fullplayer_viewpager);
        // getCount uses pageFragments while titles come from pages, so both lists must line up;
        // fillingData adds exactly one fragment per page.
        pageFragmentPagerAdapter = new PageFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getTitle();
            }

            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }
        };
        viewPager.setAdapter(pageFragmentPagerAdapter);
        viewPager.setCurrentItem(0);

        smartTabLayoutHdicator = (SmartTabLayout) contentView.findViewById(R.id.fragment_fullplayer_indicator);
        // With one page the tab strip gets zero-size params and is hidden. With two or three pages
        // the tabs share the width evenly. With four or more the layout keeps its default
        // behaviour.
        if (pages.size() <= 3) {
            if (pages.size() <= 1) {
                smartTabLayoutHdicator.setLayoutParams(new RelativeLayout.LayoutParams(0,0));
            } else {
                smartTabLayoutHdicator.setDistributeEvenly(true);
            }
        }
        smartTabLayoutHdicator.setViewPager(viewPager);
        //add listener
        smartTabLayoutHdicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentPagePositon = position;
                // clear the current-page flag on all load-more pages
                for (BasePageFragment basePageFragment : pageFragments) {
                    if (basePageFragment instanceof RingtonesLoadMorePageFragment) {
                        ((RingtonesLoadMorePageFragment) basePageFragment).isCurrentPage = false;
                    }
                }
                // Each time a load-more page is selected, it reloads its data with
                // buildRefreshAndLoad(false).
                BasePageFragment currentBasePageFragment = pageFragments.get(position);
                if (currentBasePageFragment instanceof RingtonesLoadMorePageFragment) {
                    ((RingtonesLoadMorePageFragment) currentBasePageFragment).isCurrentPage = true;
                    //refresh data
                    ((RingtonesLoadMorePageFragment) currentBasePageFragment).buildRefreshAndLoad(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Can be null if nothing was stored under this key. It is passed to PageItemBuildManager
        // and guards setBlurImage.
        ringtone = (Ringtone) RingtonesBoxApplication.runtimeStorage.get("RKRingtoneForFullPlayer");

        // save fragment
        RingtonePlayerToolbar.getRingtonePlayerToolbar().fullPlayerPagesFragmentSoftReference = new SoftReference<>(this);

        // onCreate runs before onCreateView, so pages and pageFragments are ready before the
        // adapter and tab layout read them.
        fillingData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void changeRingtone(Ringtone ringtone) {
        // A null argument is ignored and the current ringtone stays.
        if (ringtone == null) return;
        boolean isResetBlurImage = false;
        // The old and new ringtones are compared by URL only when page fragments exist. A
        // different URL refreshes the first page's list and reloads the blur; the same URL only
        // swaps the object.
        if (pageFragments.size() > 0) {
            if (!ringtone.getUrl().equals(this.ringtone.getUrl())) {
                isResetBlurImage = true;
            }
        }
        // Assigned before the refresh so that setBlurImage loads the new ringtone's icon.
        this.ringtone = ringtone;
        if (isResetBlurImage) {
            pageFragments.get(0).pageItemRecyclerViewAdapter.notifyDataSetChanged();
            setBlurImage();
        }
    }

    public void setPlayState() {
        // setPlayState and setPauseState both re-read the manager's state, so their results do not
        // depend on which one the caller uses.
        resetPlayAndPauseButton();
    }

    public void setPauseState() {
        resetPlayAndPauseButton();
    }

    public void setProgressState(float progress) {
        // Scales a 0..1 fraction to the bar's 0..1000 range. For example, 0.5 gives 500, and the
        // cast truncates 0.4567 to 456.
        progressBar.setProgress((int) (10*100*progress));
    }

    public void playPreviousRingtone() {
    }

    public void playNextRingtone() {
    }

    /**
     * Fresco loads the icon into blurImageView. The postprocessor copies the decoded bitmap and
     * blurs the copy on a background job, then posts the result to bgImageView on the main thread.
     */
    private void setBlurImage() {
        if (ringtone == null) {
            return;
        }
        Uri uri = Uri.parse(ringtone.getIcon());
        Postprocessor myPostprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                // The name gives the postprocessor a stable identity within the Fresco request.
                return "blurPostprocessor";
            }

            @Override
            public void process(Bitmap pipelineBitmap) {
                // The pipeline may recycle its bitmap once process returns, so the blur reads a copy.
                final Bitmap bitmap = pipelineBitmap.copy(pipelineBitmap.getConfig(), false);
                AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                    @Override
                    public void doOnBackground() {
                        // Blurs with radius 25 on the background thread so the decode callback is
                        // not held up.
                        final Bitmap resultBitmap = Blur.fastblur(getActivity(), bitmap, 25);
                        // View updates must happen on the main thread, so the result is posted
                        // back.
                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                            @Override
                            public void doInUIThread() {
                                // A null blur result leaves the previous background in place.
                                if (resultBitmap != null) {
                                    bgImageView.setImageBitmap(resultBitmap);
                                }
                            }
                        });
                    }
                });
            }

        };
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(myPostprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(blurImageView.getController())
                .build();
        blurImageView.setController(controller);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_fullplayer_back:
                getActivity().finish();
                break;
            case R.id.fragment_fullplayer_cycle:
                // An absent or false flag counts as single mode. Each click flips it and shows the
                // matching toast.
                Object isCycle = RingtonesBoxApplication.runtimeStorage.get("RKISCyclePlayer");
                if (isCycle == null || !((Boolean)isCycle)) {
                    RingtonesBoxApplication.runtimeStorage.put("RKISCyclePlayer", true);
                    Toast.makeText(getActivity(), R.string.tip_cycle, Toast.LENGTH_SHORT).show();
                } else {
                    RingtonesBoxApplication.runtimeStorage.put("RKISCyclePlayer", false);
                    Toast.makeText(getActivity(), R.string.tip_single, Toast.LENGTH_SHORT).show();
                }
                // Refreshes the icon from the flag that was just written, so the icon and the
                // storage agree.
                resetCycleButton();
                FlurryManager.onEvent("RingtoneAction", "Cycle");
                break;
            case R.id.fragment_fullplayer_previous:
                // Previous and next are delegated to the toolbar singleton, which picks the
                // ringtone to play.
                RingtonePlayerToolbar.getRingtonePlayerToolbar().playPreviousRingtone();
                FlurryManager.onEvent("RingtoneAction", "Previous");
                break;
            case R.id.fragment_fullplayer_playandpause:
                RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
                // A paused or stopped player is started, and any other state is paused. The icon
                // is then redrawn from the manager's new state.
                if (ringtonePlayerManager.isPause() || ringtonePlayerManager.isStop()) {
                    ringtonePlayerManager.start();
                } else {
                    ringtonePlayerManager.pause();
                }
                resetPlayAndPauseButton();
                break;
            case R.id.fragment_fullplayer_next:
                RingtonePlayerToolbar.getRingtonePlayerToolbar().playNextRingtone();
                FlurryManager.onEvent("RingtoneAction", "Next");
                break;
            default:
                break;
        }
    }

    /**
     * The icon logic mirrors the click handler: a null or false flag shows the single icon, and
     * true shows the cycle icon.
     */
    private void resetCycleButton() {
        Object isCycle = RingtonesBoxApplication.runtimeStorage.get("RKISCyclePlayer");
        if (isCycle == null || !((Boolean)isCycle)) {
            cycleImageButton.setImageResource(R.drawable.icon_fullplayer_single);
        } else {
            cycleImageButton.setImageResource(R.drawable.icon_fullplayer_cycle);
        }
    }

    /**
     * Public so that code outside this fragment can resync the icon after changing the player's
     * state.
     */
    public void resetPlayAndPauseButton() {
        RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
        if (ringtonePlayerManager.isPause() || ringtonePlayerManager.isStop()) {
            playAndPauseImageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_fullplayer_play, 0, 0);
        } else {
            playAndPauseImageButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_fullplayer_pause, 0, 0);
        }
    }

    private void fillingData() {
        pages = PageItemBuildManager.buildRingtonePages(ringtone);
        // If no pages are built, the previous lists are kept unchanged.
        if (pages == null) {
            return;
        }
        // Clearing first means that calling this again rebuilds the lists instead of appending
        // duplicates.
        pageFragments.clear();
        pageTitles.clear();
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            Gson gson = new Gson();
            // Each page is serialized to JSON and handed to its fragment under "PageEntityString".
            String pageString = gson.toJson(page);
            BasePageFragment pageFragment;
            // A page titled with the ringtone_list string becomes the cycle-player page. It is
            // seeded with its first super page item and registered as the player listener, and if
            // several pages match, the last one registered wins. Every other page becomes an info
            // page.
            if (this.getResources().getText(R.string.ringtone_list).equals(page.getTitle())) {
                pageFragment = new RingtoneFullCyclePlayerPageFragment();
                ((RingtonesLoadMorePageFragment) pageFragment).loadMorePageItem = page.getSuperPageItems().get(0);
                ((RingtoneFullCyclePlayerPageFragment) pageFragment).isSubFullPlayerFragment = true;
                RingtonePlayerManager.getRingtonePlayerManager().setListenter((RingtonePlayerManagerListenter) pageFragment);
            } else {
                pageFragment = new FixedFullPlayerInfoPageFragment();
            }
            // args
            Bundle bundle = new Bundle();
            bundle.putString("PageEntityString", pageString);
            pageFragment.setArguments(bundle);
            pageFragments.add(pageFragment);
            // String.format turns a null title into "null" instead of failing.
            pageTitles.add(String.format("%s", page.getTitle()));
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("fullplayer destroy");
        RingtonePlayerToolbar.getRingtonePlayerToolbar().fullPlayerPagesFragmentSoftReference = null;
        // The stored value is a soft reference to a load-more fragment, put there under
        // "RKCurrentFragmentForFullPlayer".
        SoftReference<RingtonesLoadMorePageFragment> softReference = (SoftReference<RingtonesLoadMorePageFragment>) RingtonesBoxApplication.runtimeStorage.get("RKCurrentFragmentForFullPlayer");
        // If the stored fragment is still reachable, it takes the listener back and redraws its
        // cycle view.
        if (softReference != null && softReference.get() != null) {
            RingtonesLoadMorePageFragment ringtonesLoadMorePageFragment = softReference.get();
            RingtonePlayerManager.getRingtonePlayerManager().setListenter(ringtonesLoadMorePageFragment);
            ringtonesLoadMorePageFragment.refreshCycleView();
        } else if (pageFragments.contains(RingtonePlayerManager.getRingtonePlayerManager().getListenter())) {
            // With no stored fragment, the player lets go of this player's own cycle page.
            RingtonePlayerManager.getRingtonePlayerManager().setListenter(null);
        }
        // Runs after the references are released, so the toolbar stops reaching this fragment
        // before Android tears it down.
        super.onDestroy();
    }
}
