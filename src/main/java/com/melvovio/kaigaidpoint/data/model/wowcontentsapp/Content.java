package com.melvovio.kaigaidpoint.data.model.wowcontentsapp;

import java.util.List;

/**
 * The RSS items of one category, as the Japan-info list shows them.
 */
public class Content {

    private final String category;
    private final List<Item> items;

    public Content(String category, List<Item> items) {
        this.category = category;
        this.items = items;
    }

    public String getCategory() {
        return category;
    }

    public List<Item> getItems() {
        return items;
    }
}
