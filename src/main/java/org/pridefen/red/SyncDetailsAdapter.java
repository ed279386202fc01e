/*
 * Turns each SynchFileDetails of the caller's list into one row view, setting every text, the
 * progress bar and the checkbox on each getView call. It holds that list itself rather than a
 * copy, so count and items follow the list as it changes. A checkbox click writes its state
 * straight back into the item.
 */
package org.pridefen.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

// rows of the data files to synch; works on the very list SynchActivity fills and empties
public class SyncDetailsAdapter extends BaseAdapter {
	List<SynchFileDetails> mSynchFileDetails;
	Context mContext;

	public SyncDetailsAdapter(List<SynchFileDetails> mSynchFileDetails, Context mContext) {
		super();
		this.mSynchFileDetails = mSynchFileDetails;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mSynchFileDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return mSynchFileDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.row_synch_file, parent, false);
		}
		final SynchFileDetails mFile = mSynchFileDetails.get(position);

		((TextView) view.findViewById(R.id.tvSynchFileName)).setText(mFile.getFileName());
		((TextView) view.findViewById(R.id.tvSynchFileSize)).setText(mFile.getFileSize() + " KB");
		((TextView) view.findViewById(R.id.tvSynchCounts)).setText("Successful: " + mFile.getsSuccessCount()
				+ "   Unsuccessful: " + mFile.getsUnsuccessCount());
		((TextView) view.findViewById(R.id.tvSynchFileStatus)).setText(mFile.getFileStatus());
		((TextView) view.findViewById(R.id.tvSynchRespID)).setText(mFile.getsRespID());

		ProgressBar pgb = (ProgressBar) view.findViewById(R.id.pgbSynchFile);
		// The max goes first because setProgress clamps to the current max: a recycled bar still
		// at max 50 would show progress 80 as 50.
		pgb.setMax(mFile.getMaxProgress());
		pgb.setProgress(mFile.getProgress());

		CheckBox chkFile = (CheckBox) view.findViewById(R.id.chkSynchFile);
		// setChecked fires no click listener, so restoring the stored state never writes back. The
		// new listener replaces the one the recycled view held for another item.
		chkFile.setChecked(mFile.getIsFileSelected());
		chkFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFile.setIsFileSelected(((CheckBox) v).isChecked());
			}
		});
		return view;
	}
}
