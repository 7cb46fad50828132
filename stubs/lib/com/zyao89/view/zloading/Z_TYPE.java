// Stand-in for the ZLoading library's Z_TYPE: the kind of loading animation a ZLoadingDialog shows.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    LEAF_ROTATE
}
