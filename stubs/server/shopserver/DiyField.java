// Part of the stand-in for the shop server the app talks to (stubs/server): a field of the member form.
package shopserver;

/** data_type "0": a text; "9": a region (province, city, area). */
public class DiyField {
    public String data_type = "0", tp_name = "", placeholder = "";
    public int tp_must;
}
