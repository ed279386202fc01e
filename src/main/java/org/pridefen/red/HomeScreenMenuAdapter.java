/*
 * Feeds a list view from HomeScreenModel items and draws each row either as section header text or
 * as an icon with menu text. Rows are inflated once and then reused. getView sets the visibility
 * of both parts on every call, so a reused row never keeps the look of its last item.
 */
package org.pridefen.red;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HomeScreenMenuAdapter extends BaseAdapter {
	ArrayList<HomeScreenModel> menuList;
	Context mContext;

	public HomeScreenMenuAdapter(ArrayList<HomeScreenModel> menuList, Context mContext) {
		super();
		this.menuList = menuList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data is read from menuList only inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater mInflater;

		// A null view means there is no row to recycle, so one is inflated; otherwise the passed
		// row is refilled.
		if (view == null) {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.home_screen_list_row, null);
		}

		TextView tvHeader = (TextView) view.findViewById(R.id.tvMenuHeader);
		LinearLayout relContent = (LinearLayout) view.findViewById(R.id.relContent);
		ImageView ivIcon = (ImageView) relContent.findViewById(R.id.ivIcon);
		TextView tvMenuText = (TextView) relContent.findViewById(R.id.tvMenuText);

		HomeScreenModel model = menuList.get(position);

		boolean isHeader = model.getisHeader();
		String contentText = model.getContentText();

		if (isHeader) {
			tvHeader.setVisibility(View.VISIBLE);
			relContent.setVisibility(View.GONE);
			tvHeader.setText(contentText);
		} else {
			tvHeader.setVisibility(View.GONE);
			relContent.setVisibility(View.VISIBLE);

			ivIcon.setImageResource(model.getIconID());
			tvMenuText.setText(contentText);
			relContent.setBackgroundResource(R.drawable.bg_homescreen_content);
		}

		return view;
	}
}
