/*
 * Holds the payload for a second-level menu: child columns and their news. The field name catgory
 * is kept as spelled because Gson maps it to the same JSON key.
 */
package gov.mivilix.sunshinepartybuilding.database;

import gov.mivilix.sunshinepartybuilding.bean.CategoryBean;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;

import java.util.List;

/**
 * 二级目录数据：子栏目和新闻
 */
public class SecondMenuData {
    private List<CategoryBean> catgory;
    private List<NewsBean> news;

    public List<CategoryBean> getCatgory() {
        return catgory;
    }

    public List<NewsBean> getNews() {
        return news;
    }
}
