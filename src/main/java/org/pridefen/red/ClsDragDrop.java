/*
 * Builds a drag-and-drop rating screen from the static questionnaire table ClsDeclaration.arrQre.
 * Brand tiles go in a row at the top, with one drop box and a coloured label per scale row below
 * them. CreateDragDropLayout must run first: it resets the static state, records the statement
 * range, lays out the tiles, builds the boxes and then replays saved answers through onSetData.
 * Touching an enabled tile starts a drag that DropBoxListener passes to onActionDropped, which
 * greys the tile and puts an image copy in the box. Dragging that copy back onto its tile undoes
 * the drop. The static hsDragBrList holds brand codes, field names, flags and chosen scale codes,
 * and the two static getters read it out.
 */
package org.pridefen.red;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class ClsDragDrop {

	RelativeLayout relDragParent;
	RelativeLayout mRelDragPanel;
	ImageButton btnDragPrev;
	ImageButton btnDragNext;
	public static int mDragBrandCounter = -1;
	/**
	 * Set by CreateDragDropLayout and used for asset loading and new views in onActionDropped, so
	 * drops only work after a layout has been built.
	 */
	public static Context mContext1;
	/**
	 * Start (inclusive) and end (exclusive) of the statement rows in arrQre; static so
	 * getBrandToBeShown reads them after CreateDragDropLayout sets them.
	 */
	public static int mDragStmtStIndex = -1;
	public static int mDragStmtEndIndex = -1;
	/**
	 * Column count of the tile grid, set to the number of statements; ReArrangeViewsonDrop also
	 * divides by it.
	 */
	int colDrop = 2;
	/**
	 * Key scheme: "BR"+code gives the field, "Q"+field gives the code, "Active"+field is "1" when
	 * the tile is drawn, "E"+code is "1" while the tile can be dragged, and a bare field name
	 * gives the chosen scale code or "".
	 */
	public static HashMap<String, String> hsDragBrList = new HashMap<String, String>();
	/**
	 * arrQre row indexes of the drawn tiles in display order, walked by onSetData.
	 */
	ArrayList<Integer> mDragBrList = new ArrayList<Integer>();
	/**
	 * Drop box size in pixels; getLayoutParam splits these values among the brands inside a box.
	 */
	public int DropWd = 90;
	public int DropHt = 130;
	/**
	 * Fixed two columns for brands inside one drop box, used by getLayoutParam.
	 */
	int mColDrop = 2;

	@SuppressWarnings("deprecation")
	public RelativeLayout CreateDragDropLayout(Context mContext,
			int mParentViewIndex, List<HashMap<String, String>> mDragParentVals,
			String mDragParentCtrlPosition, int mDragParentCtrlAtt) {
		hsDragBrList = new HashMap<String, String>();
		mContext1 = mContext;
		mDragBrandCounter = -1;
		int mDragStmtStIndex = Integer.parseInt(mDragParentVals
				.get(mParentViewIndex - 1).get("QREStart"));

		int mDragStmtEndIndex = Integer.parseInt(mDragParentVals.get(
				mParentViewIndex - 1).get("QREEnd"));

		// The statics must be set before getBrandToBeShown, which reads
		// ClsDeclaration.mDragStmtStIndex rather than the locals above.
		ClsDragDrop.mDragStmtStIndex = mDragStmtStIndex;
		ClsDragDrop.mDragStmtEndIndex = mDragStmtEndIndex;
		this.colDrop = mDragStmtEndIndex - mDragStmtStIndex;

		// The control position has the form "<x>:<height>,..."
		String mCntrlPosition = mDragParentCtrlPosition;
		// Takes the height between the first ':' and the next ','; for "10:300,40" this leaves
		// "300,40" and ht becomes "300".
		mCntrlPosition = mCntrlPosition.substring(mCntrlPosition.indexOf(":") + 1);
		String ht = mCntrlPosition.substring(0,mCntrlPosition.indexOf(","));
		
		RelativeLayout.LayoutParams dragpanellayoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, Integer.parseInt(ht));

		relDragParent = new RelativeLayout(mContext);
		relDragParent.setLayoutParams(dragpanellayoutparams);
		
		// Returns the id of the last tile drawn (tiles get ids 1..n), so every drop box is placed
		// BELOW the tile row; with no tiles it is 0.
		int mDragBrCur = getBrandToBeShown(mContext,
				mParentViewIndex, mDragParentVals);

		int mDragScStart = Integer.parseInt(mDragParentVals.get(mParentViewIndex - 1).get("QREScStart"));
		int mDragScEnd = Integer.parseInt(mDragParentVals.get(mParentViewIndex - 1).get("QREScEnd"));
		
		int dragscaleid = mDragBrCur;
		// Each scale row adds two views with consecutive ids, a box and then its label. With 4
		// tiles, box one is 5, label one 6, box two 7, and box two sits RIGHT_OF 5, the previous
		// box.
		for (int i = mDragScStart; i < mDragScEnd; i++) {
			String mDragScName = ClsDeclaration.arrQre[i][ClsDeclaration.standardLangCol];
			String mDragScNameRegional = ClsDeclaration.arrQre[i][ClsDeclaration.regcolumnnumber];
			String mDragSCcode = ClsDeclaration.arrQre[i][3];
			String mDragCtrlAtr = ClsDeclaration.arrQre[i][5];

			RelativeLayout mParentDrop = new RelativeLayout(mContext);
			// tagBrcode holds the scale code and tagBrDropSel the box capacity read by AllowDrop;
			// the plain tag is replaced below by "Sc"+code, which onSetData searches for.
			mParentDrop.setTag(mDragSCcode);
			mParentDrop.setTag(R.string.tagBrcode, mDragSCcode);
			mParentDrop.setTag(R.string.tagBrDropSel, mDragCtrlAtr);
			mParentDrop.setTag(R.string.tagDragViewType, "Scale");

			mParentDrop.setTag("Sc" + mDragSCcode);
			mParentDrop.setBackgroundResource(R.drawable.dropbox_target);
			mParentDrop.setOnDragListener(new DropBoxListener());
			dragscaleid = dragscaleid + 1;
			mParentDrop.setId(dragscaleid);
			RelativeLayout.LayoutParams boxlayoutparams = new RelativeLayout.LayoutParams(
					DropWd, DropHt);
			boxlayoutparams.setMargins(0, 5, 0, 0);
			boxlayoutparams.addRule(RelativeLayout.BELOW, mDragBrCur);
			if (i == mDragScStart)
				boxlayoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			else
				boxlayoutparams.addRule(RelativeLayout.RIGHT_OF, dragscaleid - 2);

			mParentDrop.setLayoutParams(boxlayoutparams);

			relDragParent.addView(mParentDrop);

			String mScalePath = ClsDeclaration.arrQre[i][7];
			String mScaleColor = ClsDeclaration.arrQre[i][8];
			String mScalefontColor = ClsDeclaration.arrQre[i][9];
			// Colours are stored without '#', which Color.parseColor needs.
			mScaleColor = "#" + mScaleColor;
			mScalefontColor = "#" + mScalefontColor;
			
			TextView valTxtDrag;
			RelativeLayout.LayoutParams DragImage_LayoutParam;
			valTxtDrag = new TextView(mContext);
			valTxtDrag.setTextSize(18);
			
			// A null or empty column 7 gives a 120x120 label at text size 18; any other value
			// gives a 50x50 label at size 26.
			if (mScalePath == null) {
				DragImage_LayoutParam = new RelativeLayout.LayoutParams(120,
						120);
			} else {
				if (mScalePath.equals("")) {
					DragImage_LayoutParam = new RelativeLayout.LayoutParams(120,
							120);
					
				} else {
					mScalePath = "50,50";

					String[] parts = mScalePath.split(",");
					DragImage_LayoutParam = new RelativeLayout.LayoutParams(
							Integer.parseInt(parts[0]),
							Integer.parseInt(parts[1]));
					
					valTxtDrag.setTextSize(26);
				}
			}

			valTxtDrag.setBackgroundResource(R.drawable.circleshape);
			valTxtDrag.setTextColor(Color.parseColor(mScalefontColor));

			((GradientDrawable) valTxtDrag.getBackground().mutate().getCurrent())
					.setColor(android.graphics.Color.parseColor(mScaleColor));
			
			// Each label sits below its own box. Later labels also sit right of the previous label
			// (id minus one) and align left with their box; for box 7 that is label 6.
			DragImage_LayoutParam.addRule(RelativeLayout.BELOW,dragscaleid);
			if (i == mDragScStart)
				DragImage_LayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			else
			{
				DragImage_LayoutParam.addRule(RelativeLayout.RIGHT_OF, dragscaleid - 1);
				DragImage_LayoutParam.addRule(RelativeLayout.ALIGN_LEFT,dragscaleid);
				if(mScalePath != null) {
					DragImage_LayoutParam.setMargins(15, 0, 0, 0);
				}
				
			}

			// Turns a literal backslash-n in the data into a real line break.
			mDragScNameRegional = mDragScNameRegional.replace("\\n", "\n");
			mDragScName = mDragScName.replace("\\n", "\n");

			if (ClsDeclaration.gblnTranslation)
				valTxtDrag.setText(mDragScNameRegional);
			else
				valTxtDrag.setText(mDragScName);

			dragscaleid = dragscaleid + 1;
			valTxtDrag.setGravity(Gravity.CENTER);
			valTxtDrag.setId(dragscaleid);
			valTxtDrag
					.setLayoutParams(DragImage_LayoutParam);
			relDragParent.addView(valTxtDrag);

		}

		// Must follow the loop, because onSetData finds boxes by their "Sc" tags.
		onSetData();
		
		return relDragParent;

	}
	
	private int getBrandToBeShown(Context mContext,
			int mParentViewIndex, List<HashMap<String, String>> mDragParentVals) {
		List<HashMap<String, String>> mDragParentView = ClsDeclaration.ParentViewCollection;
		HashMap<String, String> mTempParentView = mDragParentView
				.get(mParentViewIndex - 1);

		// An mRDO of "0" keeps natural order; otherwise hsDisplay "st"+n gives an offset from the
		// statement start, so st1 = 2 with start 10 picks row 12.
		String mDispOrder = mTempParentView.get("mRDO");
		int stindex;
		// Position in the display order, counted from 1
		int mDispIndex = 1;

		int rows = 0;
		int columns = 0;
		int mCurId = 0;
		int Row = -1;

		ArrayList<String> arrMaskRest = new ArrayList<String>();
		String mRMask = mDragParentVals.get(mParentViewIndex - 1).get("mRMask");

		String mCodeWidth = mDragParentVals.get(mParentViewIndex - 1).get(
				"CodeWidthSy");

		HashMap<String, String> hshMask = new HashMap<String, String>();
		if (mRMask.equals("1")) {
			hshMask = new ClsMask().onMask(mCodeWidth, mDragStmtStIndex,
					mDragStmtEndIndex, 30);
		}
		if (mRMask.equals("1")) {
			hshMask = new ClsMask().onMask(mCodeWidth, mDragStmtStIndex,
					mDragStmtEndIndex, 30);
		}
		for (int i = mDragStmtStIndex; i < mDragStmtEndIndex; i++) {

			if (!mDispOrder.equals("0")) {
				stindex = ClsDisplayOrder.hsDisplay.get("st" + mDispIndex);
				stindex = stindex + mDragStmtStIndex;
			} else
				stindex = i;
			mDispIndex++;

			String mCurBrand = ClsDeclaration.arrQre[stindex][3];
			String mDragBrandFld = ClsDeclaration.arrQre[stindex][28];

			// Mapping keys are written before the mask check, so hidden brands still appear in
			// getImageDragFields, while their Active flag stays "0".
			hsDragBrList.put("BR" + mCurBrand, mDragBrandFld);
			hsDragBrList.put("Q" + mDragBrandFld, mCurBrand);
			hsDragBrList.put("Active" + mDragBrandFld, "0");

			if (mRMask.equals("1") && hshMask.get(mCurBrand).equals("1")) {
				arrMaskRest.add(mDragBrandFld);
				continue;
			}

			String mBrOption = ClsDeclaration.arrQre[stindex][ClsDeclaration.standardLangCol];
			String mBrOptionRegional = ClsDeclaration.arrQre[stindex][ClsDeclaration.regcolumnnumber];


			String ImgPath = ClsDeclaration.arrQre[stindex][4];

			RelativeLayout mNupBrandsLayout = null;
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			RelativeLayout.LayoutParams mNupLayoutParams = new RelativeLayout.LayoutParams(
					140, 180);

			// colDrop equals the statement count and at most that many tiles are drawn, so Row
			// becomes 0 only on the first tile and every tile stays in the top row.
			if (columns % colDrop == 0) {
				Row++;

			}
			columns++;

			if (Row == 0)
				mNupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			else
				mNupLayoutParams.addRule(RelativeLayout.BELOW, colDrop * Row);

			// Only the first tile aligns left; each later one goes RIGHT_OF mCurId, the id of the
			// tile before it, since ids are given as 1..n below.
			if (mCurId % colDrop == 0) {
				mNupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			} else {
				mNupLayoutParams.addRule(RelativeLayout.RIGHT_OF, mCurId);
			}


			mNupLayoutParams.setMargins(0, 10, 0, 0);

			mNupBrandsLayout = (RelativeLayout) inflater.inflate(
					R.layout.imagecontrol, null);
			mNupBrandsLayout
					.setBackgroundResource(R.drawable.selectionimagectrlback);

			// The plain tag (brand code) is how onReverseDragListener and onSetData find this
			// tile; tagBrEnable "1" lets BrandTouchListener start a drag.
			mNupBrandsLayout.setTag(R.string.tagBrIndex, stindex);
			mNupBrandsLayout.setTag(R.string.tagBrEnable, "1");
			mNupBrandsLayout.setTag(R.string.tagBrcode, mCurBrand);

			mNupBrandsLayout.setTag(R.string.tagDragViewType, "Brand");
			mNupBrandsLayout.setTag(mCurBrand);

			mNupBrandsLayout
					.setOnDragListener(new onReverseDragListener());

			ImageView img = (ImageView) mNupBrandsLayout
					.findViewById(R.id.imgBrandN);
			RelativeLayout.LayoutParams imgparam = (RelativeLayout.LayoutParams) img
					.getLayoutParams();
			imgparam.height = 120;
			img.setLayoutParams(imgparam);

			img.setTag(R.string.tagBrImage, ImgPath);
			img.setTag(R.string.tagBrField, mDragBrandFld);

			TextView txtImgCtrl2 = (TextView) mNupBrandsLayout
					.findViewById(R.id.txtImgCtrlopt);
			TextView txtImgCtrl1 = (TextView) mNupBrandsLayout
					.findViewById(R.id.txtImgCtrlOptlang);
			
			txtImgCtrl1.setText("");

			if (ClsDeclaration.gblnTranslation)
				txtImgCtrl2.setText(mBrOptionRegional);
			else
				txtImgCtrl2.setText(mBrOption);


			txtImgCtrl2.setTypeface(null, Typeface.BOLD);
			txtImgCtrl2.setTextSize(20);

			// A missing or unreadable asset leaves the image empty; the tile is still added.
			try {
				img.setImageDrawable(Drawable.createFromStream(mContext1
						.getAssets().open(ClsDeclaration.ImageCapiPath + ImgPath),
						null));
				img.setScaleType(ImageView.ScaleType.FIT_XY);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			mCurId = mCurId + 1;
			mNupBrandsLayout.setId(mCurId);

			mNupBrandsLayout.setLayoutParams(mNupLayoutParams);
			relDragParent.addView(mNupBrandsLayout);
			mNupBrandsLayout
					.setOnTouchListener(new BrandTouchListener());

			hsDragBrList.put("E" + mCurBrand, "1");

			hsDragBrList.put("Active" + mDragBrandFld, "1");

			// rows counts the tiles drawn so far, so add(rows, …) appends.
			mDragBrList.add(rows, stindex);
			rows++;

		}
		// Equals the number of tiles drawn, which is also the last tile id.
		return mCurId;

	}

	private void onActionDropped(View touchview, View Dropview) {

		// Box capacity from column 5 of the scale row; a full box ignores the drop without any
		// feedback.
		String sCtrlAtr = Dropview.getTag(R.string.tagBrDropSel).toString();

		RelativeLayout mParentDrop = (RelativeLayout) Dropview;

		if (AllowDrop(sCtrlAtr, mParentDrop.getChildCount())) {
			ImageView findImageViews = (ImageView) touchview
					.findViewById(R.id.imgBrandN);

			// Greying the tile and setting tagBrEnable to "0" stops BrandTouchListener from
			// dragging the same brand again.
			touchview
					.setBackgroundResource(R.drawable.dragdropunselectionimagectrlback);

			touchview.setTag(R.string.tagBrEnable, "0");

			TextView txtCtrlOpt = (TextView) touchview
					.findViewById(R.id.txtImgCtrlopt);
			txtCtrlOpt.setTextColor(Color.WHITE);

			setGrayScale(findImageViews);


			// Must run before addView: getLayoutParam resizes the children already there based on
			// the count before the new one.
			RelativeLayout.LayoutParams myImageLayoutParam = getLayoutParam(Dropview,sCtrlAtr);

			ImageView myImage = new ImageView(mContext1);
			// Ids follow child order 1..n, which getLayoutParam and reArrangeViewsOnRemove depend
			// on.
			myImage.setId(mParentDrop.getChildCount() + 1);
			myImage.setLayoutParams(myImageLayoutParam);
			// The copy carries the tile's brand code, used by onReverseDragListener to find the
			// tile it came from.
			myImage.setTag(R.string.tagBrcode, touchview.getTag().toString());
			myImage.setOnTouchListener(new DropBoxBrandTouchListener());

			String ImgPath = findImageViews.getTag(R.string.tagBrImage).toString();

			myImage.setTag(ImgPath);
			
			hsDragBrList.put("E"+touchview.getTag(),"0");
			
			myImage.setTag(R.string.tagBrField,findImageViews.getTag(R.string.tagBrField).toString());
			myImage.setTag(R.string.tagDragViewType, "Brand");
			// Records the answer: brand field maps to the scale code of this box.
			hsDragBrList.put(findImageViews.getTag(R.string.tagBrField)
					.toString(), Dropview.getTag(R.string.tagBrcode).toString());

			try {
				myImage.setBackgroundDrawable(Drawable.createFromStream(mContext1
						.getAssets().open(
								ClsDeclaration.ImageCapiPath + ImgPath), null));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			mParentDrop.addView(myImage);

		}
	}

	// A control attribute of "0" means the drop box takes any number of brands
	private boolean AllowDrop(String sCntrlAttr, int childcount) {
		boolean allowimage = false;
		// Otherwise the attribute must be numeric and acts as a cap; with "2", drops are allowed
		// while the box holds 0 or 1 brands.
		if (sCntrlAttr.equals("0")) {
			allowimage = true;
		} else if (childcount < Integer.parseInt(sCntrlAttr)) {
			allowimage = true;
		}

		return allowimage;
	}

	/**
	 * Acts only on a box holding exactly one brand: it clears the colour filter on the panel image
	 * when brand codes match, blanks that brand's answer and empties the box.
	 */
	private void OnSingleSelection(RelativeLayout mRelBranCodeLayout,
			View touchview) {
		if (mRelBranCodeLayout.getChildCount() == 1) {
			if (touchview != null) {
				ImageView mImagedrag = (ImageView) mRelDragPanel
						.findViewById(R.id.imagDragBrand);

				String mBrandCode = touchview.getTag(R.string.tagBrcode).toString();

				if (mImagedrag.getTag(R.string.tagBrcode) == touchview
						.getTag(R.string.tagBrcode)) {
					if (mImagedrag.getTag(R.string.tagBrcode) == touchview
							.getTag(R.string.tagBrcode)) {
						mImagedrag.clearColorFilter();
					}

				}

				hsDragBrList.get("E" + mBrandCode).equals("1");

				hsDragBrList.put(touchview.getTag(R.string.tagBrField).toString(), "");

			}

			mRelBranCodeLayout.removeAllViews();

		}

	}

	private RelativeLayout.LayoutParams getLayoutParam(View DropView,String sCtrlAtr) {
		RelativeLayout ParentRel = (RelativeLayout) DropView;
		RelativeLayout.LayoutParams myImageLayoutParam = null;
		// An empty box gives the new brand the whole area with a 5-pixel margin.
		if (ParentRel.getChildCount() == 0) {
			myImageLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			myImageLayoutParam.setMargins(5, 5, 5, 5);

		} else if (ParentRel.getChildCount() == 1) {
			// With one brand, the old one is cut to the top half and the new one goes BELOW id 1
			// at half height minus 5.
			ImageView imagelast = (ImageView) ParentRel.getChildAt(0);
			RelativeLayout.LayoutParams imageparms = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, DropView.getLayoutParams().height / 2);
			imageparms.setMargins(5, 5, 5, 5);
			imagelast.setLayoutParams(imageparms);
			myImageLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(DropView.getLayoutParams().height / 2) - 5);
			myImageLayoutParam.addRule(RelativeLayout.BELOW, ParentRel.getChildCount());

			imageparms.setMargins(5, 5, 5, 5);

		} else {
            // Rows for the current children: 2 gives 2/2+1 = 2 and 3 gives (3+1)/2 = 2.
            int totalRows=0;
            if(ParentRel.getChildCount() % 2==0){
                totalRows=(ParentRel.getChildCount()/mColDrop)+1;

            }else{
                totalRows = (ParentRel.getChildCount()+1)/mColDrop;
            }

			// Re-lays existing children as a two-column grid: odd positions on the left, even ones
			// right of the previous child, and each below the child two places earlier. In a
			// 90x130 box with two rows, each cell is 45x65.
			for (int i = 1; i <= ParentRel.getChildCount(); i++) {

				ImageView imagelast = (ImageView) ParentRel.getChildAt(i - 1);
				RelativeLayout.LayoutParams imageparms = new RelativeLayout.LayoutParams(
						DropView.getLayoutParams().width / 2, DropView
								.getLayoutParams().height / totalRows);
				if (i % 2 == 0) {
					imageparms.addRule(RelativeLayout.RIGHT_OF, i - 1);
					if (i == 2)
						imageparms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else
						imageparms.addRule(RelativeLayout.BELOW, i - 2);

				} else {
					imageparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					if (i == 1)
						imageparms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else
						imageparms.addRule(RelativeLayout.BELOW, i - 2);

				}

				imageparms.setMargins(1, 1, 1, 1);
				imagelast.setLayoutParams(imageparms);
			}
			int totalRow = (ParentRel.getChildCount() + mColDrop)
					/ mColDrop;	// rows once the new brand is in

			myImageLayoutParam = new RelativeLayout.LayoutParams(
					DropView.getLayoutParams().width / 2, DropView
							.getLayoutParams().height / totalRow);

			// An even count starts a new row on the left below the last child; an odd count fills
			// the right cell beside the last child and below the one before it.
			if (ParentRel.getChildCount() % 2 == 0)

			{
				myImageLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				myImageLayoutParam.addRule(RelativeLayout.BELOW, ParentRel.getChildCount());

			} else {
				myImageLayoutParam.addRule(RelativeLayout.RIGHT_OF,ParentRel.getChildCount());
				myImageLayoutParam.addRule(RelativeLayout.BELOW,ParentRel.getChildCount()-1);
			}
			myImageLayoutParam.setMargins(5, 5, 0, 0);

		}

		return myImageLayoutParam;
	}
	
	private void ReArrangeViewsonDrop(RelativeLayout ParentRel) {

		int WidthParentDrop = ParentRel.getWidth();
		int HeightParentDrop = ParentRel.getHeight();

		// Reads the measured size, so it gives zero sizes before layout; each child gets 1/colDrop
		// of the width and 1/(count/colDrop + 1) of the height, minus 10.
		int row = ParentRel.getChildCount() / colDrop;

		int iParentRowIndex;

		for (int i = 0; i < ParentRel.getChildCount(); i++) {

			iParentRowIndex = i / colDrop;

			RelativeLayout.LayoutParams imageparms = (RelativeLayout.LayoutParams) ParentRel
					.getChildAt(i).getLayoutParams();
			imageparms.width = (WidthParentDrop / colDrop) - 10;
			imageparms.height = (HeightParentDrop / (row + 1)) - 10;

			if (i % colDrop == 0) {
				imageparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				imageparms.addRule(RelativeLayout.RIGHT_OF, i);
				imageparms.setMargins(5, 10, 10, 0);
			}
			if (iParentRowIndex == 0)
				imageparms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			else {
				imageparms.addRule(RelativeLayout.BELOW, iParentRowIndex
						* colDrop);
				imageparms.setMargins(5, 10, 10, 10);

			}

		}

	}

	// Takes a brand dragged out of a drop box back to its source tile
	private final class onReverseDragListener implements View.OnDragListener {
		/**
		 * Attached to each tile. Only ImageView copies from drop boxes are handled, matched to the
		 * tile through tagBrcode.
		 */
		@Override
		public boolean onDrag(View v, DragEvent event) {
			final int action = event.getAction();
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				

				break;
			case DragEvent.ACTION_DRAG_EXITED:

				break;
			case DragEvent.ACTION_DROP:

				View view = (View) event.getLocalState();

				if (view instanceof ImageView) {
					
					if (view.getTag(R.string.tagBrcode) != null) {

						String mCode = view.getTag(R.string.tagBrcode).toString();
						View mRel = relDragParent.findViewWithTag(mCode);
						
						if(mRel != null) 
						{
							if(view.getTag(R.string.tagDragViewType).equals("Brand"))
							{	
								
								if(mCode.equals(mRel.getTag().toString()))
								{
									
									// Undoes onActionDropped: blanks the answer, re-enables
									// dragging and removes the grey filter.
									hsDragBrList.put(view.getTag(R.string.tagBrField).toString(), "");

									mRel.setBackgroundResource(R.drawable.selectionimagectrlback);

									mRel.setTag(R.string.tagBrEnable, "1");
									hsDragBrList.put("E" + mCode, "1");
									
									ImageView img1 = (ImageView) mRel.findViewById(R.id.imgBrandN);
									img1.clearColorFilter();
									TextView txtCtrlOpt = (TextView) mRel
											.findViewById(R.id.txtImgCtrlopt);
									txtCtrlOpt.setTextColor(Color.BLACK);
									
									
									ViewGroup owner = (ViewGroup) view.getParent();

									// Instead of removing the dragged copy, later children's data
									// is shifted down over it and the last child is removed, so
									// ids stay 1..n. From children 1,2,3 with 1 dragged, 1 takes
									// 2's data, 2 takes 3's, then 3 is removed.
									if (owner.getChildCount() > 1) {

										reArrangeViewsOnRemove(	(RelativeLayout) owner, view.getId());

										owner.removeView(owner.getChildAt(owner.getChildCount() - 1));
									} else
										owner.removeView(view);
									
									
								}
								
							}
						}

					}
				}

				break;
			case DragEvent.ACTION_DRAG_ENDED:

			default:
				break;
			}
			// Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
			// receiving the rest of the drag.
			return true;
		}
	}

	/**
	 * Starts a drag only for enabled tiles; the tile itself is the local state, which
	 * DropBoxListener expects to be a RelativeLayout.
	 */
	private final class BrandTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
					&& view.getTag(R.string.tagBrEnable).toString().equals("1")) {
				ClipData data = ClipData.newPlainText("", "");
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
						view);
				view.startDrag(data, shadowBuilder, view, 0);

				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Copies inside a box can always be dragged; the copy is the local state, which
	 * onReverseDragListener expects to be an ImageView.
	 */
	private final class DropBoxBrandTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ClipData data = ClipData.newPlainText("", "");
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
				v.startDrag(data, shadowBuilder, v, 0);

				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Highlights a box while a drag is over it and resets it on exit and at drag end. Only tiles
	 * are accepted on drop, so a copy dropped on another box is ignored.
	 */
	private final class DropBoxListener implements View.OnDragListener {
		@SuppressLint("NewApi")
		@Override
		public boolean onDrag(View v, DragEvent event) {
			final int action = event.getAction();
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:

				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				
				v.setBackgroundResource(R.drawable.dropbox_target_select);
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				v.setBackgroundResource(R.drawable.dropbox_target);

				break;
			case DragEvent.ACTION_DROP:
				View view = (View) event.getLocalState();

				if (view instanceof RelativeLayout) {

					onActionDropped(view, v);

				}

				break;
			case DragEvent.ACTION_DRAG_ENDED:

				v.setBackgroundResource(R.drawable.dropbox_target);

			default:
				break;
			}
			return true;
		}
	}

	/**
	 * selindex is the dragged view's id, which is its 1-based position; each child from there
	 * copies background and tags from the next one.
	 */
	private void reArrangeViewsOnRemove(RelativeLayout parent, int selindex) {

		for (int i = selindex; i < parent.getChildCount(); i++) {
			ImageView clickview = (ImageView) parent.getChildAt(i - 1);
			ImageView nextview = (ImageView) parent.getChildAt(i);

			clickview.setBackgroundDrawable(nextview.getBackground());
			clickview.setTag(R.string.tagBrcode, nextview.getTag(R.string.tagBrcode)
					.toString());
			clickview.setTag(R.string.tagBrField, nextview.getTag(R.string.tagBrField));
			clickview.setTag(nextview.getTag());

		}

	}

	
	private void setGrayScale(ImageView img) {
		
		// Sets red, green and blue to roughly their average plus 50, keeping alpha, so the tile
		// looks grey and faded.
		float m[] = {
				0.33f, 0.33f, 0.33f, 0, 50,
				0.33f, 0.33f, 0.33f, 0, 50,
				0.33f, 0.33f, 0.33f, 0, 50,
				0, 0, 0, 1, 0};

		img.setColorFilter(new ColorMatrixColorFilter(m));
	}

	// Restores previously saved drops from the response document
	private void onSetData() 
	{
		// The response element's id is projectName + "_" + respId; each brand's saved scale code
		// is the text of the child element named by its field.
		Element respElement = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_"	+ ClsDeclaration.respId);

		for (int i = 0; i < mDragBrList.size(); i++) 
		{
			String mDragBrandFld = ClsDeclaration.arrQre[mDragBrList.get(i)][28];
			
			// Only tiles actually drawn are replayed; masked brands have Active "0".
			if (hsDragBrList.get("Active"+mDragBrandFld).equals("1"))
			{	
			
				String mSelectedVal = respElement.getElementsByTagName(mDragBrandFld).item(0).getTextContent();
				
				if(mSelectedVal ==null)
					mSelectedVal = "";
				
				if(!mSelectedVal.equals(""))
				{
				
					// A saved value of "3" finds the box tagged "Sc3"; replaying onActionDropped
					// greys the tile and records the answer again.
					View findDropview_ImageControl = relDragParent.findViewWithTag("Sc"+mSelectedVal);

					if (findDropview_ImageControl != null) {
		
						String mBrCode = hsDragBrList.get("Q" + mDragBrandFld);
						
						View findSourceControl = relDragParent.findViewWithTag(mBrCode);
						
						onActionDropped(findSourceControl,findDropview_ImageControl);
						
					}
				}
			}
		}

	}
	
	@SuppressLint("DefaultLocale")
	public static String[] getImageDragFields(int arSize) 
	{
		// Field names come from the "BR" keys in HashMap order, not display order; there must be
		// no more than arSize-1 of them, and unused slots stay null.
		String[] strFieldNames = new String[arSize - 1];
		int count = 0;
		
		for(String key : hsDragBrList.keySet())
		{
			if(key.startsWith("BR"))
			{
				strFieldNames[count] = hsDragBrList.get(key);
				count += 1;
				
			}
		}

        return strFieldNames;
	}

	public static String[] getImageDragValues(int arSize, String[] arFields) 
	{
		// Each field maps to its chosen scale code, or "" when there is none; arFields must not be
		// longer than arSize.
		String[] strFieldVals = new String[arSize];
		
		for(int i = 0; i < arFields.length; i++)
		{
			String value = hsDragBrList.get(arFields[i]);
			
			if(value == null)
				value = "";
			
			strFieldVals[i] = value;
		}
		return strFieldVals;
	}

}
