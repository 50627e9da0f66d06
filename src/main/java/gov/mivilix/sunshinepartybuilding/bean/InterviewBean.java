/*
 * Holds one visit record parsed from the server. It is Serializable, so InterviewAdapter can pass
 * it as an Intent extra to the detail screen.
 */
package gov.mivilix.sunshinepartybuilding.bean;

import java.io.Serializable;

/**
 * 连心走访信息
 */
public class InterviewBean implements Serializable {
    private String title;
    private long inputtime;  //发布时间（秒）
    private String nickname;
    private String interviewarea;  //走访地点
    private String interviewvisitor;  //走访对象
    private String interviewtype;  //走访类型
    private String url;
    /**
     * Held as one text value, longitude then latitude separated by a comma, not as numbers; a
     * reader must split and parse it.
     */
    private String location;  //经度,纬度

    public String getTitle() {
        return title;
    }

    public long getInputtime() {
        return inputtime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getInterviewarea() {
        return interviewarea;
    }

    public String getInterviewvisitor() {
        return interviewvisitor;
    }

    public String getInterviewtype() {
        return interviewtype;
    }

    public String getUrl() {
        return url;
    }

    public String getLocation() {
        return location;
    }
}
