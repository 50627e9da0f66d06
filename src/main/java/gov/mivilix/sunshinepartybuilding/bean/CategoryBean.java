/*
 * Holds a column with its id, display name and image address. ColumnAdapter shows the name and
 * image, and Gson sets the fields when the response is parsed.
 */
package gov.mivilix.sunshinepartybuilding.bean;

import java.io.Serializable;

/**
 * 栏目
 */
public class CategoryBean implements Serializable {
    private int catId;
    private String catName;
    private String image;

    public int getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getImage() {
        return image;
    }
}
