// Part of the stand-in for the shop server the app talks to (stubs/server): a delivery address of a member.
package shopserver;

/** Fields as AddressBean / ConfirmOrderActivity read them; datavalue: the region codes "province city area". */
public class Address {
    public int id;
    public String realname = "", mobile = "", province = "", city = "", area = "", address = "", datavalue = "";
    public String isdefault = "0";

    public Address copy() { return ShopServer.GSON.fromJson(ShopServer.GSON.toJson(this), Address.class); }
}
