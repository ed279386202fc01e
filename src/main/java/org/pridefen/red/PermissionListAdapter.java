/*
 * Binds each permission in the given list to a row showing an icon, a name, a description, a
 * status label and a switch. A denied row shows the switch, while a granted row hides it and shows
 * the label instead. Turning a switch on records the row's position in
 * ClsDeclaration.Permission_Pos_Adapter and asks the system for that one permission. The answer
 * goes to the hosting Activity's onRequestPermissionsResult, which updates the shared list and
 * calls notifyDataSetChanged.
 */
package org.pridefen.red;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionListAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because the switch listener casts it for
     * ActivityCompat.requestPermissions.
     */
    public Context mContext;
    /**
     * The same list object the caller passed, so setter calls on its items show once
     * notifyDataSetChanged runs.
     */
    public ArrayList<Model_permission> marrListPermission;

    public PermissionListAdapter(Context context,ArrayList<Model_permission> arrPermission){
        mContext = context;
        marrListPermission= arrPermission;
    }

    @Override
    public int getCount() {
        return marrListPermission.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolderPermissionList holder = null;

        // Views are inflated and looked up only for new rows; recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_permissionlist, null);

            holder = new ViewHolderPermissionList();

            holder.imgPermissionLogo = (ImageView) convertView.findViewById(R.id.imgPermissionIcon);
            holder.txtPermissionName = (TextView) convertView.findViewById(R.id.txtPermissionName);
            holder.txtPermissionDesc = (TextView) convertView.findViewById(R.id.txtPermissionDesc);
            holder.txtPermissionStatus = (TextView) convertView.findViewById(R.id.txtPermissionStatus);

            holder.toggleButton = (Switch) convertView.findViewById(R.id.togglePermission);

            convertView.setTag(holder);
        } else
            holder = (ViewHolderPermissionList) convertView.getTag();

        Model_permission permission = marrListPermission.get(position);

        holder.imgPermissionLogo.setImageResource(permission.getmPermissionIconId());
        holder.txtPermissionName.setText(permission.getmPermissionName());
        holder.txtPermissionDesc.setText(permission.getmPermissionDesc());

        // Clearing the listener first stops setChecked on a recycled switch from firing the
        // previous row's listener and sending a stray permission request.
        holder.toggleButton.setOnCheckedChangeListener(null);
        if (permission.ismIsPermissonGranted() == PackageManager.PERMISSION_DENIED) {
            holder.toggleButton.setChecked(false);
            // INVISIBLE rather than GONE keeps the row's layout the same in both states.
            holder.txtPermissionStatus.setVisibility(View.INVISIBLE);
            holder.toggleButton.setVisibility(View.VISIBLE);
        }
        else{
            holder.toggleButton.setChecked(true);
            holder.txtPermissionStatus.setVisibility(View.VISIBLE);
            holder.toggleButton.setVisibility(View.INVISIBLE);
        }

        // String resource ids serve as unique tag keys, carrying this row's permission name and
        // position into the listener.
        holder.toggleButton.setTag(R.string.permissionAndroid, permission.getmPermissionAndroidName());
        // The position comes from the model, not from getView's position, and is read back with
        // toString and parseInt, so it must be an integer.
        holder.toggleButton.setTag(R.string.permissionAndroidPosition, permission.getmAdpPosition());

        holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch on acts; a denied row is the only one showing its
                // switch.
                if (isChecked) {
                    String strPermission = buttonView.getTag(R.string.permissionAndroid).toString();
                    ClsDeclaration.Permission_Pos_Adapter = Integer.parseInt(buttonView.getTag(R.string.permissionAndroidPosition).toString());

                    // Request code 0; the result reaches the Activity's
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions((Activity) mContext,
                            new String[]{strPermission},
                            0);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row skips findViewById.
     */
    static class ViewHolderPermissionList {
        ImageView imgPermissionLogo;
        TextView txtPermissionName;
        TextView txtPermissionDesc;
        TextView txtPermissionStatus;

        Switch toggleButton;
    }
}
