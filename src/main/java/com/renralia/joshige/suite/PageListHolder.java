/*
 * Holds the WebviewActivity and three string lists; the constructor creates the lists and then
 * sets all three fields to null, so each starts unset.
 */
package com.renralia.joshige.suite;

import java.util.ArrayList;

public class PageListHolder {
    final WebviewActivity activity;
    ArrayList<String> keys;
    ArrayList<String> urlList;
    ArrayList<String> titleList;
    
    public PageListHolder(WebviewActivity activity){
        super();
        this.activity = activity;
        this.keys = new ArrayList<String>();
        this.urlList = new ArrayList<String>();
        this.titleList = new ArrayList<String>();
        
        this.keys = null;
        this.urlList = null;
        this.titleList = null;
    }
}
