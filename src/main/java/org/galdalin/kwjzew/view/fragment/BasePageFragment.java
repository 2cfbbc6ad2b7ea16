/*
 * Base for fragments that show one content page as a RecyclerView of rows. onCreate parses the
 * Page from the fragment's arguments; if the page carries no items, a network load starts through
 * PageItemsDataModel, which calls back into this fragment as its listener. On success the loaded
 * PageItems are flattened on the main thread into SuperPageItem rows: separators, headers, content
 * rows, topic footers and a native ad row. The shared adapter displays these rows, and
 * callInPageItemsUpdate then lets subclasses react. Row clicks go through clickPageItem, which may
 * open ForwardPagesActivity with pages handed over through the application's runtime storage.
 */
package org.galdalin.kwjzew.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.data.entity.Category;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.data.listenter.PageItemsDataModelListenter;
import org.galdalin.kwjzew.data.network.PageItemsDataModel;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.listenter.PageItemForwardListenter;
import org.galdalin.kwjzew.manager.PageItemForwardManager;
import org.galdalin.kwjzew.utils.AWUtils;
import org.galdalin.kwjzew.view.adapter.BasePageStyleViewHolder;
import org.galdalin.kwjzew.view.adapter.PageItemRecyclerViewAdapter;

public abstract class BasePageFragment extends BaseFragment implements PageItemsDataModelListenter,PageItemForwardListenter,View.OnClickListener
{

    /**
     * These are argument keys. PageEntityString holds the Page as JSON, and
     * BasePageWebViewFragment reads the two WebView keys.
     */
    public static final String PageEntityString="PageEntityString";
    public static final String WebViewURLString="WebViewURLString";
    public static final String WebViewTitleString="WebViewTitleString";

    /**
     * Created with this fragment as listener, so load results arrive in the didPageItemsLoad
     * methods below.
     */
    protected PageItemsDataModel dataService =new PageItemsDataModel(this);
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager pageRecyclerManager;
    protected Page page;
    /**
     * Sent together with the page name on every load; the value it holds when loadPageItemsData
     * runs is the one that gets used.
     */
    public String pageCacheName;

    //True when the page already carries its own items.
    boolean isLocalNeedRefresh;

    /**
     * Refilled with a copy of the rows after each successful load has rebuilt the list.
     */
    protected ArrayList<SuperPageItem> preloadPageItems =new ArrayList<SuperPageItem>();//保存预装载的item
    protected ArrayList<SuperPageItem> pageItems =new ArrayList<SuperPageItem>();

    /**
     * Built once with the application context and this fragment as click listener.
     * didPageItemsLoadSuccess hands it the current list again before notifying it.
     */
    protected PageItemRecyclerViewAdapter pageItemRecyclerViewAdapter =new PageItemRecyclerViewAdapter(RingtonesBoxApplication.getInstance(), pageItems,this);

