/*
 * Holds one withdrawal request record. Every field, including amounts, times and the numeric
 * status, is a String, so callers must parse values before doing arithmetic or ordering. Each
 * field has a matching getter and setter, leaving instances fully mutable, and no value is
 * validated.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * content	提现类型
 * commission		总佣金
 * commission_pay		未提成佣金
 * applytime	申请提现时间
 * alipay	提现支付宝
 * realname	提现支付宝真实姓名
 * bankname	提现银行
 * bankcard	提现银行卡
 * deductionmoney	提现稍税
 * beginmoney	允许体现的最小金额
 * endmoney	允许提现最大的金额
 * realmoney	提现实际到账金额
 * applyno	提现申请编号，本批次
 * checktime	审核通过时间
 * paytime	微信方式重提交时间
 * refusetime	拒绝时间
 * invalidtime	完成时间
 * status	0 未审核 1已审核 2 已提交微信打款 3 已完成打款 -1拒绝
 */
public class RebateListBean {


    /**
     * id : 1
     * uniacid : 1
     * applyno : 15291661300861
     * mid : 13
     * type : 1
     * commission : 26.53
     * commission_pay : 37.00
     * content :
     * status : -1
     * applytime : 2018-06-17 08:00:00
     * checktime : -
     * paytime : -
     * invalidtime : 2018-06-17 08:00:00
     * refusetime : 0
     * realmoney : 0.00
     * charge : 0.00
     * deductionmoney : 0.00
     * beginmoney : 50
     * endmoney : 0
     * alipay :
     * bankname :
     * bankcard :
     * realname :
     * repurchase : 0
     * alipay1 :
     * bankname1 :
     * bankcard1 :
     * sendmoney : 0
     * senddata :
     * statusstr : 已驳回
     * dealtime : 2018-06-17 08:00:00
     */

    private String id;
    private String uniacid;
    /**
     * Kept as text; the sample value 15291661300861 exceeds int range, so a numeric parse needs
     * long.
     */
    private String applyno;
    private String mid;
    private String type;
    /**
     * Decimal text such as "26.53". Parse to a number before comparing, because string comparison
     * orders by characters: "5.00" sorts after "37.00".
     */
    private String commission;
    private String commission_pay;
    private String content;
    /**
     * Compare the code text with equals, as in "-1".equals(status), because == on strings compares
     * references, not contents.
     */
    private String status;
    private String applytime;
    /**
     * In the sample, times not yet reached show "-" and refusetime shows "0", so time fields are
     * not always parseable dates; check them before parsing.
     */
    private String checktime;
    private String paytime;
    private String invalidtime;
    private String refusetime;
    /**
     * Amount strings such as "0.00". This class computes no relation between realmoney, charge and
     * deductionmoney; each is only stored.
     */
    private String realmoney;
    private String charge;
    private String deductionmoney;
    /**
     * The withdrawal limits arrive as strings such as "50" and "0", so convert them before testing
     * an amount against the range.
     */
    private String beginmoney;
    private String endmoney;
    private String alipay;
    private String bankname;
    private String bankcard;
    private String realname;
    private String repurchase;
    /**
     * A second set of account fields alongside alipay, bankname and bankcard; the class keeps both
     * sets independent and copies nothing between them.
     */
    private String alipay1;
    private String bankname1;
    private String bankcard1;
    private String sendmoney;
    private String senddata;
    /**
     * Display text for the state, e.g. 已驳回 with status -1. It is not derived from status here, so
     * setting one without the other lets them disagree.
     */
    private String statusstr;
    private String dealtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniacid() {
        return uniacid;
    }

    public void setUniacid(String uniacid) {
        this.uniacid = uniacid;
    }

    public String getApplyno() {
        return applyno;
    }

    public void setApplyno(String applyno) {
        this.applyno = applyno;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getCommission_pay() {
        return commission_pay;
    }

    public void setCommission_pay(String commission_pay) {
        this.commission_pay = commission_pay;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApplytime() {
        return applytime;
    }

    public void setApplytime(String applytime) {
        this.applytime = applytime;
    }

    public String getChecktime() {
        return checktime;
    }

    public void setChecktime(String checktime) {
        this.checktime = checktime;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public String getInvalidtime() {
        return invalidtime;
    }

    public void setInvalidtime(String invalidtime) {
        this.invalidtime = invalidtime;
    }

    public String getRefusetime() {
        return refusetime;
    }

    public void setRefusetime(String refusetime) {
        this.refusetime = refusetime;
    }

    public String getRealmoney() {
        return realmoney;
    }

    public void setRealmoney(String realmoney) {
        this.realmoney = realmoney;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getDeductionmoney() {
        return deductionmoney;
    }

    public void setDeductionmoney(String deductionmoney) {
        this.deductionmoney = deductionmoney;
    }

    public String getBeginmoney() {
        return beginmoney;
    }

    public void setBeginmoney(String beginmoney) {
        this.beginmoney = beginmoney;
    }

    public String getEndmoney() {
        return endmoney;
    }

    public void setEndmoney(String endmoney) {
        this.endmoney = endmoney;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankcard() {
        return bankcard;
    }

    public void setBankcard(String bankcard) {
        this.bankcard = bankcard;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRepurchase() {
        return repurchase;
    }

    public void setRepurchase(String repurchase) {
        this.repurchase = repurchase;
    }

    public String getAlipay1() {
        return alipay1;
    }

    public void setAlipay1(String alipay1) {
        this.alipay1 = alipay1;
    }

    public String getBankname1() {
        return bankname1;
    }

    public void setBankname1(String bankname1) {
        this.bankname1 = bankname1;
    }

    public String getBankcard1() {
        return bankcard1;
    }

    public void setBankcard1(String bankcard1) {
        this.bankcard1 = bankcard1;
    }

    public String getSendmoney() {
        return sendmoney;
    }

    public void setSendmoney(String sendmoney) {
        this.sendmoney = sendmoney;
    }

    public String getSenddata() {
        return senddata;
    }

    public void setSenddata(String senddata) {
        this.senddata = senddata;
    }

    public String getStatusstr() {
        return statusstr;
    }

    public void setStatusstr(String statusstr) {
        this.statusstr = statusstr;
    }

    public String getDealtime() {
        return dealtime;
    }

    public void setDealtime(String dealtime) {
        this.dealtime = dealtime;
    }
}
