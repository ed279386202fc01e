/*
 * List adapter that builds one selectable control cell per row map in datacollection. getView
 * reuses cached child views, then sets rank, tick, background and long-press handling from the
 * row's flags. It hands layout to one of two helpers chosen by the row's ControlStyle. The helpers
 * size text labels, and in one case an asset image, from the row's dimensions and pick fonts and
 * text. The parent view's tag selects the entry in lstParentData whose Translate flag decides
 * which text a single label shows. Every value is a string, so numeric keys are parsed on each
 * bind and a missing key or non-number fails the bind.
 */
package org.pridefen.red;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class BinderDataPriority extends BaseAdapter{

	private Context mContext;
	/**
	 * One map per row, with keys such as Rank, code, mChecked, mEnabled and ControlStyle. The same
	 * list object the caller passed in, so the caller's later edits show on the next bind.
	 */
	List<HashMap<String, String>> datacollection;
	/**
	 * One map per group, indexed by the parent's tag minus one. getView writes NoSelection back
	 * into it.
	 */
	List<HashMap<String, String>> lstParentData;
	/**
	 * Position of the most recently bound checked row.
	 */
	int preViewId=-1;
	public BinderDataPriority(Context mContext,List<HashMap<String, String>> datacollection, List<HashMap<String, String>> lstParentData) {
		this.mContext = mContext;
		this.datacollection = datacollection;
		this.lstParentData = lstParentData;
	}
	@Override
	public int getCount() {
		return datacollection.size();
	}
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolderImgCtrl {
		TextView txtStandard;
		TextView txtRegional;
		TextView txtRank;
		TextView txtOthers;
		ImageView imgCheck;
		ImageView imgCtrlImg;
	}
	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderImgCtrl holder;
		
		// the parent's tag holds the 1-based index into lstParentData
		int parentPos = (Integer) parent.getTag() -1;
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			
			// Inflated with no root, so the control_row root's layout parameters come from the
			// list rather than from the XML parent.
			convertView = mInflater.inflate(R.layout.control_row, null);
			
			holder = new ViewHolderImgCtrl();
			holder.txtStandard = (TextView) convertView.findViewById(R.id.tvimgStandard);
			holder.txtRegional = (TextView) convertView.findViewById(R.id.tvimgRegional);
			holder.txtRank = (TextView) convertView.findViewById(R.id.txtRank);
			holder.txtOthers = (TextView)convertView.findViewById(R.id.tvimgOthers);
			holder.imgCheck = (ImageView)convertView.findViewById(R.id.imgTick);
			holder.imgCtrlImg= (ImageView)convertView.findViewById(R.id.imgBrand);
			
			convertView.setTag(holder);

		} else {	
			
			holder = (ViewHolderImgCtrl) convertView.getTag();
		}
		// Cleared on every bind because a recycled row may still hold text from an earlier item.
		holder.txtOthers.setText("");
		String strRank = datacollection.get(position).get("Rank");
		// A rank of "0" hides the label. INVISIBLE keeps its space, so cells stay aligned.
		if(strRank.equals("0")){
			holder.txtRank.setVisibility(View.INVISIBLE);
		}
		else{
			holder.txtRank.setVisibility(View.VISIBLE);
			holder.txtRank.setText(strRank);
		}
		
		String code = datacollection.get(position).get("code");
		// The row's code rides on the tick image's tag, where code holding the view can read it.
		holder.imgCheck.setTag(code);
		
		// A row counts as checked only when mChecked is exactly "1". A null value throws here.
		if((datacollection.get(position).get("mChecked")).equals("1")){
			this.preViewId = position;
			int currPos = (Integer) parent.getTag();
			convertView.setBackgroundResource(R.drawable.selectionimagectrlback);
			holder.imgCheck.setImageResource(R.drawable.checkmark);
			
			// Reads the group's NoSelection count and stores it back unchanged in both branches.
			int noSelected = Integer.parseInt(lstParentData.get(parentPos).get("NoSelection"));
			if(parentPos==2){
				int total = noSelected;
				lstParentData.get(parentPos).put("NoSelection", ""+(total));
			}
			else{
				int total = noSelected;
				lstParentData.get(parentPos).put("NoSelection", ""+(total));
			}
			// Checked rows have TerminateFlag forced to "off" in the row's own map.
			datacollection.get(position).put("TerminateFlag", "off");
			
		}
		else{
			convertView.setBackgroundResource(R.drawable.unselectionimagectrlback);
			holder.imgCheck.setImageResource(0);
		}
		
		
		// Runs after the checked and unchecked backgrounds are set, so the disabled background
		// wins even on a checked row.
		if((datacollection.get(position).get("mEnabled")).equals("0"))
		{
			convertView.setBackgroundResource(R.drawable.disableimagectrlback);
		}
		
		// A new listener is attached on every bind. Returning false leaves the long press
		// unconsumed, so other long-click handling still runs after ClsImgControl.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ClsImgControl iCtrl = new ClsImgControl();
				iCtrl.onItemLongPress(v.getContext(), v);
							
				return false;
			}

			
		});
		
		// Only the general-component styles and the image-with-component style get laid out here.
		// Style 1, the plain image styles and unknown values leave the labels and image as they
		// were.
		switch(Integer.parseInt(datacollection.get(position).get("ControlStyle"))){
			case 1:
				break;
			case ClsImgCtrlProp.CS_GenComp:
				createGeneralComponent(holder, position, parentPos);
				break;
			case ClsImgCtrlProp.CS_GenComp_Add:
				createGeneralComponent(holder, position, parentPos);				
				break;
			case ClsImgCtrlProp.CS_Image:
				break;
			case ClsImgCtrlProp.CS_Image_Add:
				break;
			case ClsImgCtrlProp.CS_Image_GenComp:
				createImageWithGeneralComponent(holder, position, parentPos);
				break;
			default:
				break;
		}
		return convertView;
	}
	/**
	 * Text-only cell. When the row is regional, two stacked labels share the cell height. For
	 * example, ViewHeight 120 gives each label 60.
	 */
	private void createGeneralComponent(ViewHolderImgCtrl holder, int position,int parentPos) {

		int imgWidth = Integer.parseInt(datacollection.get(position).get("ViewWidth"));
		int imgHeight = Integer.parseInt(datacollection.get(position).get("ViewHeight"));
		String stdOpt = datacollection.get(position).get("opt");
		String regOpt = datacollection.get(position).get("optLang");
		String strRegional = datacollection.get(position).get("IsRegional");
		if(strRegional.equals("1")){
			holder.txtRegional.setVisibility(View.VISIBLE);
			imgHeight = imgHeight/2;
		}
		else{
			holder.txtRegional.setVisibility(View.INVISIBLE);
		}
		holder.txtRegional.setWidth(imgWidth);
		holder.txtRegional.setHeight(imgHeight);
		holder.txtStandard.setWidth(imgWidth);
		holder.txtStandard.setHeight(imgHeight);
		
		
		// A regional row shows both texts, each with its own size and font. Otherwise the group's
		// Translate flag picks which text, size and font the single standard label uses.
		if(strRegional.equals("1")){
			holder.txtStandard.setText(stdOpt);
			holder.txtRegional.setText(regOpt);
			holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(position).get("stdFntSize")));
			holder.txtRegional.setTextSize(Integer.parseInt(datacollection.get(position).get("RegFntSize")));
			// Fonts come from assets as Fonts/<name>.TTF, built from the row's stdFnt and RegFnt
			// values.
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Fonts/"+datacollection.get(position).get("stdFnt")+".TTF");
			holder.txtStandard.setTypeface(font);
			font = Typeface.createFromAsset(mContext.getAssets(), "Fonts/"+datacollection.get(position).get("RegFnt")+".TTF");
			holder.txtRegional.setTypeface(font);
		}
		else{
			if((lstParentData.get(parentPos).get("Translate")).equals("1")){
				holder.txtStandard.setText(regOpt);
				holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(position).get("RegFntSize")));
				Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Fonts/"+datacollection.get(position).get("RegFnt")+".TTF");
				holder.txtStandard.setTypeface(font);
			}
			else{
				holder.txtStandard.setText(stdOpt);
				holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(position).get("stdFntSize")));
				Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Fonts/"+datacollection.get(position).get("stdFnt")+".TTF");
				holder.txtStandard.setTypeface(font);
			}
		}
	}
	
	/**
	 * Image cell with a caption. LblPercent splits ViewHeight between the label area and the
	 * image. For example, height 200 and LblPercent 30 give a 140 image and a 60 label, and a
	 * regional row halves the label share to 30 per label.
	 */
	private void createImageWithGeneralComponent(ViewHolderImgCtrl holder, int position,int parentPos) {

		int imgWidth = Integer.parseInt(datacollection.get(position).get("ViewWidth"));
		int imgHeight = Integer.parseInt(datacollection.get(position).get("ViewHeight"));
		
		String stdOpt = datacollection.get(position).get("opt");
		String regOpt = datacollection.get(position).get("optLang");
		String strRegional = datacollection.get(position).get("IsRegional");
		
		int lblPercent = Integer.parseInt(datacollection.get(position).get("LblPercent"));
		float imgPercent = 100 - lblPercent;
		float imgViewHeight = (imgPercent/100)*imgHeight;
		// The 100.0F keeps the division in floating point. An int lblPercent / 100 would be 0 for
		// any value under 100.
		float txtViewHeight= (lblPercent/100.0F)* imgHeight;
		if(strRegional.equals("1")){
			holder.txtRegional.setVisibility(View.VISIBLE);
			txtViewHeight = txtViewHeight/2;
		}
		else{
			// GONE here, unlike the INVISIBLE in the text-only helper, so the hidden regional
			// label takes no space.
			holder.txtRegional.setVisibility(View.GONE);
		}
		
		
		
		if(strRegional.equals("1")){
			holder.txtRegional.setWidth(imgWidth);
			holder.txtRegional.setHeight((int)txtViewHeight);			
		}
		holder.txtStandard.setWidth(imgWidth);
		holder.txtStandard.setHeight((int)txtViewHeight);
		
		holder.imgCtrlImg.setVisibility(View.VISIBLE);
		// The cast requires the image to sit directly inside a RelativeLayout in control_row. The
		// params object is changed in place.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imgCtrlImg.getLayoutParams();
		params.width = imgWidth;
		params.height = (int) imgViewHeight;
		
		
		InputStream ims;
		String strImgName = datacollection.get(position).get("ImageName");
		// Asset path is the ClsDeclaration.ImageCapiPath prefix followed by the row's ImageName.
		String imgPath = ClsDeclaration.ImageCapiPath +strImgName;
		try {
			ims = mContext.getAssets().open(imgPath);
			Drawable d = Drawable.createFromStream(ims, null);
			ims.close();
			holder.imgCtrlImg.setImageDrawable(d);
			
			holder.imgCtrlImg.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		catch (Exception e) {			
			// Any failure opening or decoding the asset only shows a toast. The image view keeps
			// whatever drawable it already had, and text setup below still runs.
			Toast.makeText(mContext, "Error in assigning Image: "+imgPath, Toast.LENGTH_SHORT).show();
		}
	
		
		
		// Same text, size and font choice as in createGeneralComponent.
		if(strRegional.equals("1")){
			holder.txtStandard.setText(stdOpt);
			holder.txtRegional.setText(regOpt);
			holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(position).get("stdFntSize")));
			holder.txtRegional.setTextSize(Integer.parseInt(datacollection.get(position).get("RegFntSize")));
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Fonts/"+datacollection.get(position).get("stdFnt")+".TTF");
			holder.txtStandard.setTypeface(font);
			font = Typeface.createFromAsset(mContext.getAssets(), "Fonts/"+datacollection.get(position).get("RegFnt")+".TTF");
			holder.txtRegional.setTypeface(font);
		}
		else{
			if((lstParentData.get(parentPos).get("Translate")).equals("1")){
				holder.txtStandard.setText(regOpt);
				holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(position).get("RegFntSize")));
				Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Fonts/"+datacollection.get(position).get("RegFnt")+".TTF");
				holder.txtStandard.setTypeface(font);
			}
			else{
				holder.txtStandard.setText(stdOpt);
				holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(position).get("stdFntSize")));
				Typeface font = Typeface.createFromAsset(mContext.getAssets(), "Fonts/"+datacollection.get(position).get("stdFnt")+".TTF");
				holder.txtStandard.setTypeface(font);
			}
		}
	}
	
}
