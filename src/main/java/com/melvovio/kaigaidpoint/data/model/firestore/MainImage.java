package com.melvovio.kaigaidpoint.data.model.firestore;

import java.util.Date;

/**
 * One document of a main_images sub-collection. Firestore maps the document through the no-argument
 * constructor and the setters; the stored JSON is built through the two-argument constructor.
 */
public class MainImage {
    private Integer index;
    private String url;
    private Date updatedAt;

    public MainImage() {
        // Empty constructor
    }

    public MainImage(int index, String url) {
        this.index = index;
        this.url = url;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
