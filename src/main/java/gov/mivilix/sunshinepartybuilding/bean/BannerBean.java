/*
 * Holds one home carousel item: a title, a link and an image address. It has no setters, so its
 * fields are filled by Gson when the response is parsed.
 */
package gov.mivilix.sunshinepartybuilding.bean;

import java.io.Serializable;

/**
 * 首页轮播图
 */
public class BannerBean implements Serializable {
    private String title;
    private String url;
    private String img;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
