/*
 * Tells the user that a named destination cannot be reached and offers two exits: troubleshooting
 * replaces this prompt with NetworkTroubleshootingDialog, and dismissing finishes the host
 * activity. The name has to arrive through newInstance, which stores it in the fragment arguments
 * so that it survives recreation of the fragment. onCreate copies it into mTitle before
 * onCreateDialog formats it into the message. Back cannot cancel either dialog.
 */
package view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bb.toolbelt.R;

public class OfflinePrompt extends DialogFragment {

    /**
     * Argument key under which newInstance stores the name and from which onCreate reads it back.
     */
    private static final String CLIENT_NAME_KEY = "OfflinePrompt_client_name_key";

    /**
     * Name formatted into the message text; it stays null if the arguments lack the key.
     */
    private String mTitle;


    public static OfflinePrompt newInstance(@NonNull String title) {
        OfflinePrompt offlinePrompt = new OfflinePrompt();

        Bundle args = new Bundle();
        args.putString(CLIENT_NAME_KEY, title);
        offlinePrompt.setArguments(args);

        return offlinePrompt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance, because getArguments() is null for a fragment
        // built without arguments. When the key is absent, the back stack is popped instead of
        // setting mTitle.
        if(getArguments().containsKey(CLIENT_NAME_KEY))
            mTitle = getArguments().getString(CLIENT_NAME_KEY);
        else
            getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.offline_prompt, null, false);
        ((TextView)content.findViewById(R.id.top)).setText(String.format(getString(R.string.cannot_connect_to), mTitle));
        // The fragment hands its own cancelable flag on to the dialog, so Back is turned off there too.
        setCancelable(false);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.network_connection_error)
                .customView(content, true)
                .positiveText(R.string.troubleshoot)
                .negativeText(R.string.dismiss)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // The prompt is dismissed before the troubleshooting dialog is shown, so
                        // it does not stay underneath. The new dialog is added through this
                        // fragment's manager under the tag "Troubleshooting".
                        materialDialog.dismiss();
                        NetworkTroubleshootingDialog.newInstance().show(getFragmentManager(), "Troubleshooting");
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Dismiss ends the whole screen rather than just closing the prompt, just
                        // as the troubleshooting dialog's button does.
                        getActivity().finish();
                    }
                })
                .build();
    }
}
