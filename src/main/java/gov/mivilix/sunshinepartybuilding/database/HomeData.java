/*
 * Holds the home screen payload: carousel items, two column lists and a news list. Gson matches
 * the field names to JSON keys, so renaming a field breaks parsing, and a list missing from the
 * response stays null.
 */
package gov.mivilix.sunshinepartybuilding.database;

import gov.mivilix.sunshinepartybuilding.bean.BannerBean;
import gov.mivilix.sunshinepartybuilding.bean.CategoryBean;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;

import java.util.List;

/**
 * 首页数据
 */
public class HomeData {
    private List<BannerBean> banner;
    private List<CategoryBean> categorytop;
    private List<CategoryBean> categorymiddle;
    private List<NewsBean> news;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public List<CategoryBean> getCategorytop() {
        return categorytop;
    }

    public List<CategoryBean> getCategorymiddle() {
        return categorymiddle;
    }

    public List<NewsBean> getNews() {
        return news;
    }
}
