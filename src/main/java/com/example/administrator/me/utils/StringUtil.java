/*
 * Supplies the endpoint URLs the app requests, each made by appending a fixed query suffix to the
 * base URL that App reports. The public getters rebuild their string from getBaseUrl() on every
 * call, so they follow the current base URL. The private instance fields and the static
 * getConfirmOrderList hold copies taken once, when the object or the class was first set up. Most
 * getters are instance methods and need a StringUtil object, and constructing one runs every field
 * initializer. getAddressList, getCouponList, getGoodsCouponList, getPayInfo and getBaseUrl are
 * static.
 */
package com.example.administrator.me.utils;

import com.example.administrator.me.app.App;

public class StringUtil {

    /**
     * Public, static and not final, so any code may reassign it at run time and later readers see
     * the new value; nothing in this class reads it.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";   //微信APPID

    /**
     * getBaseUrl() asks App for its base rather than reading these five strings, so editing them
     * here changes no URL built in this class. The query here already opens with "?i=1", which is
     * the shape the "&"-prefixed suffixes below expect from a base.
     */
    public static String URL = "http://shop.example/app/index.php?i=1";
    public static String URL_ = "http://shop.example/attachment/";
    public static String URL_Copy = "http://shopcopy.example/app/index.php?i=3";
    public static String URL_out = "http://shop.example";
    public static String URL_pic = "http://images.example/";

    /**
     * Evaluated once during class initialization, so App.getInstance() is called the first time
     * StringUtil is touched and this value keeps that base even if App later reports another one;
     * getGetConfirmOrderList() rebuilds the same route fresh on each call.
     */
    public static String getConfirmOrderList = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.create";       //预订单



    /**
     * Each instance field is filled once per new StringUtil by calling getBaseUrl(). The public
     * getters never read these fields and rebuild identical strings themselves, so a suffix edited
     * only in a field leaves the URL that callers receive unchanged.
     */
    private String start_pic = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=index.activity";                                                     //头图
    private String HomePageMsg = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api";                                                      //首页信息
    private String getAllSort = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=goods.get_list";
    private String getGoodsDetail = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=goods.get_detail";                        //详情
    private String getUserCenter = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member";                        //用户中心
    private String login_tel = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.login";   //用手机号登录：
    private String getMsg = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.verifycode";       //发送验证码
    private String register = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.register";                       //立即注册
    private String forgetPwd = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.forget";                        //完成找回密码
    private String getShopCarList = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.get_cart";                           //购物车列表
    private String getShopCarCount = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.count";          //购物车数量
    private String changeShopCarCount = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.update";                              //修改购物车数量
    private String moveToFavorite = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.tofavorite";                          //移到收藏
    private String delShopCarGoods = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.remove";                            //删除购物车商品
    private String changSelectState = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.select";                            //修改商品选中状态
    private String goodsDetail = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=goods.detailpage";                              //购物车中，商品详情
    private String addressList = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.address.get_list";                          //获取地址列表
    private String setDefaultAddress = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.address.set_default";                   //设置默认地址
    private String delAddress = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.address.delete";                               //删除地址
    private String addNewAddress = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.address.submit";                   //添加新地址
    private String createOrder = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.create.submit";            //生成订单
    private String payOrder = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay";                    //支付订单
    private String getMessageAnnouncenmentList = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=shop.notice.get_list";                //消息公告列表
    private String messageDetail = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=shop.notice.detail";            //消息公告详情
    private String getMyFooterList = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.history.get_list";    //商品浏览记录列表
    private String removeFooter = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.history.remove";                    //删除浏览记录
    private String getOrderList = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.get_list";                                  //订单列表
    private String getOrderDetail = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.detail";                                  //订单详情
    private String cancleOrder = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.op.cancel";                                  //取消订单
    private String sureCollect = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.op.finish";                                  //确认收货
    private String delOrder = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.op.delete";                                  //删除订单
    private String evaluatePageData = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.comment";            //评论页面数据
    private String doEvaluate = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.comment.submit";                            //评论
    private String partnerCenterData = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission";                        //合作个人中心数据
    private String commssionData = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.withdraw";                        //佣金页面数据
    private String commssionDetail = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.order.get_list";                //佣金详情
    private String rebateList = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.log.get_list";                            //返利流水
    private String rebateDetail = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.log.detail_list";                //返利明细详情列表
    private String myPartner = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.down.get_list";                            //我的代理
    private String myCollect = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.favorite.get_list";                                //用户的收藏列表
    private String delMyCollect = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.favorite.remove";                            //删除收藏
    private String getUserMsg = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.info.face";                              //获取用户信息
    private String modifyPsd = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.changepwd";                //修改密码
    private String submitAvater = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=util.uploader";                    //上传用户图像
    private String saveUserMessage = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.info.face_post";                //保存用户信息
    private String logout = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.logout";                      //注销登录
    private String complateDataTable = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.info";                                  //完善资料表
    private String submitDataTable = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.info.submit";                          //提交完善的用户数据
    private String bindMobile = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.bind.submit";                  //绑定手机
    private String applyPartner = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.register";                            //成为代理接口
    private String orderIsUseful = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.check";                                //订单还有效吗
    private String doPay = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.complete";                            //去支付
    private String getPayView = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.get_pay_qr";                    //获取微信支付View
    private String getPayStatus = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.orderstatus";        //微信支付状况
    private String getRebateData = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.refund";                            //申请售后
    private String submitRebateData = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.refund.submit";                //提交申请
    private String cancleApplyRebate = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.refund.cancel";                //撤销申请
    private String showLogist = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.express";                          //显示物流
    private String getVersion = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=index.checkupdate";                  //获取版本
    private String getStoreAddressData = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=store.selector";        //获取自提地址数据
    private String getCodeMsg = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=exchange&codetype=1&all=1";      //获取兑换码
    private String doExChange = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=exchange.balance&exchange=1";        //兑换
    private String doCommssion = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.apply";                    //提取佣金
    private String applyCommssion = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.apply";                //申请提现
    private String getGoodsSort = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=shop.get_category";                    //获取商品分类
    /**
     * Uses do=mobile where the other routes use do=api.
     */
    private String newsListUrl = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=mobile&r=article.list";  //传统资讯地址

