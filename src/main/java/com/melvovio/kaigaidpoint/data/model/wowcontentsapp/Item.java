/*
 * Holds one feed item. ContentListRepository groups these by getCategory and splits each group
 * into a short list and a blog list. getEnclosure trims the raw enclosure text so that it starts
 * at an https URL.
 */
package com.melvovio.kaigaidpoint.data.model.wowcontentsapp;

public class Item {

    private String title;
    private String link;
    private String guid;
    private String pubDate;
    private String category;
    private String enclosure;

    public Item(String title, String link, String guid, String pubDate, String category, String enclosure) {
        this.title = title;
        this.link = link;
        this.guid = guid;
        this.pubDate = pubDate;
        this.category = category;
        this.enclosure = enclosure;
    }

    /**
     * The form the RSS reader builds an item in. Nothing reads the description, so it is not kept.
     */
    public Item(String title, String link, String guid, String pubDate, String category, String description, String enclosure) {
        this(title, link, guid, pubDate, category, enclosure);
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getGuid() {
        return guid;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getCategory() {
        return category;
    }

    public String getEnclosure() {
        String enclosureUrl = enclosure;
        if (!enclosure.startsWith("https://")) {
            int num = enclosure.indexOf("https://");
            if (num >= 0) {
                enclosureUrl = enclosure.substring(num);
            }
        }
        return enclosureUrl;
    }

}
