/*
 * Holds the logged-in user as a LitePal row. OwnFragment looks it up by userId. After a successful
 * nickname or avatar change it sets the field and calls save() to update the stored row.
 */
package gov.mivilix.sunshinepartybuilding.bean;

import org.litepal.crud.DataSupport;

/**
 * 登录用户，保存在本地数据库中
 */
public class UserBean extends DataSupport {
    private String userId;
    private String userName;
    private String groupName;
    private String nickname;
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Changes only the in-memory object; save() must follow for the change to reach the database.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
