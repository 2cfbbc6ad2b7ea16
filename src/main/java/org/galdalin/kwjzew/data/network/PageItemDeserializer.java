/*
 * Turns one page-section JSON object into a PageItem for Gson. It copies the scalar fields and
 * maps the numeric style onto PageItemStyleTypeEnum. Then, as AWUtils decides for that style, it
 * parses the section's data array as categories or as ringtones. Each ringtone's url goes through
 * AWUtils.decryptionUrl, and its name is split into name and description. PageItemsDataModel
 * registers this class so a whole data array can be read as a list of PageItem.
 */
package org.galdalin.kwjzew.data.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.galdalin.kwjzew.data.entity.Category;
import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.utils.AWUtils;

public class PageItemDeserializer implements JsonDeserializer<PageItem> {

    @Override
    public PageItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObj = json.getAsJsonObject();
        if (jsonObj != null) {
            PageItem item = new PageItem();
            // forward_type, isforward, limit, name, offset, preload, section, sort, style, title
            // and type must all be present. An absent key makes get return null and the getAs call
            // throw, which aborts the whole list parse. Only icon and description are optional.
            item.setForwardType(jsonObj.get("forward_type").getAsString());
            if (jsonObj.get("icon") != null) {
                item.setIcon(jsonObj.get("icon").getAsString());
            }
            item.setIsforward(jsonObj.get("isforward").getAsInt());
            item.setLimit(jsonObj.get("limit").getAsInt());
            item.setName(jsonObj.get("name").getAsString());
            item.setOffset(jsonObj.get("offset").getAsInt());
            item.setPreload(jsonObj.get("preload").getAsInt());
            item.setSection(jsonObj.get("section").getAsString());
            item.setSort(jsonObj.get("sort").getAsString());
            item.setStyle(jsonObj.get("style").getAsString());
            item.setTitle(jsonObj.get("title").getAsString());
            if (jsonObj.get("description") != null) {
                item.setDescription(jsonObj.get("description").getAsString());
            }
            item.setType(jsonObj.get("type").getAsString());

            PageItemStyleTypeEnum ptType = PageItemStyleTypeEnum.PageItemTypeNotFound;

            for (PageItemStyleTypeEnum styleType : PageItemStyleTypeEnum.values()) {
                // style must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException. A value that matches no enum index leaves ptType as
                // PageItemTypeNotFound.
                if (styleType.getIndex() == Integer.valueOf(item.getStyle())) {
                    ptType = styleType;
                    break;
                }
            }

            // Starts as an empty array. If data exists but is not an array, getAsJsonArray throws
            // and this empty array is kept; if data is absent, the call returns null. The builders
            // accept both null and empty input.
            JsonArray dataArray = new JsonArray();
            try {
                dataArray = jsonObj.getAsJsonArray("data");
            } catch (Exception e) {
                Logger.d("not array");
            }

            // Categories win if AWUtils approves both kinds; if it approves neither, the item
            // carries no child list.
            if (AWUtils.isNeedParseCategory(ptType)) {
                item.setCategories(this.buildCategories(dataArray));
            } else if (AWUtils.isNeedParseRingtone(ptType)) {
                item.setRingtones(this.buildRingtones(dataArray));
            }

            return item;
        } else {
            return null;
        }
    }

    /**
     * Returns an empty list for null or empty input and null if Gson throws, so callers can
     * receive null here.
     */
    private ArrayList<Category> buildCategories(JsonArray jsonArray) {
        Gson gson = new Gson();
        try {
            ArrayList<Category> items = new ArrayList<>();
            if (jsonArray != null && jsonArray.size() > 0) {
                String jsonStr = jsonArray.toString();
                if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)) {
                    Type listType = new TypeToken<ArrayList<Category>>() {
                    }.getType();
                    items = gson.fromJson(jsonStr, listType);
                }
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike buildCategories, Gson errors here are not caught and propagate out of deserialize.
     * Null or empty input yields an empty list.
     */
    private ArrayList<Ringtone> buildRingtones(JsonArray jsonArray) {
        Gson gson = new Gson();
        ArrayList<Ringtone> items = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            String jsonStr = jsonArray.toString();
            if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)) {
                Type listType = new TypeToken<ArrayList<Ringtone>>() {
                }.getType();
                items = gson.fromJson(jsonStr, listType);
            }
        }
        for (Ringtone ringtone : items) {
            String url = AWUtils.decryptionUrl(ringtone.getUrl());
            ringtone.setUrl(url);

            // "name-description" is split into name and description
            String name = ringtone.getName();
            if (name != null) {
                // Splits at the first hyphen: "Rain-Calm piano" becomes name "Rain" and
                // description "Calm piano". "Rain-" sets the name to "Rain" and keeps the old
                // description. A name without a hyphen is left untouched.
                int index = name.indexOf("-");
                if (index != -1) {
                    ringtone.setName(name.substring(0, index));
                    if (name.length() > index + 1) {
                        ringtone.setDescription(name.substring(index + 1));
                    }
                }
            }
        }
        return items;
    }

    /**
     * Same Gson list parse for Keyword entries, returning an empty list for null or empty input.
     */
    private ArrayList<Keyword> buildKeyworkds(JsonArray jsonArray) {
        Gson gson = new Gson();
        ArrayList<Keyword> items = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            String jsonStr = jsonArray.toString();
            if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)) {
                Type listType = new TypeToken<ArrayList<Keyword>>() {
                }.getType();
                items = gson.fromJson(jsonStr, listType);
            }
        }
        return items;
    }
}
