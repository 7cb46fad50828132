// Part of the stand-in for the shop server the app talks to (stubs/server): the app version a mall offers.
package shopserver;

public class Version {
    public String version = "", url = "", release = "";
}
