package com.melmeren.empowernetworking.dialog_fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import java.util.ArrayList;

/**
 * A titled list of values (each shown by its toString). A pick closes the dialog and is handed to
 * the fragment that showed it, which must show it with its child fragment manager.
 */
@EFragment
public class ValuePickerDialogFragment extends DialogFragment {

    public interface OnPickListener {
        void onValuePick(int position, int id);
    }

    @FragmentArg
    protected String title;

    @FragmentArg
    protected ArrayList<Object> values;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayAdapter<Object> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, values);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((OnPickListener) getParentFragment()).onValuePick(which, (int) adapter.getItemId(which));
            }
        });
        return builder.create();
    }

}
