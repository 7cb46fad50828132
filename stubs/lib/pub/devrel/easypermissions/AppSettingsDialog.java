// Stand-in for the EasyPermissions library's AppSettingsDialog: a dialog that explains why a
// permission is needed and offers to open this app's page in the system settings, started for a
// result with the request code so the activity hears when the user comes back.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    public static class Builder {
        private final Activity activity;
        private final String rationale;
        /**
         * If never set, the dialog shows no title, unlike the library, which falls back to a
         * default title of its own.
         */
        private String title;
        private String positiveButton;
        private String negativeButton;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * If never set, this stays zero, unlike the library, whose default is a request code of
         * its own for the settings screen.
         */
        private int requestCode;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.rationale = rationale;
            this.positiveButton = activity.getString(android.R.string.ok);
            this.negativeButton = activity.getString(android.R.string.cancel);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButton = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }

    private final Builder b;

    private AppSettingsDialog(Builder b) {
        this.b = b;
    }

    public void show() {
        new AlertDialog.Builder(b.activity)
                .setTitle(b.title)
                .setMessage(b.rationale)
                .setCancelable(false)
                .setPositiveButton(b.positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", b.activity.getPackageName(), null));
                        b.activity.startActivityForResult(intent, b.requestCode);
                    }
                })
                .setNegativeButton(b.negativeButton, b.negativeListener)
                .show();
    }
}