    protected PtrClassicFrameLayout refreshPtrFrameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created. A missing page string leaves page
        // null and starts no load.
        Bundle extras=getArguments();
        String  pageString =extras.getString(PageEntityString);
        if(pageString!=null){
            Gson gson=new Gson();
            page=gson.fromJson(pageString, Page.class);
            if(page!=null)
            {
                // Items carried in the parsed page become the row list directly; when there are
                // none, a load is started instead.
                pageItems=(ArrayList<SuperPageItem>)page.getSuperPageItems();
                if(page.getSuperPageItems()!=null&&page.getSuperPageItems().size()!=0){
                    isLocalNeedRefresh=true;
                }else{
                    loadPageItemsData();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.nav_back){
            finishActivity();
        }else if(id==R.id.nav_fullplayer){
            toFullPlayActivity();
        }
    }

    protected void loadPageItemsData(){
        // Cancels the previous request on this data model before starting a new one for the
        // current page name.
        dataService.cancel();
        dataService.loadPageForName(page.getName(),pageCacheName);
    }

    @Override
    public void didPageItemsLoadStart(PageItemsDataModel handler) {}

    @Override
    public void didPageItemsLoadSuccess(final PageItemsDataModel handler,final ArrayList<PageItem> dataList) {
        // The list is flattened on the main thread, where the adapter reads it, and the adapter is
        // told in the same step.
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                if(dataList!=null){
                    pageItems.clear();
                    // pageItemIndex counts only supported items, so skipped styles leave no gaps
                    // in section indexes.
                    int pageItemIndex=0;
                    boolean topicItemStyleFlag=false;//上一项是否为首项轮播图
                    for(PageItem pageItem : dataList){
                        // Items whose style AWUtils does not support are skipped entirely and do
                        // not advance pageItemIndex. The size check below still counts them.
                        if(AWUtils.isSupportStyle(pageItem)){
                            //分割线及标题
                            if(dataList.size()!=1){
                                //首项轮播图不加标题，其下一项跳过分割线
                                if(pageItemIndex==0&&Integer.valueOf(pageItem.getStyle()) == PageItemStyleTypeEnum.PageItemTypeFlowLayoutCycleScroll.getIndex()) {
                                    // Example with three supported items where the first is a
                                    // cycle-scroll: item 0 gets only its content row; item 1 gets
                                    // a header but no separator because the flag is still set;
                                    // item 2 gets a separator and a header. A list of exactly one
                                    // item gets neither.
                                    topicItemStyleFlag = true;
                                }else{
                                    if(pageItemIndex!=0&&!topicItemStyleFlag){
                                        SuperPageItem separtionSuperPageItem =new SuperPageItem();
                                        separtionSuperPageItem.setPageName(page.getName());
                                        separtionSuperPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionSeparated.getIndex()));
                                        separtionSuperPageItem.setPageItem(pageItem);
                                        separtionSuperPageItem.setIsSection(true);
                                        separtionSuperPageItem.setSectionIndex(pageItemIndex);
                                        pageItems.add(separtionSuperPageItem);
                                    }
                                    topicItemStyleFlag=false;
                                    SuperPageItem superPageItem =new SuperPageItem();
                                    superPageItem.setPageName(page.getName());
                                    //TOPIC ITEM 特殊排版
                                    if(Integer.valueOf(pageItem.getStyle())== PageItemStyleTypeEnum.PageItemTypeFlowLayoutTopics.getIndex()){
                                        // Topic sections get their own header style, and a footer
                                        // row after their content.
                                        superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicHeaderTextAndImage.getIndex()));
                                    }else{
                                        superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionHeader.getIndex()));
                                    }
                                    superPageItem.setPageItem(pageItem);
                                    superPageItem.setIsSection(true);
                                    superPageItem.setSectionIndex(pageItemIndex);
                                    pageItems.add(superPageItem);
                                }
                            }

                            // Ringtone-list styles expand into one row per ringtone, each with its
                            // position in childIndex. A section of three ringtones yields rows
                            // with childIndex 0, 1 and 2 under the same sectionIndex.
                            if(AWUtils.isRingtonesStyle(Integer.valueOf(pageItem.getStyle()))){
                                SuperPageItem superPageItem;
                                List<Ringtone> ringtoneList=pageItem.getRingtones();
                                if(ringtoneList!=null){
                                    int ringtoneIndex=0;
                                    for(Ringtone ringtone : ringtoneList){
                                        superPageItem =new SuperPageItem();
                                        superPageItem.setPageName(page.getName());
                                        superPageItem.setStyleType(pageItem.getStyle());
                                        superPageItem.setLocalStyleType(pageItem.getStyle());
                                        superPageItem.setSectionIndex(pageItemIndex);
                                        superPageItem.setChildIndex(ringtoneIndex);
                                        superPageItem.setRingtone(ringtone);
                                        superPageItem.setPageItem(pageItem);
                                        ringtoneIndex++;
                                        pageItems.add(superPageItem);
                                    }
                                }
                            }else if(Integer.valueOf(pageItem.getStyle())==PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankCategorys.getIndex()){
                                // Ranked category lists expand the same way, with one row per
                                // category and childIndex counting from 0.
                                SuperPageItem superPageItem;
                                List<Category> categoryList=pageItem.getCategories();
                                if(categoryList!=null){
                                    int categoryIndex=0;
                                    for(Category category : categoryList){
                                        superPageItem =new SuperPageItem();
                                        superPageItem.setPageName(page.getName());
                                        superPageItem.setStyleType(pageItem.getStyle());
                                        superPageItem.setLocalStyleType(pageItem.getStyle());
                                        superPageItem.setSectionIndex(pageItemIndex);
                                        superPageItem.setChildIndex(categoryIndex);
                                        superPageItem.setCategory(category);
                                        superPageItem.setPageItem(pageItem);
                                        categoryIndex++;
                                        pageItems.add(superPageItem);
                                    }
                                }
                            }else{
                                //添加内容item
                                SuperPageItem superPageItem =new SuperPageItem();
                                // Any other supported style becomes a single content row with
                                // childIndex 0 and no section index set.
                                superPageItem.setPageName(page.getName());
                                superPageItem.setStyleType(pageItem.getStyle());
                                superPageItem.setLocalStyleType(pageItem.getStyle());
                                superPageItem.setPageItem(pageItem);
                                superPageItem.setChildIndex(0);
                                pageItems.add(superPageItem);
                            }

                            //添加尾图片
                            if(Integer.valueOf(pageItem.getStyle())== PageItemStyleTypeEnum.PageItemTypeFlowLayoutTopics.getIndex()){
                                // The footer is appended after the topic's content rows, so a
                                // topic section reads header, content, footer.
                                SuperPageItem topicFooterPageItem =new SuperPageItem();
                                topicFooterPageItem.setPageName(page.getName());
                                topicFooterPageItem.setPageItem(pageItem);
                                topicFooterPageItem.setIsSection(true);
                                topicFooterPageItem.setSectionIndex(pageItemIndex);
                                topicFooterPageItem.setStyleType(pageItem.getStyle());
                                topicFooterPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionTopicFooter.getIndex()));
                                pageItems.add(topicFooterPageItem);
                            }

                            //IF ADS EXIST ON THIS PAGE
                            //添加原生广告
                            int adsDisplayPostion= AWUtils.getNativeAdsPositonByPage(page);
                            // getNativeAdsPositonByPage gives -1 when the page has no ad.
                            // Otherwise the ad row follows the whole section whose index equals
                            // that value; position 2, for example, places it after the third
                            // supported item's rows. The ad carries a synthetic PageItem with the
                            // not-found forward type.
                            if(adsDisplayPostion!=-1&&pageItemIndex==adsDisplayPostion){
                                SuperPageItem superPageItem =new SuperPageItem();
                                superPageItem.setPageName(page.getName());
                                PageItem pageItemAds=new PageItem();
                                pageItemAds.setPreload(0);
                                pageItemAds.setName(page.getName());
                                pageItemAds.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
                                pageItemAds.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionNativeAds.getIndex()));
                                superPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionNativeAds.getIndex()));
                                superPageItem.setPageItem(pageItemAds);
                                pageItems.add(superPageItem);
                            }
                            pageItemIndex++;
                        }
                    }

                    //保存已经加载的预加载元素
                    preloadPageItems.clear();
                    // The copy is taken after the list is fully built, so it includes separators,
                    // footers and the ad row.
                    preloadPageItems.addAll(pageItems);

                    // The adapter refresh and the subclass hook run only after the whole list is
                    // built, with no frame in between.
                    pageItemRecyclerViewAdapter.setPageItems(pageItems);
                    pageItemRecyclerViewAdapter.notifyDataSetChanged();
                    // Subclasses receive the raw dataList here, after the adapter already shows
                    // the flattened rows.
                    callInPageItemsUpdate(handler,dataList);
                }
            }
        });
    }

    /**
     * Empty hook for subclasses. It runs on the main thread after each successful load whose list
     * is non-null.
     */
    protected void callInPageItemsUpdate(PageItemsDataModel handler,ArrayList<PageItem> dataList){}

    @Override
    public void didPageItemsLoadFinished(PageItemsDataModel handler) {}

    /**
     * Both are no-op defaults. A failed load leaves the current rows and the adapter unchanged.
     */
    @Override
    public void didPageItemsLoadFail(PageItemsDataModel handler, VolleyError error) {}

    @Override
    public void clickPageItem(BasePageStyleViewHolder basePageStyleViewHolder, PageItemForwardTypeEnum pageItemForwardTypeEnum, SuperPageItem superPageItem, int childIndex) {
        // Clicks on items whose forward style AWUtils does not support do nothing at all,
        // including no statistics.
        if(AWUtils.isSupportForwardStyle(superPageItem.getPageItem())){

            // The play-ringtone forward type returns here, before any navigation or statistics.
            if(pageItemForwardTypeEnum==PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone){
                return;
            }
            StringBuffer stringBuffer=new StringBuffer();
            // The forward manager fills stringBuffer with the title text and returns the pages to
            // open.
            ArrayList<Page> arrayList = PageItemForwardManager.getPageByForwardType(pageItemForwardTypeEnum, superPageItem,childIndex,stringBuffer);

            if(arrayList!=null&&arrayList.size()>0){
                Intent intent = new Intent();
                intent.setClass(getActivity(), ForwardPagesActivity.class);
                intent.putExtra("ActivityTitle",String.valueOf(stringBuffer));
                // The page list travels through the application's runtime storage under this key,
                // not through intent extras; only the title goes in the intent.
                RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity",arrayList);
                startActivity(intent);
            }

            // This is logged whenever the forward style is supported, even when no pages were
            // found, with the row's local style type as the action id.
            addActionFlurryStatistics(superPageItem.getLocalStyleType());
        }

    }

}