    private String onlineEducationUrl = "&c=entry&m=ewei_shopv2&do=mobile&r=article.list";  //在线教育地址
    private String getWeiChatPayUrl = getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.weixinpay";  //微信支付地址

    /**
     * Recomputed on every call, so if App starts reporting another base URL, the next call already
     * uses it, unlike the start_pic field fixed at construction.
     */
    public  String getStart_pic(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=index.activity";
    }

    /**
     * The suffix stops at do=api with no r parameter, the only getter here without one.
     */
    public  String getHomePageMsg(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api";
    }

    public  String getGetAllSort(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=goods.get_list";
    }


    public  String getGetGoodsDetail(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=goods.get_detail";  //详情

    }

    public  String getGetUserCenter(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member";  //用户中心

    }

    /**
     * The account routes (login, verifycode, register, forget, logout) differ only in the word
     * after "account."; the string is not checked at compile time, so a typo here yields a
     * different r value silently.
     */
    public  String getLogin_tel(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.login";   //用手机号登录：
    }

    public  String getGetMsg(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.verifycode";     //发送验证码


    }

    public  String getRegister(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.register";                       //立即注册
    }

    public  String getForgetPwd(){

        return  getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.forget";  //完成找回密码
    }

    /**
     * The cart routes share the prefix member.cart and differ in the last dot-separated part:
     * get_cart, count, update, tofavorite, remove, select.
     */
    public  String getGetShopCarList(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.get_cart";       //购物车列表
    }

    public  String getGetShopCarCount(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.count";  //购物车数量
    }

    public  String getChangeShopCarCount(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.update";     //修改购物车数量

    }

    public  String getMoveToFavorite(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.tofavorite";    //移到收藏
    }

    public  String getDelShopCarGoods(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.remove";         //删除购物车商品
    }

    public  String getChangSelectState(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.cart.select";    //修改商品选中状态
    }

    /**
     * Not the same route as getGetGoodsDetail: this one ends in goods.detailpage, that one in
     * goods.get_detail, though the method names differ only by the extra Get.
     */
    public  String getGoodsDetail(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=goods.detailpage";      //购物车中，商品详情

    }

    /**
     * Static, unlike its address neighbours, so it can be called without a StringUtil instance; it
     * still reads the base URL from App on each call.
     */
    public static String getAddressList(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.address.get_list";       //获取地址列表

    }

    public  String getSetDefaultAddress(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.address.set_default";       //设置默认地址

    }

    public  String getDelAddress(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.address.delete";       //删除地址
    }

    public  String getAddNewAddress(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.address.submit";    //添加新地址
    }

    /**
     * order.create is a prefix of getCreateOrder's order.create.submit, so the two strings differ
     * only by the trailing ".submit".
     */
    public  String getGetConfirmOrderList(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.create";       //预订单
    }

    public  String getCreateOrder(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.create.submit";    //生成订单
    }


    /**
     * Payment routes all start with order.pay: this bare one, plus .check, .complete, .get_pay_qr,
     * .orderstatus and .weixinpay further down.
     */
    public  String getPayOrder(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay";          //支付订单
    }

    public  String getGetMessageAnnouncenmentList(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=shop.notice.get_list";       //消息公告列表

    }

    public  String getMessageDetail(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=shop.notice.detail";     //获取消息内容
    }

    public  String getGetMyFooterList(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.history.get_list";  //商品浏览记录列表

    }

    public  String getRemoveFooter(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.history.remove";       //删除浏览记录

    }

    public  String getGetOrderList(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.get_list";        //订单列表

    }
    public  String getGetOrderDetail(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.detail";       //订单详情
    }

    /**
     * Order operations sit under order.op and end in cancel, finish or delete.
     */
    public  String getCancleOrder(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.op.cancel";         //取消订单

    }

    public  String getSureCollect(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.op.finish";      //确认收货
    }

