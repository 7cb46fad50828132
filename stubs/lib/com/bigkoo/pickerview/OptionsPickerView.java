// Stand-in for the Android-PickerView library's OptionsPickerView: a dialog (at the bottom of the
// screen, or centred with isDialog) with a cancel button, the title and a confirm button over up to
// three side-by-side lists of options from setPicker, each with one chosen row (tap to choose; the
// lists never wrap round, as every caller's setCyclic asks). With linkage the second list shows the
// options of the first one's choice and the third those of the first two's. Confirm reports the
// chosen indexes to the OnOptionsSelectListener and closes the dialog; cancel only closes it.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String submitText = "确定", cancelText = "取消", titleText = "";
        private int subCalSize = 17, titleSize = 18, contentTextSize = 18;
        private int titleColor = Color.BLACK, submitColor = Color.BLUE, cancelColor = Color.BLUE;
        private boolean linkage = true, outSideCancelable = true, isDialog;
        private int option1, option2, option3;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            this.titleText = text;
            return this;
        }

        /** Text size of the confirm and cancel buttons, in sp. */
        public Builder setSubCalSize(int size) {
            this.subCalSize = size;
            return this;
        }

        public Builder setTitleSize(int size) {
            this.titleSize = size;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setLinkage(boolean linkage) {
            this.linkage = linkage;
            return this;
        }

        /** The lists never wrap round; every caller asks for that. */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            // All three flags are ignored here, unlike the library, where true makes that wheel
            // scroll round from its last item back to its first.
            return this;
        }

        /** The indexes chosen when the picker opens. */
        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public Builder isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder b;
    private final Dialog dialog;
    private final ListView column1, column2, column3;
    private List<List<String>> options2;
    private List<List<List<String>>> options3;

    private OptionsPickerView(final Builder b) {
        this.b = b;
        Context context = b.context;
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * dp);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.rgb(245, 245, 245));
        TextView cancel = text(context, b.cancelText, b.subCalSize, b.cancelColor, pad);
        TextView title = text(context, b.titleText, b.titleSize, b.titleColor, pad);
        title.setGravity(Gravity.CENTER);
        final TextView submit = text(context, b.submitText, b.subCalSize, b.submitColor, pad);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        LinearLayout lists = new LinearLayout(context);
        column1 = column(context, lists);
        column2 = column(context, lists);
        column3 = column(context, lists);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(lists, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (220 * dp)));

        // Always a Dialog here. In the library, unless isDialog is set, the picker is added to the
        // activity's decor view instead of a dialog window.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(b.isDialog ? Gravity.CENTER : Gravity.BOTTOM);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.listener.onOptionsSelect(chosen(column1), options2 == null ? 0 : chosen(column2),
                        options3 == null ? 0 : chosen(column3), submit);
                dialog.dismiss();
            }
        });
        if (b.linkage) {
            column1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    fillLinked(0, 0);
                }
            });
            column2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    fillLinked(position, 0);
                }
            });
        }
    }

    public void setPicker(List<String> options1, List<List<String>> options2, List<List<List<String>>> options3) {
        this.options2 = options2;
        this.options3 = options3;
        column2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        column3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        fill(column1, options1, b.option1);
        fillLinked(b.option2, b.option3);
    }

    public void show() {
        dialog.show();
    }

    /** Fills the second and third lists from the first list's choice (with linkage) or from the first lists. */
    private void fillLinked(int index2, int index3) {
        int i1 = b.linkage ? chosen(column1) : 0;
        if (options2 != null) {
            fill(column2, at(options2, i1), index2);
        }
        if (options3 != null) {
            fill(column3, at(at(options3, i1), b.linkage ? chosen(column2) : 0), index3);
        }
    }

    private void fill(ListView column, List<String> items, int index) {
        final List<String> values = items == null ? new ArrayList<String>() : items;
        column.setAdapter(new ArrayAdapter<String>(column.getContext(), android.R.layout.simple_list_item_activated_1, values) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.contentTextSize);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        if (!values.isEmpty()) {
            int chosen = Math.max(0, Math.min(index, values.size() - 1));
            column.setItemChecked(chosen, true);
            column.setSelection(chosen);
        }
    }

    private static int chosen(ListView column) {
        return Math.max(0, column.getCheckedItemPosition());
    }

    private static <T> T at(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    private static ListView column(Context context, LinearLayout parent) {
        ListView column = new ListView(context);
        column.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        parent.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return column;
    }

    private static TextView text(Context context, String text, int sizeSp, int color, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
