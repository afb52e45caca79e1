package com.lanlatra.video.api.user;

import com.lanlatra.basic.bean.BasePageBean;
import com.lanlatra.basic.bean.BaseResponse;
import com.lanlatra.basic.bean.User;
import com.lanlatra.basic.annotation.JsonParam;
import com.lanlatra.bean2.FreeAdTime;
import com.lanlatra.video.modules.user.bean.AreaBean;
import com.lanlatra.video.modules.user.bean.HelpBean;
import com.lanlatra.video.modules.user.bean.LevelBean;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * bindMobile and changeMobile share the member/mobile path and differ only by verb (POST vs PUT).
 * updateProfile and updateProfileWithAvatars both post to updateprofile: the first sends areaId
 * but no pageAvatar, the second sends pageAvatar but no areaId. In form bodies, int fields such as
 * gender are always sent, while null String fields are left out.
 */
public interface UserProfileApi {

    /**
     * 查询等级
     */
    @GET("member/level")
    Observable<BaseResponse<LevelBean>> getLevel();


    /**
     * 绑定手机号
     *
     * @param mobile  手机号
     * @param captcha 验证码
     * @param event   事件
     */
    @FormUrlEncoded
    @POST("member/mobile")
    Observable<BaseResponse<Void>> bindMobile(@Field("mobile") String mobile, @Field("captcha") String captcha
            , @Field("event") String event);


    /**
     * 修改手机号
     *
     * @param mobile     新的手机号
     * @param captcha    新的手机号验证码
     * @param oldMobile  旧的手机号
     * @param oldCaptcha 旧的手机号验证码
     * @param event      事件
     */
    @FormUrlEncoded
    @PUT("member/mobile")
    Observable<BaseResponse<Void>> changeMobile(@Field("mobile") String mobile, @Field("captcha") String captcha
            , @Field("oldMobile") String oldMobile, @Field("oldCaptcha") String oldCaptcha, @Field("event") String event);

    /**
     * 修改头像(修改两个)
     *
     * @param avatar        头像文件
     * @param pageAvatar    主页头像文件
     * @param nickname      昵称
     * @param gender        性别
     * @param birthday      生日
     * @param personalSign  签名
     * @param constellation 星座
     * @param location      地区
     */
    @FormUrlEncoded
    @POST("updateprofile")
    Observable<BaseResponse<Void>> updateProfileWithAvatars(
            @JsonParam @Field("avatar") File avatar,
            @JsonParam @Field("pageAvatar") File pageAvatar,
            @Field("nickname") String nickname,
            @Field("gender") int gender,
            @Field("birthday") String birthday,
            @Field("personalSign") String personalSign,
            @Field("constellation") String constellation,
            @Field("location") String location);

    /**
     * 修改资料
     *
     * @param avatar        头像文件
     * @param nickname      昵称
     * @param gender        性别
     * @param birthday      生日
     * @param personalSign  签名
     * @param areaId        地区ID
     * @param constellation 星座
     * @param location      地区
     */
    @FormUrlEncoded
    @POST("updateprofile")
    Observable<BaseResponse<Void>> updateProfile(@JsonParam @Field("avatar") File avatar,
                                            @Field("nickname") String nickname,
                                            @Field("gender") int gender,
                                            @Field("birthday") String birthday,
                                            @Field("personalSign") String personalSign,
                                            @Field("areaId") int areaId,
                                            @Field("constellation") String constellation,
                                            @Field("location") String location);


    /**
     * @param mobile          手机号
     * @param event           事件
     */
    @FormUrlEncoded
    @POST("sendSmsVerifyCode")
    Observable<BaseResponse<Void>> sendSmsCode(@Field("mobile") String mobile,
                                              @Field("event") String event);


    /**
     * 获取免广告时长
     */
    @GET("device/invitetime")
    Observable<BaseResponse<FreeAdTime>> getFreeAdTime();

    /**
     * 设备注册
     *
     * @param device      设备码
     * @param invitCode   邀请码
     * @param sign        这个device的sign
     * @param osVersion   操作系统版本号
     * @param deviceModel 设备型号
     */
    @FormUrlEncoded
    @POST("device/registration")
    Observable<BaseResponse<Void>> registerDevice(@Field("device") String device,
                                             @Field("invitCode") String invitCode,
                                             @Field("sign") String sign,
                                             @Field("osVersion") String osVersion,
                                             @Field("deviceModel") String deviceModel,
                                             @Field("ip") String ip);


    /**
     * memberId is a primitive int, so it is always in the query; 0 is sent as memberId=0.
     */
    @GET("memberInfo")
    Observable<BaseResponse<User>> getMemberInfo(@Query("memberId") int memberId);

    /**
     * Takes no arguments and returns a single HelpBean rather than a list.
     */
    @GET("feedbacklist")
    Observable<BaseResponse<HelpBean>> getFeedbackList();


    /**
     * The result is wrapped in BasePageBean, but the method takes no page or size argument.
     */
    @GET("arealist")
    Observable<BaseResponse<BasePageBean<AreaBean>>> getAreaList();

    @POST("logout")
    Observable<BaseResponse<Void>> logout();


    /**
     * Sends the same mobile, captcha and event trio as bindMobile, but returns the User instead of
     * Void.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<BaseResponse<User>> login(@Field("mobile") String mobile,
                                  @Field("captcha") String captcha,
                                  @Field("event") String event);
}
