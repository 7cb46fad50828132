// Stand-in for the AnimShopButton library's IOnAddDelListener: told of each tap on the plus and
// minus of an AnimShopButton, with the new count, or with the count kept and why it could not change.
package com.mcxtzhang.lib;

public interface IOnAddDelListener {

    enum FailType {
        COUNT_MAX, COUNT_MIN
    }

    void onAddSuccess(int count);

    void onAddFailed(int count, FailType failType);

    void onDelSuccess(int count);

    void onDelFaild(int count, FailType failType);
}
