// Part of the stand-in for the shop server the app talks to (stubs/server): the member's delivery addresses, written
// from AddressManageActivity, ChoiceAddressActivity and AddNewAddressActivity.
package shopserver;

import static shopserver.Req.FAILED;
import static shopserver.Req.map;
import static shopserver.Req.ok;

import java.util.ArrayList;
import java.util.List;

/**
 * Each of the four routes calls req.login() and then reads or changes that member's addresses list
 * in place; existing addresses are found by id through CheckoutRoutes.address, which throws
 * Req.Fail when the member has none with that id.
 */
public class AddressRoutes {

    static void register(ShopServer s) {
        // access_token, page, pagesize: data{pagecount, list[AddressBean's fields]}, the default address first.
        s.api("member.address.get_list", req -> {
            Member m = req.login();
            List<Object> rows = new ArrayList<>();
            for (Address a : m.addresses) {
                // Inserting default rows at index 0 puts the default first, while the rest keep
                // their list order.
                if (a.isdefault.equals("1")) rows.add(0, CheckoutRoutes.addressRow(req, a));
                else rows.add(CheckoutRoutes.addressRow(req, a));
            }
            // Page and pagesize are floored at 1 and from is capped, so a page past the end is
            // empty. Example: 5 rows, pagesize 2, page 3: from 4, one row, pagecount (5 + 1) / 2 =
            // 3.
            int size = Math.max(1, req.intParam("pagesize", 10)), page = Math.max(1, req.intParam("page", 1));
            int from = Math.min(rows.size(), (page - 1) * size);
            return ok(map("pagecount", (rows.size() + size - 1) / size, "list", rows.subList(from, Math.min(rows.size(), from + size))));
        });

        // access_token, id: read as a BackBean.
        s.api("member.address.set_default", req -> {
            Member m = req.login();
            // Looked up before the flags are cleared, so an unknown id changes nothing.
            Address a = CheckoutRoutes.address(m, req.param("id"));
            for (Address o : m.addresses) o.isdefault = "0";
            a.isdefault = "1";
            return ok("设置成功", null);
        });

        // access_token, id: read as a BackBean.
        s.api("member.address.delete", req -> {
            Member m = req.login();
            // Removing the default leaves none flagged, and CheckoutRoutes.defaultAddress then
            // falls back to the first address.
            m.addresses.remove(CheckoutRoutes.address(m, req.param("id")));
            return ok("删除成功", null);
        });

        // access_token, id ("" adds), addressdata[realname, mobile, address, province, city, area, datavalue, isdefault]:
        // read as a BackBean.
        s.api("member.address.submit", req -> {
            Member m = req.login();
            String realname = req.param("addressdata[realname]").trim(), mobile = req.param("addressdata[mobile]").trim();
            if (realname.isEmpty()) return Req.fail(FAILED, "请输入收货人");
            if (!mobile.matches(AccountRoutes.MOBILE)) return Req.fail(FAILED, "请输入正确的手机号码");
            if (req.param("addressdata[province]").isEmpty()) return Req.fail(FAILED, "请选择所在城市");
            if (req.param("addressdata[address]").trim().isEmpty()) return Req.fail(FAILED, "请输入详细地址");
            Address a;
            // An empty id adds a new address with a fresh shop id; any other id edits the member's
            // existing address in place.
            if (req.param("id").isEmpty()) {
                a = new Address();
                a.id = req.shop.newId();
            } else {
                a = CheckoutRoutes.address(m, req.param("id"));
            }
            a.realname = realname;
            a.mobile = mobile;
            a.province = req.param("addressdata[province]");
            a.city = req.param("addressdata[city]");
            a.area = req.param("addressdata[area]");
            a.address = req.param("addressdata[address]").trim();
            a.datavalue = req.param("addressdata[datavalue]");
            // Only a default submit clears the other flags; resubmitting the current default
            // without "1" leaves none flagged.
            if (req.param("addressdata[isdefault]").equals("1")) for (Address o : m.addresses) o.isdefault = "0";
            a.isdefault = req.param("addressdata[isdefault]").equals("1") ? "1" : "0";
            // Address does not override equals, so contains matches this very object: an edited
            // address is not added again, and a new one is appended.
            if (!m.addresses.contains(a)) m.addresses.add(a);
            return ok("保存成功", null);
        });
    }
}