    public  String getDelOrder(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.op.delete";        //删除订单
    }

    public  String getEvaluatePageData(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.comment";        //评论页面数据
    }

    public  String getDoEvaluate(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.comment.submit";   //评论

    }

    /**
     * Commission routes range from the bare "commission" here to the nested commission.order,
     * commission.log and commission.down lists below.
     */
    public  String getPartnerCenterData(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission";             //合作个人中心数据
    }

    public  String getCommssionData(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.withdraw";   //佣金页面数据
    }

    public  String getCommssionDetail(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.order.get_list";       //佣金详情

    }

    public  String getRebateList(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.log.get_list";    //返利流水

    }

    public  String getRebateDetail(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.log.detail_list";     //返利明细详情列表

    }

    public  String getMyPartner(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.down.get_list";     //我的代理

    }

    /**
     * Favourites use member.favorite.get_list and member.favorite.remove; getMoveToFavorite
     * instead lives under member.cart.
     */
    public  String getMyCollect(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.favorite.get_list";       //用户的收藏列表

    }

    public  String getDelMyCollect(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.favorite.remove";    //删除收藏
    }

    /**
     * member.info.face reads the profile and member.info.face_post saves it, while member.info
     * alone backs getComplateDataTable.
     */
    public  String getGetUserMsg(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.info.face";        //获取用户信息

    }

    public  String getModifyPsd(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.changepwd";       //修改密码

    }

    public  String getSubmitAvater(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=util.uploader";      //上传用户图像
    }

    public  String getSaveUserMessage(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.info.face_post";        //保存用户信息
    }

    public  String getLogout(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=account.logout";     //注销登录
    }

    public  String getComplateDataTable(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.info";             //完善资料表
    }

    public  String getSubmitDataTable(){


        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.info.submit";        //提交完善的用户数据
    }

    public  String getBindMobile(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=member.bind.submit";  //绑定手机
    }

    public  String getApplyPartner(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.register";        //成为代理接口

    }

    public  String getOrderIsUseful(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.check";  //订单还有效吗

    }

    public  String getDoPay(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.complete";  //去支付
    }



    public  String getGetPayView(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.get_pay_qr";   //获取微信支付View

    }

    public  String getGetPayStatus(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.orderstatus"; //微信支付状况

    }

    /**
     * These three return routes under order.refund: the bare form, .submit and .cancel.
     */
    public  String getGetRebateData(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.refund";       //申请售后

    }

    public  String getSubmitRebateData(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.refund.submit";  //提交申请

    }

    public  String getCancleApplyRebate(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.refund.cancel";       //撤销申请
    }

    public  String getShowLogist(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.express";      //显示物流
    }

    /**
     * Like every getter, the result depends on App's base URL at call time.
     */
    public  String getGetVersion(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=index.checkupdate";      //获取版本
    }


    public  String getGetStoreAddressData(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=store.selector";        //获取自提地址数据

    }

    /**
     * Besides r, the suffix fixes codetype=1 and all=1, so a caller who appends these keys again
     * would send them twice.
     */
    public  String getGetCodeMsg(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=exchange&codetype=1&all=1";      //获取兑换码

    }

    /**
     * The suffix already carries exchange=1 after r, so the route name here is exchange.balance
     * and the flag travels with it.
     */
    public  String getDoExChange(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=exchange.balance&exchange=1";        //兑换

    }

    /**
     * getDoCommssion and getApplyCommssion return identical strings, both ending
     * r=commission.apply.
     */
    public  String getDoCommssion(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.apply";                    //提取佣金

    }

    public  String getApplyCommssion(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=commission.apply";                //申请提现

    }


    public  String getGetGoodsSort(){

        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=shop.get_category";                    //获取商品分类
    }

    public  String getNewsListUrl(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=mobile&r=article.list";  //传统资讯地址
    }

    /**
     * Returns exactly the same string as getNewsListUrl, do=mobile and r=article.list.
     */
    public  String getOnlineEducationUrl(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=mobile&r=article.list";  //在线教育地址
    }

    public  String getWeiChatPayUrl(){
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.pay.weixinpay";  //微信支付地址
    }




    /**
     * Every URL in the class is built on this value. It calls App.getInstance() each time, so
     * App's instance must be obtainable whenever a getter, a field initializer or the static
     * getConfirmOrderList initializer runs.
     */
    public static String getBaseUrl() {

        return App.getInstance().getBaseUrl();
    }

    /**
     * Static, so callers need no StringUtil object; the route is sale.coupon.my.getlist_new.
     */
    public static String getCouponList() {
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=sale.coupon.my.getlist_new";
    }
    //查询商品是否有优惠券
    public static  String getGoodsCouponList()
    {
        // Static; its route sits beside the previous one under sale.coupon, in the util branch
        // rather than my.
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=sale.coupon.util.query";
    }



    /**
     * Static, and the only route under order.juhepay rather than order.pay.
     */
    public static String getPayInfo() {
        return getBaseUrl() + "&c=entry&m=ewei_shopv2&do=api&r=order.juhepay.getJoinpayInfo";
    }
}
