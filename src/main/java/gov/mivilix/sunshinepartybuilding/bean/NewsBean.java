/*
 * Holds one news item parsed from the server. It is Serializable, so NewsAdapter can pass it whole
 * to the detail screen. id and catid stay strings as received.
 */
package gov.mivilix.sunshinepartybuilding.bean;

import java.io.Serializable;

/**
 * 新闻
 */
public class NewsBean implements Serializable {
    private String id;
    private String catid;
    private String title;
    private String thumb;
    private long inputtime;  //发布时间（秒）
    private String url;

    public String getId() {
        return id;
    }

    public String getCatid() {
        return catid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public long getInputtime() {
        return inputtime;
    }

    public String getUrl() {
        return url;
    }
}
