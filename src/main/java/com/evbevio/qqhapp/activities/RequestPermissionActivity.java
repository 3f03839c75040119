/*
 * Collects a list of permissions and an explanation message from its launching intent, then
 * settles a single OK or CANCELED result for the caller. The check for whether to ask at all looks
 * at three fixed permissions (both external-storage permissions and phone state), while the system
 * request uses the caller's list. Granted results finish at once with RESULT_OK. Otherwise the
 * system prompt's answer arrives in onRequestPermissionsResult, which finishes with OK only if
 * every entry was granted. The nested dialog fragment shows a message and either asks again for
 * phone state under the same request code or finishes with RESULT_CANCELED.
 */
package com.evbevio.qqhapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

public class RequestPermissionActivity extends FragmentActivity{

    private static final String REQUEST_PERMISSIONS_LIST = "requestpermission";
    private static final String EXPLAIN_OPEN_PERMISSION = "explain";

    private static final int MY_REQUEST_CODE = 1;

    private String[] mRequestPermissionList;
    private String mExplainOpenPermissionMsg;

    /**
     * Static builder for the launch intent; it overloads the inherited no-argument getIntent().
     * The outcome is reported only through setResult, so a caller sees it only when starting this
     * activity for a result.
     */
    public static Intent getIntent(Activity ctx, String[] requestpermissionList, String explainOpenpermissionMsg) {
        Intent intent = new Intent(ctx, RequestPermissionActivity.class);
        intent.putExtra(REQUEST_PERMISSIONS_LIST, requestpermissionList);
        intent.putExtra(EXPLAIN_OPEN_PERMISSION, explainOpenpermissionMsg);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the inherited instance getIntent(), returning the intent built by the static
        // factory when the caller used it.
        Intent dataIntent = getIntent();
        mRequestPermissionList = dataIntent.getStringArrayExtra(REQUEST_PERMISSIONS_LIST);
        mExplainOpenPermissionMsg = dataIntent.getStringExtra(EXPLAIN_OPEN_PERMISSION);
        requestPermission();
    }

    private void requestPermission() {
        // All three fixed permissions must be granted to skip the prompt. For example, with
        // storage granted but phone state denied, the request below goes out with the caller's
        // list, which may differ from these three.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                &&ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                &&ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED){
            setResult(RESULT_OK);
            finish();
        } else {
            // The answer comes back asynchronously to onRequestPermissionsResult tagged with
            // MY_REQUEST_CODE; the activity stays open until then.
            ActivityCompat.requestPermissions(this, mRequestPermissionList, MY_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this request code finishes the activity. The outcome is OK only when every
        // permission in the list was granted.
        if(requestCode == MY_REQUEST_CODE) {
            // an interrupted request delivers empty result arrays
            boolean isAllGranted = grantResults.length > 0;
            // The loop does not stop early, but any single denial clears the flag. Results
            // {GRANTED, DENIED} end as false, giving RESULT_CANCELED.
            for (int each : grantResults) {
                if (each != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if(isAllGranted) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        // Every MY_REQUEST_CODE result has already called finish in one of the two branches above;
        // the super call still runs for all codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Platform DialogFragment that shows an explanation text and lets the user either retry the
     * phone-state request or give up.
     */
    public static class ExplainFragment extends DialogFragment {
        private static final String EXPLAIN_MSG = "explainmsg";

        /**
         * The message travels in the arguments bundle rather than a field, so the framework
         * restores it if the fragment is recreated.
         */
        public static ExplainFragment getInstance(String explainMsg) {
            ExplainFragment instance = new ExplainFragment();
            Bundle bundle = new Bundle();
            bundle.putString(EXPLAIN_MSG, explainMsg);
            instance.setArguments(bundle);
            return instance;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(EXPLAIN_MSG))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks only for READ_PHONE_STATE and reuses MY_REQUEST_CODE, so when
                            // the host is RequestPermissionActivity the answer goes through its
                            // all-granted check and finish logic.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, MY_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining ends the host activity with RESULT_CANCELED without asking
                            // the system again.
                            getActivity().setResult(RESULT_CANCELED);
                            getActivity().finish();
                        }
                    })
                    .create();
            // Touching outside and the cancel gesture are both disabled, so the dialog closes only
            // through one of its two buttons.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The first back-key event is consumed, so back never dismisses the dialog;
                    // repeated events fall through, but setCancelable(false) already keeps it
                    // open.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            return alertDialog;
        }
    }
}
