/*
 * Holds a list of news models and an append flag, both fixed at construction; the list reference
 * is stored and returned as given, without a copy.
 */
package com.alrarel.browser.contentfeed.event;

import com.alrarel.browser.api.dailyhunt.DailyHuntNewsModel;

import java.util.List;

public class DailyHuntNewsRetrievedEvent {
    private List<DailyHuntNewsModel> newsModels;
    private boolean append;

    public DailyHuntNewsRetrievedEvent(List<DailyHuntNewsModel> newsModels, boolean append){
        this.newsModels = newsModels;
        this.append = append;
    }

    public List<DailyHuntNewsModel> getNewsModels() { return newsModels; }
    public boolean shouldAppend(){ return append; }
}
