/*
 * Holds one saved delivery address as fifteen strings fixed by the constructor. Only ten of them
 * have getters, and none can change after construction, so an edited address needs a new instance.
 */
package com.example.administrator.me.usercenter_entity;

/**
 * 收货地址
 */
public class AddressItemBean {
    private String id;
    private String uniacid;
    private String openid;
    private String realname;
    private String mobile;
    private String province;
    private String city;
    private String area;
    private String address;
    /**
     * isdefault is kept as text, so checking it means comparing strings with equals.
     */
    private String isdefault;
    private String zipcode;
    private String deleted;
    private String street;
    private String datavalue;
    private String streetdatavalue;

    /**
     * Parameters follow the same order as the fields of AddressBean.DataBean.ListBean, so the
     * values can be passed across getter by getter. All are Strings, so a swapped pair compiles
     * without notice.
     */
    public AddressItemBean(String id, String uniacid, String openid, String realname, String mobile, String province, String city, String area, String address, String isdefault, String zipcode, String deleted, String street, String datavalue, String streetdatavalue) {
        this.id = id;
        this.uniacid = uniacid;
        this.openid = openid;
        this.realname = realname;
        this.mobile = mobile;
        this.province = province;
        this.city = city;
        this.area = area;
        this.address = address;
        this.isdefault = isdefault;
        this.zipcode = zipcode;
        this.deleted = deleted;
        this.street = street;
        this.datavalue = datavalue;
        this.streetdatavalue = streetdatavalue;
    }

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getDatavalue() {
        return datavalue;
    }

    public String getId() {
        return id;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getRealname() {
        return realname;
    }

    public String getStreet() {
        return street;
    }
}
