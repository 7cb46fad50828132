// Part of the stand-in for the shop server the app talks to (stubs/server): an exchange code (兑换码) of one mall.
package shopserver;

/** type "1": val yuan of balance, once; count is how often the code was looked up. */
public class ExchangeCode {
    public String key = "", type = "1";
    public double val;
    public int count;
    public boolean used;
}
