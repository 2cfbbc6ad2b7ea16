/*
 * Keeps a paged, growing list of ringtones and notifies every registered listener as pages arrive.
 * The name decides the source. Local history names are read page by page from DBRingtonesManager,
 * synchronously inside loadMore. Any other name sends a server request, either a search or a list
 * by name, flag and sort. The server JSON is parsed on a background thread via AsyncJob, and the
 * list is merged and listeners are notified on the main thread. Callers set the query fields, call
 * resetPageInfo, then call loadMore once per page. The paging fields nextPage, after, isRefreshing
 * and isFinished carry state between those calls.
 */
package org.galdalin.kwjzew.data.network;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.listenter.RingtonesDataModelListenter;
import org.galdalin.kwjzew.utils.AWUtils;

public class RingtonesDataModel extends BaseDataModel implements BaseDataInterface{

    /**
     * flag, name and sort are public query inputs; their getters replace null with "", "" and
     * "new". name also selects local history or server loading.
     */
    public String flag;
    public String name;
    public String sort;
    /**
     * Every page loaded since the last refresh, passed to listeners together with the page just
     * added.
     */
    public ArrayList<Ringtone> ringtones;
    /**
     * The page to request next. Local history starts at 0 and server paging at 1. A server
     * response overwrites it with its next_page value, where -1 marks the end.
     */
    private int nextPage;
    /**
     * Cursor taken from the server's pagination "after" value and sent back with the next request;
     * reset to 0.
     */
    private long after;
    /**
     * Set by resetPageInfo. The next page result clears the old list before adding to it, so the
     * previous rows stay visible until then.
     */
    private boolean isRefreshing;
    public boolean isFinished;
    /**
     * True from the start of loadMore until the local read ends, the server response has been
     * parsed, or a failure is reported.
     */
    public boolean isLoading;
    public boolean isSearch;
    /**
     * Sent to the search endpoint as iw=1 when true and iw=0 when false; it starts as true.
     */
    public boolean isKeyword;
    /**
     * Comes from the server's info.total or from the local history count.
     */
    public int total;
    /**
     * Page size for both local queries and server requests.
     */
    public static final int limit = 25;

    public ArrayList<RingtonesDataModelListenter> listenters;

    public RingtonesDataModel(RingtonesDataModelListenter modelListenter) {
        super();
        listenters = new ArrayList<>();
        ringtones =  new ArrayList<>();
        isKeyword = true;
        dataHandler = new RingtonesHandler();
        listenters.add(modelListenter);
    }

    /**
     * Must run before the first loadMore of a new query. Local history pages are numbered from 0
     * and server pages from 1.
     */
    public void resetPageInfo() {
        nextPage = 1;
        if (isLocalName()) {
            nextPage = 0;
        }
        after = 0;
        isRefreshing = true;
        isFinished = false;
    }

    //判断是不是本地历史记录
    private boolean isLocalName() {
        // The first test goes through getName(), which replaces a null name with "", so the direct
        // name.equals calls after it never see null.
        return getName().equals(DBRingtonesManager.LikeHistory) ||
               name.equals(DBRingtonesManager.DownloadHistory) ||
               name.equals(DBRingtonesManager.ListenHistory) ||
               name.equals(DBRingtonesManager.ShareHistory) ||
               name.equals(DBRingtonesManager.SetCallHistory) ||
               name.equals(DBRingtonesManager.SetNotificationHistory) ||
               name.equals(DBRingtonesManager.SetAlarmHistory) ||
               name.equals(DBRingtonesManager.SetCrbtHistory);
    }

