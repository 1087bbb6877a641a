/*
 * Shows a modal troubleshooting dialog whose body comes from a layout resource and whose single
 * neutral button closes the whole hosting activity rather than just the dialog. Both the fragment
 * and the builder are set non-cancelable, so Back and outside touches cannot dismiss it and the
 * button is the only way out.
 */
package view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bb.toolbelt.R;

public class NetworkTroubleshootingDialog extends DialogFragment {

    public static NetworkTroubleshootingDialog newInstance() {
        return new NetworkTroubleshootingDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Inflated with a null parent and not attached, so the builder's custom view area takes it
        // over as the dialog body.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.network_troubleshooting_dialog, null, false);
        // The fragment hands its own cancelable flag on to the dialog, so Back is turned off there too.
        setCancelable(false);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.network_troubleshooting)
                .customView(content, true)
                .neutralText(R.string.dismiss)
                .cancelable(false)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Leaving the dialog means leaving the screen; the activity is finished
                        // instead of only dismissing the dialog.
                        getActivity().finish();
                    }
                })
                .build();
    }

}
