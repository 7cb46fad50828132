/*
 * Holds the account-binding link and the logout link for the personal center. Both are relative
 * paths in the sample data, and setters can replace either.
 */
package com.example.administrator.me.usercenter_entity;

public class UserCenterType5Bean {

    /**
     * bindurl : /app/index.php?i=1&t=0&v=0&from=wxapp&c=entry&do=mobile&r=bind&m=ewei_shopv2
     * logouturl : /app/index.php?i=1&t=0&v=0&from=wxapp&c=entry&do=mobile&r=bind&m=ewei_shopv2&op=openlogout
     */

    private String bindurl;//绑定链接
    private String logouturl;//退出登录链接

    /**
     * Both parameters are Strings, so passing them in the wrong order compiles but swaps the two
     * links.
     */
    public UserCenterType5Bean(String bindurl, String logouturl) {
        this.bindurl = bindurl;
        this.logouturl = logouturl;
    }

    public String getBindurl() {
        return bindurl;
    }

    public void setBindurl(String bindurl) {
        this.bindurl = bindurl;
    }

    public String getLogouturl() {
        return logouturl;
    }

    public void setLogouturl(String logouturl) {
        this.logouturl = logouturl;
    }
}