    /**
     * Local example with limit 25: a first call reads page 0 and gets 25 rows, which are appended
     * and reported; nextPage becomes 1. A next call that gets 10 rows appends them, reports them,
     * marks the list finished because 10 < 25, and sets nextPage to 2. Server loading only sends
     * the request here; its result arrives through the callbacks.
     */
    public void loadMore() {
        isLoading = true;

        if (isLocalName()) {
            ArrayList<Ringtone> currentRingtones = DBRingtonesManager.getDBRingtonesManager().queryHistories(name, nextPage, limit);
            // On a refresh the old rows are dropped only now, just before the new page is added.
            if (isRefreshing) {
                if (ringtones != null) {
                    ringtones.clear();
                }
                isRefreshing = false;
            }
            // An empty page still sends a success, with the page passed as it came (possibly
            // null), and then the finished notification.
            if (currentRingtones == null || currentRingtones.size() <= 0) {
                if (listenters != null) {
                    for (RingtonesDataModelListenter listenter : listenters){
                        listenter.didLoadRingtonesSuccess(this, ringtones, currentRingtones);
                    }

                    isFinished = true;
                    for (RingtonesDataModelListenter listenter : listenters){
                        listenter.didLoadRingtonesFinished(this);
                    }
                }

                total = 0;
                isLoading = false;
                return;
            }

            if (ringtones == null) {
                ringtones = currentRingtones;
            } else {
                ringtones.addAll(currentRingtones);
            }

            if (listenters != null) {
                for (RingtonesDataModelListenter listenter : listenters){
                    listenter.didLoadRingtonesSuccess(this, ringtones, currentRingtones);
                }
            }

            // A page shorter than limit means the history is used up. A page of exactly 25 rows
            // leaves it open, so the next call reads an empty page and finishes through the branch
            // above.
            if (currentRingtones.size() < limit) {
                isFinished = true;
                if (listenters != null) {
                    for (RingtonesDataModelListenter listenter : listenters){
                        listenter.didLoadRingtonesFinished(this);
                    }
                }
            }

            // The page only advances after a non-empty read.
            nextPage ++;
            total = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(name);
            isLoading = false;
        } else {
            // Server path: cancel() runs, then one request is built and queued. isLoading stays
            // true until the response callbacks clear it.
            cancel();

            // isSearch picks the search endpoint, which uses name as the query text together with
            // isKeyword. Otherwise the list-by-name endpoint is used with flag and sort.
            if (isSearch) {
                ((RingtonesHandler)dataHandler).loadRingtonesForKeyword(name, getNextPage(), limit, after, isKeyword, this);
                getRequestQueue().add(dataHandler.request);
            } else {
                ((RingtonesHandler)dataHandler).loadRingtonesForName(getName(), getFlag(), getSort(), getNextPage(), limit, after, this);
                getRequestQueue().add(dataHandler.request);
            }
        }
    }

    /**
     * Server page numbers start at 1. A value of 0 or below, such as the -1 end marker, is
     * replaced by 1 before it is sent.
     */
    public int getNextPage() {
        if (nextPage <= 0) {
            nextPage = 1;
        }
        return nextPage;
    }

    public String getName() {
        if (name == null) {
            name = "";
        }
        return name;
    }

    public String getFlag() {
        if (flag == null) {
            flag = "";
        }
        return flag;
    }

    /**
     * Defaults to "new" when no sort has been set.
     */
    public String getSort() {
        if (sort == null) {
            sort = "new";
        }
        return sort;
    }


