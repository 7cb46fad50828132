// Part of the stand-in for the shop server the app talks to (stubs/server): a mall's partner commission settings.
package shopserver;

/** Seeded from the mall's "commission" in stubs/shop-data.json; read by CommissionRoutes. */
public class CommissionSet {
    public String levelname = "";
    /** Percent of an item's price times its count paid to the partners 1, 2 and 3 levels above the buyer. */
    public double[] rates = {};
    /** Days after an order is done before its commission can be withdrawn. */
    public int settledays;
    /** The least sum to withdraw, and the withdrawal charge in percent. */
    public double withdraw, charge;
}
