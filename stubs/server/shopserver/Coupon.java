// Part of the stand-in for the shop server the app talks to (stubs/server): a coupon a mall gives out.
package shopserver;

/** backtype 0: backmoney off once the goods reach enough; 1: discount (9.5 = pay 95%); valid days after taking it. */
public class Coupon {
    public int id, backtype, days;
    public String couponname = "";
    public double backmoney, discount, enough;
}
