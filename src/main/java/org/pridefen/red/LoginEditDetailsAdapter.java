/*
 * RecyclerView adapter that inflates layout_logineditlist for each card and fills it from the
 * Model_loginEdit at that position. On bind, status strings choose the interview and sync icons,
 * three text fields are set, and the allow-editing flag chooses the edit or lock image on the
 * background view. The list is held by reference in a public field, so callers that change it must
 * notify the adapter.
 */
package org.pridefen.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class LoginEditDetailsAdapter extends RecyclerView.Adapter<LoginEditDetailsAdapter.ViewHolderLogiEditList> {

    /*
    This class binds the login edit records to the list cards
    */

    // Context is set to call the resources
    Context mContext;
    public ArrayList<Model_loginEdit> marrListRecords;

    public class ViewHolderLogiEditList extends RecyclerView.ViewHolder
    {
        /*
        This ViewHolderLogiEditList will poplate the field with data
        */
        // All objects incl, images & title will be here
        ImageView imgSyncStatus, imgInterviewStatus;
        TextView txtCAPIID, txtRespName, txtInterviewDate;
        View viewForeground;
        ImageView viewBackground;

        public ViewHolderLogiEditList(@NonNull View itemView) {
            super(itemView);
            // login edit binding on card
            imgInterviewStatus = (ImageView) itemView.findViewById(R.id.ivIntStatus);
            imgSyncStatus = (ImageView) itemView.findViewById(R.id.ivCloudStatus);
            txtCAPIID = (TextView) itemView.findViewById(R.id.tvcapiid);
            txtRespName = (TextView) itemView.findViewById(R.id.tvrespname);
            txtInterviewDate = (TextView) itemView.findViewById(R.id.tvIntdate);

            // The foreground card sits over the background edit image; onBindViewHolder brings the
            // card to the front so it covers the image until the card is moved aside.
            viewForeground = itemView.findViewById(R.id.card_view);
            viewBackground = (ImageView) itemView.findViewById(R.id.btnEdit);

        }
    }

    public LoginEditDetailsAdapter(Context context, ArrayList<Model_loginEdit> aList) {
        this.mContext = context;
        this.marrListRecords = aList;
    }

    @NonNull
    @Override
    public LoginEditDetailsAdapter.ViewHolderLogiEditList onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logineditlist, parent, false);
        return new ViewHolderLogiEditList(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LoginEditDetailsAdapter.ViewHolderLogiEditList holder, int position) {
        final Model_loginEdit model_loginEdit = marrListRecords.get(position);
        // Only the exact string "1" means complete or synced; any other value, including "", shows
        // the other icon. These statuses must not be null, since equals is called on them.
        if (model_loginEdit.getmInterviewStatus().equals("1")) {
            holder.imgInterviewStatus.setImageResource(R.drawable.intstatus_complete);
        } else {
            holder.imgInterviewStatus.setImageResource(R.drawable.intstatus_incomplete);
        }

        if (model_loginEdit.getmSyncStatus().equals("1")) {
            holder.imgSyncStatus.setImageResource(R.drawable.syncstatus_synched);
        } else {
            holder.imgSyncStatus.setImageResource(R.drawable.syncstatus_notsynched);
        }

        holder.txtCAPIID.setText(model_loginEdit.getmCapiId());
        holder.txtRespName.setText(model_loginEdit.getmRespName());
        holder.txtInterviewDate.setText(model_loginEdit.getmIntDate());
        // Keeps the card drawn above the edit or lock image on every rebind.
        holder.viewForeground.bringToFront();

        if (model_loginEdit.ismAllowEditing()) {
            holder.viewBackground.setImageResource(R.drawable.edit_rec);
        } else {
            holder.viewBackground.setImageResource(R.drawable.editlock);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so it reflects changes made through marrListRecords.
        return marrListRecords.size();
    }
}
