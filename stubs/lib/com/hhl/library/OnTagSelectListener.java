// Stand-in for the FlowTag library's OnTagSelectListener: told of the positions of all selected tags
// after each tap on a tag.
package com.hhl.library;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
