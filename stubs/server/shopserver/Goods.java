// Part of the stand-in for the shop server the app talks to (stubs/server): a goods item of one mall.
package shopserver;

import java.util.ArrayList;
import java.util.List;

public class Goods {
    public int id, cate, stock, sales, maxbuy;  // maxbuy 0: no limit
    public String title = "", subtitle = "", thumb = "", unit = "件", content = "";
    public double marketprice, productprice;
    /** Any of isrecommand, isnew, ishot, isdiscount, issendfree, istime. */
    public List<String> flags = new ArrayList<>();
    /** Spec groups, e.g. 颜色: 白色, 粉色; each option is one choice, with its own price and stock. */
    public List<Spec> specs = new ArrayList<>();
    public List<Option> options = new ArrayList<>();

    public static class Spec { public String title = ""; public List<String> items = new ArrayList<>(); }

    public static class Option { public int id, stock; public String title = ""; public double marketprice, productprice; }

    public boolean has(String flag) { return flags.contains(flag); }

    public Option option(int optionId) {
        for (Option o : options) if (o.id == optionId) return o;
        return null;
    }
}
