// Part of the stand-in for the shop server the app talks to (stubs/server): a pick-up store of one mall.
package shopserver;

public class Store {
    public int id;
    public String storename = "", address = "", tel = "";
}
