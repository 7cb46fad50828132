// Part of the stand-in for the shop server the app talks to (stubs/server): a partner's withdrawal of commission.
package shopserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** Asked by commission.apply (CommissionRoutes), kept in Member.withdrawals; the back office moves its status on. */
public class Withdrawal {
    /** -1 invalid (refused), 1 asked (待审核), 2 checked (待打款), 3 paid (已打款). */
    public static final int INVALID = -1, ASKED = 1, CHECKED = 2, PAID = 3;

    public int id, status = ASKED;
    public String applyno = "", type = "0";  // type: "0" to the balance, "2" to Alipay (RebateListAdapter's labels)
    public String realname = "", alipay = "";
    public double commission, deductionmoney;  // deductionmoney: the charge (CommissionSet.charge percent)
    public long applytime;  // seconds
    /** The orders withdrawn: order id to the partner's commission on it. */
    public Map<Integer, Double> orders = new LinkedHashMap<>();
}
