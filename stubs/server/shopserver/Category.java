// Part of the stand-in for the shop server the app talks to (stubs/server): a goods category of one mall.
package shopserver;

public class Category {
    public int id;
    public String name = "", thumb = "";
}