    @Override
    public void didLoadStart(BaseNetworkHandler loader) {
        if (listenters != null) {
            for (RingtonesDataModelListenter listenter : listenters){
                listenter.didLoadRingtonesStart(this);
            }
        }
    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler loader, final JSONObject jsonObject) {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    // A null response or non-zero status reports nothing; only isLoading is
                    // cleared in finally.
                    if (jsonObject != null && jsonObject.getInt("status") == 0) {
                        Gson gson = new Gson();
                        // getJSONObject throws when "info" or "pagination" is missing, so both are
                        // required; that case ends as a ParseError failure.
                        JSONObject infoJSONObject = jsonObject.getJSONObject("info");
                        if (infoJSONObject != null && infoJSONObject.has("total")) {
                            total = (Integer) infoJSONObject.get("total");
                        }

                        JSONObject pagination = jsonObject.getJSONObject("pagination");
                        if (pagination != null) {
                            nextPage = (Integer) pagination.get("next_page");
                            // Reading "after" through its string form accepts either an int or a
                            // long JSON number, e.g. 1234567890123.
                            after = Long.valueOf(String.valueOf(pagination.get("after")));
                        }

                        if (nextPage == -1) {
                            isFinished = true;
                        } else {
                            isFinished = false;
                        }

                        // A "data" value that is not an array is logged and treated like an empty
                        // page.
                        Object jsonObjectData  =  jsonObject.get("data");
                        JSONArray jsonArray = null;
                        if (jsonObjectData instanceof JSONArray) {
                            jsonArray = jsonObject.getJSONArray("data");
                        } else {
                            Logger.e("not array");
                        }

                        if (jsonArray != null && jsonArray.length() > 0) {
                            String jsonString = jsonArray.toString();
                            if (jsonString != null && !"".equalsIgnoreCase(jsonString)) {
                                Type typeRingtones = new TypeToken<ArrayList<Ringtone>>(){}.getType();
                                final ArrayList<Ringtone> currentRingtones = gson.fromJson(jsonString, typeRingtones);
                                // Each URL is replaced by AWUtils.decryptionUrl's result. The name
                                // is split at its first "-": "Title-Artist" gives name "Title" and
                                // description "Artist". "Title-" only shortens the name, and a
                                // name without "-" is left alone.
                                for (Ringtone ringtone : currentRingtones) {
                                    String url = ringtone.getUrl();
                                    url = AWUtils.decryptionUrl(url); //解密URL
                                    ringtone.setUrl(url);

                                    String name = ringtone.getName();
                                    if (name != null) {
                                        int index = name.indexOf("-");
                                        if (index != -1) {
                                            String nameRingtone = name.substring(0, index);
                                            ringtone.setName(nameRingtone);
                                            if (name.length() > index + 1) {
                                                String description = name.substring(index + 1);
                                                ringtone.setDescription(description);
                                            }
                                        }
                                    }
                                }

                                // The shared list is changed on the main thread, where it is read.
                                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                    @Override
                                    public void doInUIThread() {
                                        // On refresh the list is cleared and dropped, so this
                                        // page's own list object becomes the accumulated list and
                                        // later pages are added to it.
                                        if (isRefreshing) {
                                            if (ringtones != null) {
                                                ringtones.clear();
                                                ringtones = null;
                                            }
                                            isRefreshing = false;
                                        }

                                        if (currentRingtones != null && currentRingtones.size() > 0) {
                                            if (ringtones == null) {
                                                ringtones = currentRingtones;
                                            } else {
                                                ringtones.addAll(currentRingtones);
                                            }

                                            if (listenters != null) {
                                                for (RingtonesDataModelListenter listenter : listenters){
                                                    listenter.didLoadRingtonesSuccess(RingtonesDataModel.this, ringtones, currentRingtones);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            // No rows means the end. Listeners still get a success with the
                            // current (possibly cleared) list and an empty page.
                            isFinished = true;
                            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                @Override
                                public void doInUIThread() {
                                    if (isRefreshing) {
                                        if (ringtones != null) {
                                            ringtones.clear();
                                        }
                                        isRefreshing = false;
                                    }
                                    for (RingtonesDataModelListenter listenter : listenters){
                                        listenter.didLoadRingtonesSuccess(RingtonesDataModel.this, ringtones, new ArrayList<Ringtone>());
                                    }
                                }
                            });
                        }

                        // isFinished is read on the background thread. The finished notification
                        // is posted after the success job posted above.
                        if (listenters != null && isFinished) {
                            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                @Override
                                public void doInUIThread() {
                                    for (RingtonesDataModelListenter listenter : listenters){
                                        listenter.didLoadRingtonesFinished(RingtonesDataModel.this);
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors become a ParseError and are reported on the main thread through
                    // didLoadFail, which also clears isLoading.
                    final VolleyError error = new ParseError(e);
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            didLoadFail(loader, error);
                        }
                    });
                } finally {
                  // Runs when background parsing ends, which can be before the posted main-thread
                  // jobs have merged the page.
                  isLoading = false;
                }
            }
        });
    }


    @Override
    public void didLoadFail(BaseNetworkHandler loader, VolleyError err) {
        // nextPage, after and isFinished are left unchanged, so the next loadMore asks for the
        // same page again.
        isLoading = false;
        if (listenters != null) {
            for (RingtonesDataModelListenter listenter : listenters){
                listenter.didLoadRingtonesFail(this, err);
            }
        }
    }


}
