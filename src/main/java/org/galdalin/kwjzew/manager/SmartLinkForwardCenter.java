/*
 * Turns a JSON smart-link into a screen. It reads the "url" member, pulls its query parameters
 * into a map, and chooses a category page, a topic page or a web page. Category and topic links
 * build Category (and PageItem) objects from the parameters and ask PageItemForwardManager for
 * pages. Those pages reach ForwardPagesActivity through the application's runtime storage. Links
 * with an http or https scheme open in WebViewActivity instead, and the center is a lazily made
 * singleton with no state of its own.
 */
package org.galdalin.kwjzew.manager;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.activity.WebViewActivity;
import org.galdalin.kwjzew.data.entity.Category;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.PageItem;

public class SmartLinkForwardCenter {

    private static volatile SmartLinkForwardCenter smartLinkForwardCenter;

    private SmartLinkForwardCenter() {
    }

    /**
     * Double-checked creation. The lock is RingtonePlayerManager's class object, so it contends
     * with that class's accessor.
     */
    public static SmartLinkForwardCenter getSmartLinkForwardCenter() {

        if (smartLinkForwardCenter == null) {
            synchronized (RingtonePlayerManager.class) {
                if (smartLinkForwardCenter == null) {
                    smartLinkForwardCenter = new SmartLinkForwardCenter();
                }
            }
        }

        return smartLinkForwardCenter;
    }

    /**
     * Does nothing when the object, the context, the "url" member or its string is null, or the
     * member is JSON null, an object or an array.
     * "forwardtypeinapp" is checked before the web test, so a category or topic parameter wins
     * over an http URL.
     */
    public void forwardBySmartLinkUrl(JsonObject forwardDataObject, Context context) {

        if (forwardDataObject == null || context == null) {
            return;
        }
        JsonElement jsonElement = forwardDataObject.get("url");

        if (jsonElement == null || !jsonElement.isJsonPrimitive()) {
            return;
        }

        String url = jsonElement.getAsString();

        if (url == null) {
            return;
        }

        // "app://" links carry their parameters directly after the scheme
        String tempUrl = url.replace("app://", "app://?");
        HashMap<String, String> map = getParamsMapByUrl(tempUrl);
        Logger.i("paramsMap:%s", map);
        Logger.i("name:%s", map.get("name"));
        String forwardtypeinapp = map.get("forwardtypeinapp");

        if (isCategoryUrl(forwardtypeinapp)) {
            Category category = new Category();
            category.setName(map.get("name"));
            category.setTitle(map.get("title"));
            // A missing sort means "hot", "0" means "new", "1" means "hot" and "2" means "random".
            // Any other value calls no setter and leaves the Category's own sort; the topic branch
            // repeats this mapping.
            String sortStr = map.get("sort");
            if (sortStr == null) {
                category.setSort("hot");
            } else if ("0".equalsIgnoreCase(sortStr)) {
                category.setSort("new");
            } else if ("1".equalsIgnoreCase(sortStr)) {
                // hot
                category.setSort("hot");
            } else if ("2".equalsIgnoreCase(sortStr)) {
                // random
                category.setSort("random");
            }

            ArrayList<Page> categoryPages = PageItemForwardManager.buildPagesForCategory(category);
            // Nothing opens when the builder returns null or an empty list.
            if (categoryPages != null && categoryPages.size() > 0) {
                Intent intent = new Intent();
                // NEW_TASK lets a non-Activity context, such as the application, start the
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, ForwardPagesActivity.class);
                intent.putExtra("ActivityTitle", category.getTitle());
                // The pages go through shared runtime storage under "RKPagesNameForActivity"
                // rather than the intent, and the key is filled before startActivity.
                RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", categoryPages);
                context.startActivity(intent);
            }
        } else if (isTopicUrl(forwardtypeinapp)) {
            // A topic needs both a PageItem and a single Category built from the same name, title,
            // cover and description; the page item takes that one category and its sort.
            PageItem pageItem = new PageItem();
            pageItem.setName(map.get("name"));
            pageItem.setTitle(map.get("title"));
            pageItem.setIcon(map.get("cover"));
            pageItem.setDescription(map.get("description"));

            Category category = new Category();
            category.setName(map.get("name"));
            category.setTitle(map.get("title"));
            category.setIcon(map.get("cover"));
            category.setDescription(map.get("description"));

            String sortStr = map.get("sort");
            if (sortStr == null) {
                category.setSort("hot");
            } else if ("0".equalsIgnoreCase(sortStr)) {
                category.setSort("new");
            } else if ("1".equalsIgnoreCase(sortStr)) {
                // hot
                category.setSort("hot");
            } else if ("2".equalsIgnoreCase(sortStr)) {
                // random
                category.setSort("random");
            }

            ArrayList<Category> categories = new ArrayList<>();
            categories.add(category);
            pageItem.setCategories(categories);
            pageItem.setSort(category.getSort());

            ArrayList<Page> topicPages = PageItemForwardManager.buildPagesForTopic(pageItem, 0);
            if (topicPages != null && topicPages.size() > 0) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, ForwardPagesActivity.class);
                intent.putExtra("ActivityTitle", category.getTitle());
                RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", topicPages);
                context.startActivity(intent);
            }
        } else if (isWebUrl(url)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("WebViewUrl", url);
            // The title comes from the JSON "name" member only when it is a primitive; otherwise
            // the extra is left out.
            if (forwardDataObject.get("name") != null && forwardDataObject.get("name").isJsonPrimitive()) {
                intent.putExtra("ActivityTitle", forwardDataObject.get("name").getAsString());
            }
            context.startActivity(intent);
        }
    }

    private static HashMap<String, String> getParamsMapByUrl(String url) {
        String strUrlParam = url.substring(url.indexOf("?") + 1, url.length());
        String[] arrSplit = strUrlParam.split("&");
        HashMap<String, String> mapRequest = new HashMap<String, String>();

        for (int j = 0; j < arrSplit.length; j++) {
            String keyValue[] = arrSplit[j].split("=");
            if (keyValue.length == 2) {
                System.out.println(keyValue[0] + "  " + keyValue[1]);
                mapRequest.put(keyValue[0], keyValue[1]);
            }
        }

        return mapRequest;
    }

    /**
     * These compare the forwardtypeinapp value case-insensitively; null matches neither.
     */
    public static boolean isCategoryUrl(String url) {
        return url != null && url.equalsIgnoreCase("category");
    }

    public static boolean isTopicUrl(String url) {
        return url != null && url.equalsIgnoreCase("topic");
    }

    public static boolean isWebUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

}
