package com.jallerex.wallets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.jallerex.R;

/**
 * Asks before deleting the wallet that WalletSelectFragment stored under "wallet_to_delete". Yes
 * hands the deletion to ManageWalletsActivity; Cancel leaves everything as it was.
 */
public class AreYouSureFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.wallet_delete_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((ManageWalletsActivity) getActivity()).deleteWallet();
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }
}
