/*
 * Builds the content lists once, at construction, from the feed JSON saved in PreferencesUtil.
 * init parses that JSON into Items, and groupByCategory buckets them by category in sorted
 * category order. setData keeps the first five items of each category as that category's Content
 * and moves the rest into one flat blog list. The getters return the internal lists themselves,
 * which reflect the preference data as it was when the repository was created.
 */
package com.melvovio.kaigaidpoint.data.repository;

import android.app.Application;

import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Content;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ContentListRepository {

    private static final String TAG = "ContentListRepository";

    private Application application;

    private List<Content> mainContentList = new ArrayList<>();
    private List<Item> blogList = new ArrayList<>();

    private SpJsonConverterUtil spJsonConverterUtil;

    public ContentListRepository(Application application) {
        this.application = application;
        this.spJsonConverterUtil = new SpJsonConverterUtil();
        init();
    }

    private void init() {
        String jsonText = PreferencesUtil.getWowContents(application);
        List<Item> items = spJsonConverterUtil.getWowContentsList(jsonText);
        List<Content> dataList;
        dataList = groupByCategory(items);
        setData(dataList);
    }

    /**
     * TreeMap sorts categories in natural String order, and each bucket keeps the input order of
     * its items. A null category would throw from TreeMap.get. Example: items in categories B, A,
     * B give [A with 1 item, B with 2 items].
     */
    private List<Content> groupByCategory(List<Item> items) {
        List<Content> dataList = new ArrayList<>();
        TreeMap<String, List<Item>> tree = new TreeMap<>();
        for (Item item : items) {
            String category = item.getCategory();
            List<Item> list = tree.get(category);
            if (list == null) {
                list = new ArrayList<>();
                tree.put(category, list);
            }
            list.add(item);
        }
        // keySet and values of the same TreeMap iterate in the same key order, so index i pairs
        // each category with its own items.
        List<String> categoryList = new ArrayList<>(tree.keySet());
        List<List<Item>> itemsList = new ArrayList<>(tree.values());
        for (int i = 0; i < categoryList.size(); ++i) {
            String categoryType = categoryList.get(i);
            List<Item> list = itemsList.get(i);
            dataList.add(new Content(categoryType, list));
        }
        return dataList;
    }

    private void setData(List<Content> contentList) {
        for (Content content : contentList) {
            String category = content.getCategory();
            List<Item> list = new ArrayList<>();
            for (int i = 0; i < content.getItems().size(); i++) {
                // Example: a category with 7 items keeps indices 0 to 4 and sends 5 and 6 to
                // blogList, while a category with five or fewer items sends nothing. blogList
                // gathers items in category order, then item order.
                if (i < 5) {
                    list.add(content.getItems().get(i));
                } else {
                    blogList.add(content.getItems().get(i));
                }
            }
            Content data = new Content(category, list);
            mainContentList.add(data);
        }
    }

    public List<Content> getMainContentList() {
        return mainContentList;
    }

    public List<Item> getBlogList() {
        return blogList;
    }

}
