/*
 * Event carrying one chosen address bean, fixed at construction because the class has no setter.
 */
package com.example.administrator.me.event;

import com.example.administrator.me.usercenter_entity.AddressItemBean;

public class ChoiceAddressEvent {
    private AddressItemBean addressItemBean;
    public ChoiceAddressEvent(AddressItemBean addressItemBean){
        this.addressItemBean=addressItemBean;
    }

    public AddressItemBean getAddressItemBean() {
        return addressItemBean;
    }
}
