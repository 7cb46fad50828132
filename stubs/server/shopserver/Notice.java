// Part of the stand-in for the shop server the app talks to (stubs/server): a notice (公告) of one mall.
package shopserver;

public class Notice {
    public int id;
    public String title = "", thumb = "", detail = "", createtime = "";
}
