package com.briririx.betterguide.models;

import android.support.annotation.Keep;

/**
 * One journey found by the server search, an element of its "items" array.
 */
@Keep
public class SearchItem {

    /**
     * The field names are the keys of the search reply's items; renaming one leaves it null.
     */
    private String item_id;

    private String title;

    public SearchItem() {
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
