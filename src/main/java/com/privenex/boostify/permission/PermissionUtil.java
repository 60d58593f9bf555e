/*
 * Helpers for the read and write storage permissions, plus two dialog fragments used in the
 * permission flow. Callers check access with hasStoragePermissionsGranted or
 * hasPermissionsGranted. When access is missing they call requestStoragePermissions, which hands
 * the rationale text, request code and permission list to EasyPermissions.
 * PermissionRationaleDialog explains a request and, on OK, asks the fragment that hosts it to make
 * the request, so the results come back to that fragment. ErrorDialog shows a message and closes
 * its activity on OK. Both dialogs keep their inputs in fragment arguments rather than in fields.
 */
package com.privenex.boostify.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.privenex.boostify.App;
import com.privenex.boostify.Constants;
import com.privenex.boostify.R;

public class PermissionUtil {

    public static final String FRAGMENT_DIALOG = "dialog";


    /**
     * Read and write storage are requested and checked as one set: requestStoragePermissions and
     * hasStoragePermissionsGranted both use this array, so adding an entry affects both.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Returns true as soon as the fragment reports that any one permission needs a rationale, and
     * an empty array gives false. Example: if read needs a rationale and write does not, the first
     * pass returns true.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String[] permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rationale text comes from the given context's resources. The request uses
     * RequestCodes.STORAGE_PERMISSION, so any handler that matches results by code must use it too.
     */
    static public void requestStoragePermissions(Context context, PermissionCallbacks callbacks){
        Resources resource = context.getResources();
        String rationale = resource.getString(R.string.permission_storage_request);

        EasyPermissions.requestPermissions(callbacks, rationale,
        Constants.RequestCodes.STORAGE_PERMISSION, STORAGE_PERMISSIONS);

    }

    /**
     * Uses the application context from App, so it needs no activity; the result follows
     * hasPermissionsGranted for the full storage set.
     */
    static public boolean hasStoragePermissionsGranted(){
        return hasPermissionsGranted(App.getContext(), STORAGE_PERMISSIONS);
    }

    public static boolean hasPermissionsGranted(Context context, String[] permissions) {
        // From M onward every entry must be granted: the loop stops with false at the first denied
        // permission, and an empty array falls through to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Always return true for SDK < M, let the system deal with the permissions
            for (String permission : permissions) {
                boolean granted = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
                if (!granted) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Dialog explaining why permissions are needed before requesting them.
     */
    public static class PermissionRationaleDialog extends DialogFragment {
        /**
         * Argument keys: newInstance writes under these names and onCreateDialog reads under them,
         * so both must change together.
         */
        static String KEY_PERMISSIONS = "keyPermissions";

        static String KEY_REQUEST_CODE = "keyRequestCode";
        static String KEY_MSG = "keyMsg";
        static String KEY_FINISH = "keyFinish";

        /**
         * Packs the inputs into the arguments bundle, which the fragment manager restores after
         * recreation, so the dialog rebuilds with the same permissions, code and message.
         */
        public static PermissionRationaleDialog newInstance(
                String[] perms, int requestCode, String msg, boolean finishOnCancel) {

            Bundle bundle = new Bundle();
            bundle.putStringArray(KEY_PERMISSIONS, perms);
            bundle.putInt(KEY_REQUEST_CODE, requestCode);
            bundle.putString(KEY_MSG, msg);
            bundle.putBoolean(KEY_FINISH, finishOnCancel);

            PermissionRationaleDialog dialog =  new PermissionRationaleDialog();
            dialog.setArguments(bundle);

            return dialog;
        }



        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Read into locals here so the OK listener can use them when it is clicked.
            String[] permissions = getArguments().getStringArray(KEY_PERMISSIONS);
            int requestCode = getArguments().getInt(KEY_REQUEST_CODE);

            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MSG))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The request goes through the fragment that shows this dialog, so the
                            // result reaches that fragment's onRequestPermissionsResult.
                            getParentFragment().requestPermissions(permissions, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the activity only when the dialog was created with
                            // finishOnCancel true; otherwise it just dismisses.
                            if(getArguments().getBoolean(KEY_FINISH)) {
                                getActivity().finish();
                            }

                        }
                    })
                    .create();
        }

    }


    /**
     * A simple dialog fragment which can display an error message to the user.
     */
    public static class ErrorDialog extends DialogFragment {
        public static String TAG = "ErrorDialog";
        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Captured once when the dialog is built; OK always finishes this activity, whatever
            // the message says.
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    })
                    .create();
        }
    }
}
