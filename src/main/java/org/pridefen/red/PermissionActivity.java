/*
 * Shows the app's required permissions in a list and lets the user grant them one by one before
 * moving on. The rows come from the shared static list ClsDeclaration.arrlstPermission, shown
 * through PermissionListAdapter. Turning a row's switch on stores that row's position in
 * ClsDeclaration.Permission_Pos_Adapter and requests that single permission. The system's answer
 * arrives in onRequestPermissionsResult, which updates that row. A first denial is remembered in
 * the "permissionStatus" preferences, and a later denial offers the app's settings page, after
 * which onActivityResult re-reads every status. The OK button moves to SplashNew2020 only when
 * every listed permission is granted.
 */
package org.pridefen.red;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Request code for the app-details settings screen; onActivityResult refreshes the statuses
     * whatever code comes back.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private boolean sentToSettings = false;
    /**
     * Assigned in onRequestPermissionsResult; it holds a boolean per permission name, set true
     * after that permission is first denied.
     */
    private SharedPreferences permissionStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        ListView lstPermission = (ListView)findViewById(R.id.lstPermission);

        // Kept in a static field so the permission callbacks below can call notifyDataSetChanged
        // on the same adapter that wraps the shared list.
        ClsDeclaration.adpPermission = new PermissionListAdapter(PermissionActivity.this, ClsDeclaration.arrlstPermission);
        lstPermission.setAdapter(ClsDeclaration.adpPermission);

        Button btnOK = (Button)findViewById(R.id.btnOK);

        btnOK.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Statuses are re-read from the system here, so changes made outside this screen
                // count; an empty list leaves the flag true and goes straight on.
                boolean isAllPermissionGranted = true;
                for (int i = 0; i < ClsDeclaration.arrlstPermission.size(); i++) {
                    Model_permission permission = ClsDeclaration.arrlstPermission.get(i);
                    // Returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), stored as-is; the
                    // adapter shows a row as granted for any value other than DENIED.
                    int perm_status = checkCallingOrSelfPermission(permission.getmPermissionAndroidName());

                    permission.setmIsPermissonGranted(perm_status);

                    if(perm_status != PackageManager.PERMISSION_GRANTED)
                        isAllPermissionGranted = false;
                }
                ClsDeclaration.adpPermission.notifyDataSetChanged();

                if (isAllPermissionGranted) {
                    Intent intntSplash = new Intent(PermissionActivity.this, SplashNew2020.class);
                    startActivity(intntSplash);
                    // Finishing removes this screen, so Back from the splash screen does not
                    // return here.
                    finish();
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(PermissionActivity.this);
                    builder.setTitle("Need Permission");
                    builder.setMessage("Kindly turn on all permission to proceed");
                    // A null listener just dismisses the dialog, leaving the user here to turn on
                    // the remaining switches.
                    builder.setPositiveButton("OK",null);
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionActivity.this);

        permissionStatus = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);

        // Only the first entry is read, because the adapter requests one permission per call. This
        // branch runs when the permission was denied once before and is denied again.
        if (grantResults.length > 0 && permissionStatus.getBoolean(permissions[0], false) & grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            //Previously Permission Request was cancelled with 'Dont Ask Again',
            //Redirect to Settings after showing Information about why you need the permission
            builder.setTitle("Need Permission");
            builder.setMessage("This app needs " + permissions[0]);
            builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    sentToSettings = true;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // The user returns through onActivityResult, which re-reads every status.
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), "Go to Permissions to turn on", Toast.LENGTH_LONG).show();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Cancel marks the row as denied, so its switch shows as off again.
                    ClsDeclaration.arrlstPermission.get(ClsDeclaration.Permission_Pos_Adapter).setmIsPermissonGranted(PackageManager.PERMISSION_DENIED);
                    ClsDeclaration.adpPermission.notifyDataSetChanged();
                }
            });
            builder.show();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            ClsDeclaration.arrlstPermission.get(ClsDeclaration.Permission_Pos_Adapter).setmIsPermissonGranted(PackageManager.PERMISSION_GRANTED);

        } else if (grantResults.length > 0) {
            //Remember that this permission was denied once
                ClsDeclaration.arrlstPermission.get(ClsDeclaration.Permission_Pos_Adapter).setmIsPermissonGranted(PackageManager.PERMISSION_DENIED);

            // Remembers the first denial so the next denial of this permission opens the settings
            // dialog; commit writes synchronously.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(permissions[0], true);
            editor.commit();
        }
        ClsDeclaration.adpPermission.notifyDataSetChanged();

        // This loop overwrites the values set by the branches above with the live system status;
        // only the dialog's Cancel listener, which runs later, changes a row after it.
        for (int i = 0; i < ClsDeclaration.arrlstPermission.size(); i++) {
            Model_permission permission = ClsDeclaration.arrlstPermission.get(i);
            int perm_status = checkCallingOrSelfPermission(permission.getmPermissionAndroidName());

            permission.setmIsPermissonGranted(perm_status);
        }
        ClsDeclaration.adpPermission.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //After Coming back from permission page.
        for (int i = 0; i < ClsDeclaration.arrlstPermission.size(); i++) {
            // Permissions may have been changed on the settings page, so every row is checked
            // again.
            Model_permission permission = ClsDeclaration.arrlstPermission.get(i);
            int perm_status = checkCallingOrSelfPermission(permission.getmPermissionAndroidName());

            permission.setmIsPermissonGranted(perm_status);
        }
        ClsDeclaration.adpPermission.notifyDataSetChanged();
    }
}
