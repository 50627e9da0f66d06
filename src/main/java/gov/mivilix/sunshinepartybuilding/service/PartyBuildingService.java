/*
 * Declares the app's HTTP API: SMS codes, registration, login and password changes, splash and
 * home data, paged submenus, news and search, comments, profile and avatar edits, and the visit
 * workflow of listing types, publishing and paging published entries, plus sending messages. Each
 * method returns a retrofit2 Call whose body is parsed into CommonData wrapping that endpoint's
 * payload type. Screens such as AddInterviewActivity enqueue the call and treat code 200 as
 * success. Most calls are form-encoded POSTs taking either named @Field values or a caller-built
 * @FieldMap, while welcome and getInterviewType send no body.
 */
package gov.mivilix.sunshinepartybuilding.service;

import gov.mivilix.sunshinepartybuilding.bean.InterviewBean;
import gov.mivilix.sunshinepartybuilding.bean.NewsBean;
import gov.mivilix.sunshinepartybuilding.bean.ReplyBean;
import gov.mivilix.sunshinepartybuilding.bean.UserBean;
import gov.mivilix.sunshinepartybuilding.database.CommonData;
import gov.mivilix.sunshinepartybuilding.database.HomeData;
import gov.mivilix.sunshinepartybuilding.database.SecondMenuData;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PartyBuildingService<T> {

    /**
     * 手机验证码
     */
    @FormUrlEncoded
    @POST("api.php?op=sms")
    Call<CommonData<Object>> sms(@Field("mobile") String mobile);

    /**
     * 注册
     */
    @POST("index.php?m=member&c=index&a=register")
    @FormUrlEncoded
    Call<CommonData<Object>> register(@FieldMap Map<String, Object> params);

    /**
     * 登录
     */
    @POST("index.php?m=member&c=index&a=login")
    @FormUrlEncoded
    Call<CommonData<UserBean>> login(@Field("username") String username, @Field("password") String password);

    /**
     * 修改密码
     */
    @POST("index.php?m=member&c=index&a=modifypwd")
    @FormUrlEncoded
    Call<CommonData<String>> modifyPwd(@Field("userid") String userId, @Field("password") String password,
                                       @Field("newpassword") String newPassword);

    /**
     * 忘记密码（需手机验证码）
     */
    @POST("index.php?m=member&c=index&a=forgetpwd")
    @FormUrlEncoded
    Call<CommonData<Object>> forgetpwd(@Field("username") String username, @Field("password") String password,
                                       @Field("verify") String verify);

    /**
     * 开屏页
     */
    @POST("index.php?m=member&c=index&a=welcome")
    Call<CommonData<String>> welcome();

    /**
     * 首页数据
     */
    @POST("index.php?m=member&c=category&a=index")
    @FormUrlEncoded
    Call<CommonData<HomeData>> index(@Field("userId") String userId);

    /**
     * 二级目录（分页）
     */
    @POST("index.php?m=member&c=category&a=submenu")
    @FormUrlEncoded
    Call<CommonData<SecondMenuData>> submenu(@Field("userId") String userId, @Field("catId") int catId, @Query("page") int page);

    /**
     * 更多新闻
     */
    @POST("index.php?m=member&c=content&a=postall")
    @FormUrlEncoded
    Call<CommonData<List<NewsBean>>> moreNews(@Field("userId") String userId);

    /**
     * 新闻搜索
     */
    @POST("index.php?m=member&c=content&a=search")
    @FormUrlEncoded
    Call<CommonData<List<NewsBean>>> search(@Field("userId") String userId, @Field("keyword") String keyword);

    /**
     * 评论列表
     */
    @POST("index.php?m=comment&c=index&a=lists")
    @FormUrlEncoded
    Call<CommonData<List<ReplyBean>>> commentLists(@Field("userId") String userId, @Field("commentId") String commentId);

    /**
     * 评论提交
     */
    @POST("index.php?m=comment&c=index&a=post")
    @FormUrlEncoded
    Call<CommonData<Object>> postComment(@Field("userId") String userId, @Field("commentId") String commentId,
                                         @Field("content") String content);

    /**
     * 编辑资料
     */
    @POST("index.php?m=member&c=index&a=modifyinfo")
    @FormUrlEncoded
    Call<CommonData<Object>> modifyinfo(@FieldMap Map<String, Object> params);

    /**
     * 上传头像
     */
    @POST("index.php?m=member&c=index&a=uploadavatar")
    @FormUrlEncoded
    Call<CommonData<Object>> uploadavatar(@FieldMap Map<String, Object> params);

    /**
     * 获取走访类型
     */
    @POST("index.php?m=member&c=content&a=getInterviewType")
    Call<CommonData<List<String>>> getInterviewType();

    /**
     * 走访信息发表
     * {
     * userId:"",   //userId
     * title:""    //走访标题
     * visitors:"",    //走访对象
     * visitCategory:"",   //走访类型
     * address:"",     //地址
     * location:"",    //坐标（经度和纬度用逗号分隔）
     * content:"",     //描述
     * images:["","","","....."]    //图片数组
     * }
     */
    @POST("index.php?m=member&c=content&a=publish")
    @FormUrlEncoded
    Call<CommonData<Object>> publish(@FieldMap Map<String, Object> params);

    /**
     * 走访信息列表（分页）
     */
    @POST("index.php?m=member&c=content&a=published")
    @FormUrlEncoded
    Call<CommonData<List<InterviewBean>>> published(@FieldMap Map<String, Object> params, @Query("page") int page);

    /**
     * 消息发表
     */
    @POST("index.php?m=message&c=index&a=send")
    @FormUrlEncoded
    Call<CommonData<Object>> sendMessage(@FieldMap Map<String, Object> params);
}
