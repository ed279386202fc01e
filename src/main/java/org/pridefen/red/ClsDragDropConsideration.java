/*
 * Builds an Android drag-and-drop question screen and tracks the answers in a static map.
 * CreateDragDropConsideration places brand tiles in a two-column grid and a column of scale drop
 * boxes, then onSetData replays saved answers as drops. Dragging an enabled tile onto a box runs
 * onActionDropped, which greys the tile and adds an image copy to the box. Dragging a copy back
 * onto its tile reverses this. hsDragBrList holds every brand's field, enable state and chosen
 * scale code, and the static getters read it after the screen is built.
 */
package org.pridefen.red;

import android.content.ClipData;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClsDragDropConsideration {

	/**
	 * Only ever set to -1, when a layout is built.
	 */
	public static int mDragBrandCounter = -1;
	/**
	 * Half-open range [start, end) of statement rows in ClsDeclaration.arrQre that become brand
	 * tiles; set from QREStart/QREEnd before getBrandToBeShown reads them.
	 */
	public static int mDragStmtStIndex = -1, mDragStmtEndIndex = -1;
	/**
	 * colDrop is the column count, used both for the tile grid and for the two-column layout of
	 * copies inside a drop box.
	 */
	int colDrop = 2, DropAlign = 2;
	int gridScStIndex, gridScEndIndex;
	/**
	 * Key scheme: "BR"+code gives the field, "Q"+field gives the code, "Active"+field is "1" once
	 * a tile is drawn, "E"+code is "1" while the tile is draggable and "0" once placed, and the
	 * bare field name holds the chosen scale code or "" when cleared. Static and replaced on each
	 * build, so the getters see the last screen built.
	 */
	public static HashMap<String, String> hsDragBrList = new HashMap<String, String>();
	/**
	 * arrQre row indices of the tiles actually drawn, in drawing order; onSetData walks this list.
	 */
	ArrayList<Integer> mDragBrList = new ArrayList<Integer>();

	Button btnDragNext, btnDragPrev;
	/**
	 * Static context used to open image assets from the listeners and from onActionDropped.
	 */
	public static Context mContext1;
	RelativeLayout relDragParent;

	/**
	 * mFormId arrives 1-based and mDimentions must contain a ':' followed later by a ','; the text
	 * between them is the parent height in pixels, e.g. "w:400,..." gives 400.
	 */
	public RelativeLayout CreateDragDropConsiderationLayout(Context context,
			int mFormId, List<HashMap<String, String>> Qrec, String mDimentions,
			int mDisplayOrder) {
		
		hsDragBrList = new HashMap<String, String>();
		mContext1 = context;
		mDragBrandCounter = -1;
		// Converted to a 0-based index into Qrec for the reads below; getBrandToBeShown is given
		// it back 1-based and subtracts one itself.
		mFormId = mFormId - 1;
		int StartIndex = Integer.parseInt(Qrec.get(mFormId).get("QREStart"));
		int EndIndex = Integer.parseInt(Qrec.get(mFormId).get("QREEnd"));
		mDragStmtStIndex = StartIndex;
		mDragStmtEndIndex = EndIndex;
		gridScStIndex = Integer.parseInt(Qrec.get(mFormId).get("QREScStart"));
		gridScEndIndex = Integer.parseInt(Qrec.get(mFormId).get("QREScEnd"));
		String mSubStr = mDimentions.substring(mDimentions.indexOf(":") + 1);
		String mStr = mSubStr.substring(0, mSubStr.indexOf(","));
		RelativeLayout.LayoutParams lpPrnt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				Integer.parseInt(mStr));
		relDragParent = new RelativeLayout(context);
		relDragParent.setLayoutParams(lpPrnt);
		// Tiles and drop boxes must exist before onSetData, which finds them by tag under
		// relDragParent.
		getBrandToBeShown(context, mFormId + 1, Qrec, relDragParent);
		// Restores saved answers by running the same drop logic a user drag would.
		onSetData();
		return relDragParent;
	}

	/**
	 * Draws one tile per statement row and then one drop box plus caption per scale row, giving
	 * every view a sequential id from one counter so the RelativeLayout rules can refer to earlier
	 * views by id.
	 */
	private void getBrandToBeShown(Context context, int mFormId,
			List<HashMap<String, String>> Qrec, RelativeLayout relParent) {
		List<HashMap<String, String>> mArrParent = ClsDeclaration.ParentViewCollection;
		String mRdo = mArrParent.get(mFormId - 1).get("mRDO");

		String stmt = "";
		String mBrCode;
		String fldName;
		String mMask = Qrec.get(mFormId - 1).get("mRMask");
		String mCodeWidth = Qrec.get(mFormId - 1).get("CodeWidthSy");
		ArrayList<String> Lst = new ArrayList<String>();

		int indexBr = -1;
		int ctrlid = 0;
		int brcnt = 0;
		int mDragBrCounter = 0;
		HashMap<String, String> hsMask = new HashMap<String, String>();
		// When masking is on, hsMask maps each brand code to "1" for brands that get no tile;
		// every code in the range must be present or the lookup below fails.
		if (mMask.equals("1")) {
			ClsMask cMask = new ClsMask();

			hsMask = cMask.onMask(mCodeWidth, mDragStmtStIndex,
					mDragStmtEndIndex, 30);
		}
		int counter = 1;
		for (int i = mDragStmtStIndex; i < mDragStmtEndIndex; i++) {

			int actualIndex = i;
			
			// Random display order: take the statement position from the display map
			if (!mRdo.equals("0")) {
				actualIndex = i;
				String key = "st" + counter;
				// A missing "st"+counter key in the display map would fail on unboxing; the stored
				// value is an offset from the range start.
				int st = ClsDisplayOrder.hsDisplay.get(key);
				st = mDragStmtStIndex + st;

				actualIndex = st;
			}

			mBrCode = ClsDeclaration.arrQre[actualIndex][3];
			fldName = ClsDeclaration.arrQre[actualIndex][28];
			// These reverse lookups are written for every row, masked or not; "Active" starts at
			// "0" and is raised only when a tile is drawn.
			hsDragBrList.put("BR" + mBrCode, fldName);
			hsDragBrList.put("Q" + fldName, mBrCode);
			hsDragBrList.put("Active" + fldName, "0");
			if (mMask.equals("1")) {

				if (hsMask.get(mBrCode).equals("1"))

					Lst.add(fldName);
				else {

					stmt = ClsDeclaration.arrQre[actualIndex][ClsDeclaration.standardLangCol];
					String mImgSrc = ClsDeclaration.arrQre[actualIndex][4];

					LayoutInflater mInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							150, 100);
					// A new row starts every colDrop tiles. Rows after the first sit below id
					// colDrop*indexBr, the right-hand tile of the row above: the third and fourth
					// tiles (ids 3 and 4) both go below id 2.
					if (brcnt % colDrop == 0)
						indexBr++;
					brcnt++;
					if (indexBr == 0)
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else
						lp.addRule(RelativeLayout.BELOW, colDrop * indexBr);
					// ctrlid still holds the previous tile's id here, so even counts start a row
					// at the left and odd counts go right of the previous tile; e.g. with ctrlid 3
					// the fourth tile goes right of id 3.
					if (ctrlid % colDrop == 0)
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					else
						lp.addRule(RelativeLayout.RIGHT_OF, ctrlid);

					lp.setMargins(10, 10, 0, 0);

					RelativeLayout rlsngImg = (RelativeLayout) mInflater
							.inflate(R.layout.imagecontrol, null);

					rlsngImg.setBackgroundResource(R.drawable.selectionimagectrlback);
					rlsngImg.setTag(R.string.tagBrIndex, actualIndex);
					rlsngImg.setTag(R.string.tagBrEnable, "1");
					rlsngImg.setTag(R.string.tagBrcode, mBrCode);
					rlsngImg.setTag(R.string.tagDragViewType, "Brand");
					// The plain tag is the brand code; findViewWithTag(code) relies on it to find
					// this tile from a copy or a saved answer.
					rlsngImg.setTag(mBrCode);
						
					rlsngImg.setOnDragListener(new onReverseDragListener());

					ImageView imgBr = (ImageView) rlsngImg
							.findViewById(R.id.imgBrandN);
					RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) imgBr
							.getLayoutParams();
					lp1.height = 60;
					imgBr.setLayoutParams(lp1);
					imgBr.setTag(R.string.tagBrImage, mImgSrc);
					imgBr.setTag(R.string.tagBrField, fldName);
					
					TextView mLblCtrl = (TextView) rlsngImg
							.findViewById(R.id.txtImgCtrlopt);
					TextView mLblCtrl1 = (TextView) rlsngImg
							.findViewById(R.id.txtImgCtrlOptlang);
					mLblCtrl1.setText("");
					if (ClsDeclaration.gblnTranslation) {
						mLblCtrl.setText(ClsDeclaration.arrQre[actualIndex][ClsDeclaration.regcolumnnumber]);

					} else
						mLblCtrl.setText(stmt);

					InputStream ims;
					try {
						ims = mContext1.getAssets().open(
								ClsDeclaration.ImageCapiPath + mImgSrc);
						Drawable d = Drawable.
								createFromStream(ims, null);

						imgBr.setImageDrawable(d);
						imgBr.setScaleType(ImageView.ScaleType.FIT_XY);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Ids start at 1 and are assigned before addView so later rules can point at
					// this tile.
					ctrlid++;
					rlsngImg.setId(ctrlid);
					rlsngImg.setLayoutParams(lp);
					relParent.addView(rlsngImg);
					rlsngImg.setOnTouchListener(new BrandTouchListener());
					// Active
					// Check whether brand enable or disable
					hsDragBrList.put("E" + mBrCode, "1");
					hsDragBrList.put("Active" + fldName, "1");
					// Only drawn tiles are listed, in drawing order, so onSetData never looks for
					// a tile that does not exist.
					mDragBrList.add(mDragBrCounter, actualIndex);
					mDragBrCounter++;

				}

			} else {

				stmt = ClsDeclaration.arrQre[actualIndex][ClsDeclaration.standardLangCol];
				String mImgSrc = ClsDeclaration.arrQre[actualIndex][4];

				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						150, 100);
				// Same grid placement as the masked branch above.
				if (brcnt % colDrop == 0)
					indexBr++;
				brcnt++;
				if (indexBr == 0)
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				else
					lp.addRule(RelativeLayout.BELOW, colDrop * indexBr);
				if (ctrlid % colDrop == 0)
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				else
					lp.addRule(RelativeLayout.RIGHT_OF, ctrlid);

				lp.setMargins(10, 10, 0, 0);

				RelativeLayout rlsngImg = (RelativeLayout) mInflater
						.inflate(R.layout.imagecontrol, null);

				rlsngImg.setBackgroundResource(R.drawable.selectionimagectrlback);

				rlsngImg.setTag(R.string.tagBrIndex, actualIndex);
				rlsngImg.setTag(R.string.tagBrEnable, "1");
				rlsngImg.setTag(R.string.tagBrcode, mBrCode);
				rlsngImg.setTag(R.string.tagDragViewType, "Brand");
				rlsngImg.setTag(mBrCode);
				rlsngImg.setOnDragListener(new onReverseDragListener());

				ImageView imgBr = (ImageView) rlsngImg
						.findViewById(R.id.imgBrandN);
				
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) imgBr
						.getLayoutParams();
				lp1.height = 60;
				imgBr.setLayoutParams(lp1);
				imgBr.setTag(R.string.tagBrImage, mImgSrc);
				imgBr.setTag(R.string.tagBrField, fldName);
				TextView mLblCtrl = (TextView) rlsngImg
						.findViewById(R.id.txtImgCtrlopt);
				TextView mLblCtrl1 = (TextView) rlsngImg
						.findViewById(R.id.txtImgCtrlOptlang);
				mLblCtrl1.setText("");
				if (ClsDeclaration.gblnTranslation) {
					mLblCtrl.setText(ClsDeclaration.arrQre[actualIndex][ClsDeclaration.regcolumnnumber]);

				} else
					mLblCtrl.setText(stmt);

				InputStream ims;
				try {
					ims = mContext1.getAssets().open(
							ClsDeclaration.ImageCapiPath + mImgSrc);
					Drawable d = Drawable.
							createFromStream(ims, null);

					imgBr.setImageDrawable(d);
					imgBr.setScaleType(ImageView.ScaleType.FIT_XY);

				} catch (Exception e) {
					e.printStackTrace();
				}

				ctrlid++;
				rlsngImg.setId(ctrlid);
				rlsngImg.setLayoutParams(lp);
				relParent.addView(rlsngImg);
				rlsngImg.setOnTouchListener(new BrandTouchListener());
				// Active
				// Check whether brand enable or disable
				hsDragBrList.put("E" + mBrCode, "1");
				hsDragBrList.put("Active" + fldName, "1");
				mDragBrList.add(mDragBrCounter, actualIndex);
				mDragBrCounter++;
			}
			counter++;
		}

		// ctrlid continues from the tiles, so box and caption ids never collide with tile ids.
		for (int scReverseCntr = gridScStIndex; scReverseCntr < gridScEndIndex; scReverseCntr++) {

			String stmt1;
			if (ClsDeclaration.gblnTranslation)
				stmt1 = ClsDeclaration.arrQre[scReverseCntr][ClsDeclaration.regcolumnnumber];
			else
				stmt1 = ClsDeclaration.arrQre[scReverseCntr][ClsDeclaration.standardLangCol];
			String ScField1 = ClsDeclaration.arrQre[scReverseCntr][5];
			String ScCode = ClsDeclaration.arrQre[scReverseCntr][3];
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					200, 100);

			lp.setMargins(5, 20, 0, 0);
			// Every box sits right of id 2, the second tile, so boxes form a column beside the two
			// tile columns.
			lp.addRule(RelativeLayout.RIGHT_OF, 2);
			// Later boxes go below ctrlid, which at this point is the caption of the previous box.
			if (scReverseCntr == gridScStIndex)
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			else
				lp.addRule(RelativeLayout.BELOW, ctrlid);

			RelativeLayout dropRtl = new RelativeLayout(context);
			dropRtl.setBackgroundResource(R.drawable.dropbox_target);
			ctrlid++;
			dropRtl.setId(ctrlid);
			// Column 5 is the box capacity read by onActionDropped: "1" swaps out the current
			// brand, "0" is unlimited, any other number is a limit.
			dropRtl.setTag(R.string.tagBrDropSel, ScField1);
			// The "Sc"+code tag lets onSetData find this box from a saved scale code.
			dropRtl.setTag("Sc" + ScCode);
			dropRtl.setTag(R.string.tagBrcode, ScCode);
			dropRtl.setTag(R.string.tagDragViewType, "Scale");
			dropRtl.setLayoutParams(lp);
			relParent.addView(dropRtl);
			dropRtl.setOnDragListener(new DropBoxListener());

			RelativeLayout.LayoutParams lpTxt = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpTxt.addRule(RelativeLayout.BELOW, ctrlid);
			lpTxt.addRule(RelativeLayout.ALIGN_LEFT, ctrlid);
			TextView txtScTitle = new TextView(context);
			txtScTitle.setTextSize(18);
			txtScTitle.setGravity(Gravity.CENTER);
			ctrlid++;
			txtScTitle.setText(stmt1);
			txtScTitle.setBackgroundResource(R.drawable.rectangle);
			txtScTitle.setId(ctrlid);
			txtScTitle.setLayoutParams(lpTxt);
			
			relParent.addView(txtScTitle);

		}
		
	}

	/**
	 * Starts a drag on touch-down only for tiles whose tagBrEnable is "1", so a greyed,
	 * already-placed tile cannot be dragged again; the tile view itself is the drag's local state.
	 */
	private final class BrandTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (view.getTag(R.string.tagBrEnable).toString().equals("1")) {
					ClipData clipData = ClipData.newPlainText("", "");
					View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(
							view);
					view.startDrag(clipData, dragShadowBuilder, view, 0);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Listener on scale boxes: highlights while a drag is over the box and accepts only drops
	 * whose local state is a RelativeLayout, i.e. a brand tile rather than a copy.
	 */
	private final class DropBoxListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {

			int action = event.getAction();
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				// do nothing
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				v.setBackgroundResource(R.drawable.dropbox_target_select);
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				v.setBackgroundResource(R.drawable.dropbox_target);
				break;
			case DragEvent.ACTION_DROP:
				// Dropped, reassign View to ViewGroup

				View mDragbrView = (View) event.getLocalState();
				if (mDragbrView instanceof RelativeLayout)

				{
					onActionDropped(mDragbrView, v);
				}

				break;
			case DragEvent.ACTION_DRAG_ENDED:

				v.setBackgroundResource(R.drawable.dropbox_target);
				break;
			default:
				break;
			}
			// Returning true, including for ACTION_DRAG_STARTED, keeps the box receiving the later
			// events of each drag.
			return true;
		}
	}

	/**
	 * Listener on tiles that takes back a copy dragged out of a drop box. The copy's tagBrcode
	 * finds the tile by its plain tag, the tile is re-enabled and un-greyed, the field's answer is
	 * set to "", and the copy leaves its box.
	 */
	private final class onReverseDragListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {

			int action = event.getAction();
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				// do nothing
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				break;
			case DragEvent.ACTION_DROP:

				// A brand dragged back out of a drop box re-enables the original brand
				View mDragbrView = (View) event.getLocalState();
				if (mDragbrView instanceof ImageView)

				{

					// Copies carry tagBrcode, so a view without it is not handled.
					if (mDragbrView.getTag(R.string.tagBrcode) != null) {
						String mDragBrcode = mDragbrView
								.getTag(R.string.tagBrcode).toString();
						View vw = relDragParent
								.findViewWithTag(mDragBrcode);
						if (vw != null) {
							if (mDragbrView.getTag(R.string.tagDragViewType)
									.equals("Brand")) {
								String mRtlreverseCode = vw.getTag()
										.toString();
								// The drop is handled only when the copy's brand matches the tile
								// it is dropped on; dropping on another tile does nothing.
								if (mDragBrcode.equals(mRtlreverseCode)) {
									hsDragBrList.put(
											mDragbrView.getTag(
													R.string.tagBrField)
													.toString(), "");

									vw.setBackgroundResource(R.drawable.selectionimagectrlback);
									vw.setTag(R.string.tagBrEnable, "1");
									hsDragBrList.put("E" + mDragBrcode, "1");
									ImageView imgBr = (ImageView) vw
											.findViewById(R.id.imgBrandN);
									imgBr.clearColorFilter();

									ViewGroup ll = (ViewGroup) mDragbrView
											.getParent();
									// With several copies the contents after the removed one are
									// shifted down a slot and the last child is removed, so the
									// remaining layout params stay in place; a lone copy is simply
									// removed.
									if (ll.getChildCount() > 1) {
										reArrangeViewsOnRemove((RelativeLayout) ll, mDragbrView.getId());
										ll.removeView(ll
												.getChildAt(ll.getChildCount() - 1));
									} else
										ll.removeView(mDragbrView);

								}

							}

						}

					}

				}

				break;
			case DragEvent.ACTION_DRAG_ENDED:
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * id is the removed copy's 1-based position, since copies get id childCount+1 when added. Each
	 * later child's background and tags move one slot left, e.g. with copies 1,2,3 and id 2, slot
	 * 2 gets copy 3's data and the caller drops the last child. Ids must still match positions,
	 * and every child must be an ImageView with tagBrcode.
	 */
	private void reArrangeViewsOnRemove(RelativeLayout ll, int id) {

		for (int i = id; i < ll.getChildCount(); i++) {
			ImageView ivP = (ImageView) ll.getChildAt(i- 1);
			ImageView ivc = (ImageView) ll.getChildAt(i);
			ivP.setBackgroundDrawable(ivc.getBackground());
			ivP.setTag(R.string.tagBrcode,ivc.getTag(R.string.tagBrcode).toString());
			ivP.setTag(R.string.tagBrField, ivc.getTag(R.string.tagBrField));
			ivP.setTag(ivc.getTag());
			
		}

	}

	/**
	 * Copies inside a box can always be dragged; they have no enable flag.
	 */
	private final class DropBoxBrandTouchListener implements
			View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				ClipData clipData = ClipData.newPlainText("", "");
				View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(
						view);
				view.startDrag(clipData, dragShadowBuilder, view, 0);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * v is the drop box and mDragbrView the tile. The box capacity decides whether the drop
	 * happens. On success the tile is greyed and disabled, and a copy is added to the box with the
	 * brand's image. The map records the tile as placed and the field's answer as the box's scale
	 * code.
	 */
	private void onActionDropped(View mDragbrView, View v) {

		boolean mDropRes = false;

		String dropBoxTag = v.getTag(R.string.tagBrDropSel).toString();

		// Single-selection box: the brand already in it is returned first
		if (dropBoxTag.equals("1")) {

			// After the old brand is returned, the box is empty, so the drop always goes ahead.
			OnSingleSelection((RelativeLayout) v);
			mDropRes = true;
		} else

			mDropRes = AllowDrop(dropBoxTag,
					((RelativeLayout) v).getChildCount());

		// A refused drop changes nothing.
		if (mDropRes == true) {
			ImageView imgV = ((ImageView) mDragbrView
					.findViewById(R.id.imgBrandN));

			mDragbrView
					.setBackgroundResource(R.drawable.disableimagectrlback);
			mDragbrView.setTag(R.string.tagBrEnable, "0");
			setGrayScale(imgV);

			// Must run before addView: getLayoutParam sizes the copy from the child count without
			// it and re-lays out the existing copies.
			RelativeLayout.LayoutParams layoutParam = getLayoutParam(v, dropBoxTag);

			ImageView ivnew = new ImageView(mContext1);
			// 1-based position in the box; reArrangeViewsOnRemove and the BELOW/RIGHT_OF rules in
			// getLayoutParam depend on it.
			ivnew.setId(((RelativeLayout) v).getChildCount() + 1);
			ivnew.setLayoutParams(layoutParam);
			// The tile's plain tag is its brand code; the copy's own plain tag then becomes the
			// image source.
			ivnew.setTag(R.string.tagBrcode,
					mDragbrView.getTag().toString());
			ivnew.setOnTouchListener(new DropBoxBrandTouchListener());
			String imgSrc = imgV.getTag(R.string.tagBrImage).toString();
			ivnew.setTag(imgSrc);
			hsDragBrList.put("E" + mDragbrView.getTag(), "0");
			ivnew.setTag(
					R.string.tagBrField,
					imgV.getTag(R.string.tagBrField).toString());
			ivnew.setTag(R.string.tagDragViewType, "Brand");
			hsDragBrList.put(
					imgV.getTag(R.string.tagBrField).toString(),
					v.getTag(R.string.tagBrcode).toString());
			InputStream ims;
			try {

				ims = mContext1.getAssets().open(
						ClsDeclaration.ImageCapiPath + imgSrc);

				Drawable d = Drawable.createFromStream(ims, null);
				ivnew.setBackgroundDrawable(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
			((RelativeLayout) v).addView(ivnew);

		}

	}

	/**
	 * "0" means no limit; otherwise the tag is parsed as a count and the drop is allowed while the
	 * box holds fewer. With "3", two copies allow it and three refuse it. A non-numeric tag throws
	 * NumberFormatException.
	 */
	private boolean AllowDrop(String mDropTag, int childCount) {
		boolean mDropRes = false;
		int mSelLimit = 0;

		if (mDropTag.equals("0")) {
			mDropRes = true;
		} else {

			mSelLimit = Integer.parseInt(mDropTag);

			if (childCount < mSelLimit)
				mDropRes = true;

		}
		return mDropRes;
	}

	/**
	 * Used for capacity "1": if the box holds a copy, its tile is found by brand code, re-enabled
	 * and un-greyed, and its answer cleared before the box is emptied. An empty box is left as is.
	 */
	private void OnSingleSelection(RelativeLayout dragctrl) {

		if (dragctrl.getChildCount() == 1) {
			View vd = dragctrl.getChildAt(0);
			String mBrCode = vd.getTag(R.string.tagBrcode).toString();
			View orgset = relDragParent.findViewWithTag(mBrCode);
			if (orgset != null) {
				mBrCode = orgset.getTag(R.string.tagBrcode).toString();
				orgset.setBackgroundResource(R.drawable.selectionimagectrlback);
				orgset.setTag(R.string.tagBrEnable, "1");
				ImageView imgBr = (ImageView) orgset
						.findViewById(R.id.imgBrandN);
				imgBr.clearColorFilter();

				hsDragBrList.put("E" + mBrCode, "1");
				hsDragBrList.put(imgBr.getTag(R.string.tagBrField)
						.toString(), "");
			}
			dragctrl.removeAllViews();
		}
	}

	/**
	 * Returns params for the copy about to be added, based on the current child count, and resizes
	 * the existing copies to fit. Zero copies: the new one fills the box. One copy: both take half
	 * the height, stacked. More: a two-column grid.
	 */
	private RelativeLayout.LayoutParams getLayoutParam(View v, String mTag) {

		RelativeLayout.LayoutParams layoutParam;

		RelativeLayout dragctrl = (RelativeLayout) v;
		if (dragctrl.getChildCount() == 0) {
			layoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParam.setMargins(5, 5, 5, 5);
		} else if (dragctrl.getChildCount() == 1) {
			// The existing copy shrinks to half height, and the new one goes below id 1 with 5
			// pixels less height.
			ImageView iv = ((ImageView) dragctrl.getChildAt(0));

			RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (v.getLayoutParams().height / 2));
			ivParam.setMargins(5, 5, 5, 5);
			iv.setLayoutParams(ivParam);

			layoutParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					(v.getLayoutParams().height / 2) - 5);
			layoutParam.addRule(RelativeLayout.BELOW, dragctrl.getChildCount());
			ivParam.setMargins(5, 5, 5, 5);

		} else {
			// Lay existing brands out in two columns before adding the new one
			ImageView iv = null;
			// Row count after adding: n even gives n/2+1, n odd gives (n+1)/2, e.g. 2 copies give
			// 2 rows and 3 copies give 2 rows.
			int cntQry = (dragctrl.getChildCount() % 2 == 0) ? (dragctrl
					.getChildCount() / colDrop) + 1
					: (1 + dragctrl.getChildCount()) / colDrop;
			// b is each copy's 1-based id. Odd b starts a row at the left, even b goes right of id
			// b-1, and both sit below id b-2 unless in the first row.
			for (int b = 1; b <= dragctrl.getChildCount(); b++) {

				int c = b - 1;
				iv = ((ImageView) dragctrl.getChildAt(c));

				layoutParam = new RelativeLayout.LayoutParams(
						(v.getLayoutParams().width / 2),
						(v.getLayoutParams().height / cntQry));
				if (b % 2 == 0) {
					layoutParam.addRule(RelativeLayout.RIGHT_OF, c);
					if (b == 2)
						layoutParam
								.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else
						layoutParam.addRule(RelativeLayout.BELOW, b - 2);
				} else {
					layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

					if (b == 1)
						layoutParam
								.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else
						layoutParam.addRule(RelativeLayout.BELOW, b - 2);
				}
				layoutParam.setMargins(1, 1, 1, 1);
				iv.setLayoutParams(layoutParam);
			}
			cntQry = (dragctrl.getChildCount() + colDrop) / colDrop;	// rows once the new brand is in
			layoutParam = new RelativeLayout.LayoutParams(
					(v.getLayoutParams().width / 2),
					(v.getLayoutParams().height / cntQry));
			// The new copy is number n+1. For even n it starts a row at the left below id n; for
			// odd n it goes right of id n, below id n-1. With 3 copies the fourth goes right of 3
			// and below 2.
			if (dragctrl.getChildCount() % 2 == 0)
				layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			else
				layoutParam.addRule(RelativeLayout.RIGHT_OF,
						dragctrl.getChildCount());

			if (dragctrl.getChildCount() % 2 == 0)
				layoutParam.addRule(RelativeLayout.BELOW,
						dragctrl.getChildCount());
			else
				layoutParam.addRule(RelativeLayout.BELOW,
						(dragctrl.getChildCount()) - 1);

			if (dragctrl.getChildCount() % 2 == 0)
				layoutParam.setMargins(5, 5, 0, 0);
			else
				layoutParam.setMargins(5, 5, 0, 0);
		}

		return layoutParam;

	}

	/**
	 * Colour-matrix filter: each colour channel becomes an equal-weight mix of red, green and blue
	 * plus a constant offset, and alpha is kept. It marks a tile already placed; clearColorFilter
	 * undoes it.
	 */
	private void setGrayScale(ImageView iv) {
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new float[] { 0.33f, 0.33f, 0.33f, 0, 50, 0.33f, 0.33f,
				0.33f, 0, 50, 0.33f, 0.33f, 0.33f, 0, 50, 0, 0, 0, 1, 0 });
		iv.setColorFilter(filter);
	}

	/**
	 * Replays saved answers: for each drawn tile it reads the element named after the tile's field
	 * inside the response element, and when the text is non-empty it drops the tile into the box
	 * tagged "Sc"+that text. The response element and each field element must exist, or the
	 * lookups fail.
	 */
	private void onSetData() {

		String val;
		Element el = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_" + ClsDeclaration.respId);
		for (int i = 0; i < mDragBrList.size(); i++) {

			int BrIndex = mDragBrList.get(i);
			String Qcols = ClsDeclaration.arrQre[BrIndex][28];
			// Tiles in mDragBrList always had "Active" set to "1" when drawn, so the value is
			// present.
			if (hsDragBrList.get("Active"+Qcols).equals("1")) {
				Node sNode = el.getElementsByTagName(Qcols).item(0);
				String BrCodeSel = sNode.getTextContent();
				if (BrCodeSel == null)
					BrCodeSel = "";
				// Restore a saved answer by dropping the brand into its scale box
				if (!BrCodeSel.equals("")){
					// A saved code with no matching box gives null here, and onActionDropped then
					// fails on it.
					View dragctrl = relDragParent.findViewWithTag("Sc"+BrCodeSel);
					val = hsDragBrList.get("Q" + Qcols);
					View vw = relDragParent.findViewWithTag(val);
					onActionDropped(vw, dragctrl);
				}

			}
			
		}

	}

	/**
	 * Collects the field names of every brand recorded under a "BR" key, drawn or masked, in
	 * HashMap order, which is not defined. arraysize must exceed that count by at least one, or
	 * the array overflows.
	 */
	public static String[] getImageDragFields(int arraysize) {
		String[] imgfld = new String[arraysize-1];

		int cnt = 0;

		for (String key : hsDragBrList.keySet()) {
			if (key.startsWith("BR")) {

				imgfld[cnt] = hsDragBrList.get(key);
				cnt++;

			}

		}
		return imgfld;
	}

	/**
	 * Looks up each key in strArray (normally field names) and returns the stored scale code. A
	 * field with no drop or a cleared drop gives "". Slots past strArray.length stay null, and
	 * strArray must not be longer than arraySize.
	 */
	public static String[] getImageDragValues(int arraySize, String[] strArray) {

		String[] impValues = new String[arraySize];

		for (int i = 0; i < strArray.length; i++) {
			String keyStr = strArray[i];
			String value = hsDragBrList.get(keyStr);
			if (value == null)
				value = "";
			impValues[i] = value;

		}

		return impValues;

	}

}
