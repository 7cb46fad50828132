// Part of the stand-in for the shop server the app talks to (stubs/server): a member of one mall.
package shopserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Member {
    public int id;
    public String mobile = "", pwd = "", nickname = "", avatar = "", realname = "", weixin = "", birthday = "", city = "";
    public String levelname = "普通会员";
    public double money;   // balance (余额)
    public double credit;  // points (积分)
    public String isagent = "0", status = "0";  // partner: applied / approved ("1")
    /** Answers to the member form (Shop.diyform), by field key: a String, or a Map for a region field. */
    public Map<String, Object> memberdata = new LinkedHashMap<>();
}
