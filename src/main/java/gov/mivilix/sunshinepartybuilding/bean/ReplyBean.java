/*
 * Holds one comment reply that NewsCommentAdapter shows. Unlike the other beans it is not
 * Serializable.
 */
package gov.mivilix.sunshinepartybuilding.bean;

/**
 * 新闻评论
 */
public class ReplyBean {
    private String nickname;
    private String content;
    private long inputtime;  //评论时间（秒）

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public long getInputtime() {
        return inputtime;
    }
}
