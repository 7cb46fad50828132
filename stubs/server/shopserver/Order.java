// Part of the stand-in for the shop server the app talks to (stubs/server): an order of one mall.
package shopserver;

import java.util.ArrayList;
import java.util.List;

/** Made by order.create.submit (CheckoutRoutes); the payment, orders and commission routes read and change it. */
public class Order {
    /** -1 cancelled, 0 unpaid, 1 paid (to send), 2 sent, 3 done (OrderListActivity / OrderDetailActivity). */
    public static final int CANCELLED = -1, UNPAID = 0, PAID = 1, SENT = 2, DONE = 3;

    public int id, memberid, status, couponid;  // couponid: the member's coupon used (Member.Coupon.id), 0 none
    public String ordersn = "", remark = "", paytype = "";  // paytype "" until paid
    public double goodsprice, dispatchprice, discountprice, couponprice, price;  // price: what is paid
    /** The address at the time of the order (copied, so later edits of the address don't change it). */
    public Address address;
    public List<Item> goods = new ArrayList<>();
    /** Seconds since 1970; 0 while not reached. */
    public long createtime, paytime, sendtime, finishtime;
    public int userdeleted;  // 1: in the member's recycle bin, 2: deleted for good (kept, shown nowhere)
    public String closereason = "";  // the reason given by order.op.cancel
    /** Sent in one parcel (send): its company, number and tracking steps, the newest first. */
    public String expresscom = "", expresssn = "";
    public List<Step> express = new ArrayList<>();
    /** Sent in several parcels (sendPackage): the parcels; empty when sent in one. */
    public List<Parcel> packages = new ArrayList<>();
    /** 0 no refund asked, 1 a refund or return asked, 2 an exchange asked (order.refund.submit); refund: the last one. */
    public int refundstate;
    public Refund refund;

    public static class Step { public String step = "", time = ""; }

    /** sendtype: the parcel's number in the order (1, 2 ...); goods: indexes in Order.goods. */
    public static class Parcel {
        public int sendtype;
        public String expresscom = "", expresssn = "";
        public List<Integer> goods = new ArrayList<>();
        public List<Step> express = new ArrayList<>();
    }

    /** status 0 waiting, 1 done, -1 refused, -2 cancelled by the member; rtype 0 refund, 1 return, 2 exchange. */
    public static class Refund {
        public int status, rtype;
        public double price;
        public String reason = "", content = "";
        public List<String> imgs = new ArrayList<>();  // uploaded paths (util.uploader)
        public long createtime;
    }

    // The shop's back office (tests call these as the shop would).

    /** Sends a paid order in one parcel. */
    public void send(String expresscom, String expresssn) {
        if (status != PAID) throw new IllegalStateException("order " + id + " is not waiting to be sent");
        this.expresscom = expresscom;
        this.expresssn = expresssn;
        status = SENT;
        sendtime = System.currentTimeMillis() / 1000;
        addStep(express, "商家已发货，" + expresscom + " " + expresssn);
    }

    /** Sends the goods at these indexes in a parcel; the order is sent when each of its goods is in a parcel. */
    public Parcel sendPackage(String expresscom, String expresssn, Integer... goodsIndexes) {
        if (status != PAID) throw new IllegalStateException("order " + id + " is not waiting to be sent");
        Parcel p = new Parcel();
        p.sendtype = packages.size() + 1;
        p.expresscom = expresscom;
        p.expresssn = expresssn;
        p.goods.addAll(java.util.Arrays.asList(goodsIndexes));
        addStep(p.express, "商家已发货，" + expresscom + " " + expresssn);
        packages.add(p);
        int sent = 0;
        for (Parcel q : packages) sent += q.goods.size();
        if (sent >= goods.size()) {
            status = SENT;
            sendtime = System.currentTimeMillis() / 1000;
        }
        return p;
    }

    /** A tracking step (from the carrier) on top of steps. */
    public static void addStep(List<Step> steps, String text) {
        Step s = new Step();
        s.step = text;
        s.time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        steps.add(0, s);
    }

    public static class Item {
        public int goodsid, optionid, total;
        public String title = "", optiontitle = "", thumb = "";
        public double price;  // unit price
        /** The goods' order form (by key) and the buyer's answers: text, a list (data_type 3, 5: paths) or a region map. */
        public java.util.Map<String, DiyField> diyform = new java.util.LinkedHashMap<>();
        public java.util.Map<String, Object> diyformdata = new java.util.LinkedHashMap<>();
    }
}
