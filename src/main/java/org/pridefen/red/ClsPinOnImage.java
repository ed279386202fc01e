/*
 * Builds an Android question in which scale icons are dragged onto an image to pin copies with
 * comment boxes, or dragged back to the panel to remove them. createPinOnImageLayout runs
 * createScalePanel, then createImagePanel, then onSetData, which rebuilds saved pins from
 * ClsDeclaration.gdataRow through the same onActionDropped used for live drops. The touch
 * listeners start drags with the touched view as local state. The drag listeners read that state
 * back and tell a panel icon (type tag "Scale") from a pin ("DropPanel"). Each pin stores its
 * position in view pixels and in image pixels, and the NoofBrand tag on imgDropBox counts pins.
 */
package org.pridefen.red;

import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.InputStream;

public class ClsPinOnImage {
	Context mContext;
	/**
	 * Key into ClsDeclaration.ParentViewCollection; its map gives the arrQre row ranges and the
	 * question name.
	 */
	int mParentId;
	RelativeLayout mParentLayout;
	/**
	 * Container for the image and all pins; because the field is static, it refers to the most
	 * recently built instance.
	 */
	static RelativeLayout relDropbox;
	LinearLayout linScalePanel;
	/**
	 * Width of the drop area; it also decides on which side of a pin its comment box opens.
	 */
	int relDropBoxWidth;
	/**
	 * The question image; its tags hold the native image width and height and the pin count
	 * NoofBrand.
	 */
	static ImageView imgDropBox;

	public ClsPinOnImage(Context _ctx, int ParentViewId,
			RelativeLayout _baseLayout) {
		mContext = _ctx;
		mParentId = ParentViewId;
		mParentLayout = _baseLayout;
		relDropBoxWidth = ClsBaseDesign.QuestionWd;
	}

	/**
	 * Order matters: the image panel is placed below the scale panel's id, and onSetData needs
	 * both the scale icons and the image size tags to exist.
	 */
	public void createPinOnImageLayout(int lastTemplateViewId) {
		// step1: create button panel
		int lastScaleId = createScalePanel(lastTemplateViewId);
		// step2: create image
		createImagePanel(lastScaleId);
		// step3 :Draw scaleview on image as per data/design in xml
		onSetData();
	}

	private int createScalePanel(int _prevTemplateId) {
		// Scale rows run from QREScStart inclusive to QREScEnd exclusive in arrQre. The columns
		// used are 3 (scale code), 4 (icon), 5 (group code), 6 (icon with comment) and 28 (prefix
		// of the saved data tags).
		int mStartIndx = Integer.parseInt(ClsDeclaration.ParentViewCollection
				.get(mParentId).get("QREScStart"));
		int mEndIndx = Integer.parseInt(ClsDeclaration.ParentViewCollection
				.get(mParentId).get("QREScEnd"));
		// create ScalePanel/panel having button;

		RelativeLayout.LayoutParams lyriParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lyriParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lyriParam.addRule(RelativeLayout.BELOW, _prevTemplateId);
		// create button pannel
		linScalePanel = new LinearLayout(mContext);
		linScalePanel.setOrientation(LinearLayout.VERTICAL);
		linScalePanel
				.setBackgroundResource(R.drawable.pinonimagepanel);
		// Ids are chained: this panel takes prevId+1 and the image panel takes one more, so the
		// image panel can be placed below this one by id.
		linScalePanel.setId(_prevTemplateId + 1);
		linScalePanel.setLayoutParams(lyriParam);
		linScalePanel
				.setOnDragListener(new Like_DislikePanelListener());
		// set panel
		String lsPrvShortCode = "";
		String lsShortCode = "";
		// create layoutparam for buttons
		LinearLayout.LayoutParams lytParam;
		ImageView ivLike;
		LinearLayout linInner;
		int count = 0;
		int j = 0;
		// Consecutive rows with the same column-5 code form one horizontal row, so codes A, A, B
		// give a row of two icons with weight sum 2, then a row of one icon.
		for (int i = mStartIndx; i < mEndIndx;) {	// i moves on in the while, one row per icon
			lsPrvShortCode = ClsDeclaration.arrQre[i][5];
			lsShortCode = ClsDeclaration.arrQre[mStartIndx + j][5];
			// create multiple weight for same shortcode group
			linInner = new LinearLayout(mContext);
			linInner.setOrientation(LinearLayout.HORIZONTAL);
			// add all options, up to the last one, having same shortcode
			while (i < mEndIndx && lsPrvShortCode.equals(lsShortCode)) {
				String lsScaleOption = ClsDeclaration.arrQre[mStartIndx + j][4];
				String lsScaleOptionWithComment = ClsDeclaration.arrQre[mStartIndx
						+ j][6];
				String lsIdScCode = ClsDeclaration.arrQre[mStartIndx + j][3];
				String lsBrCode = ClsDeclaration.arrQre[mStartIndx + j][28];

				lytParam = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lytParam.weight = 1.0f;
				// create like button
				ivLike = new ImageView(mContext);
				// Icons come from drawable resources named after the file name without ".png".
				String lsOptionName = lsScaleOption.replace(".png", "");
				ivLike.setImageResource(mContext.getResources().getIdentifier(
						lsOptionName, "drawable", mContext.getPackageName()));
				ivLike.setLayoutParams(lytParam);
				ivLike.setTag(R.string.tagIDScCode, lsIdScCode);
				ivLike.setTag(R.string.tagiconName, lsScaleOption);
				ivLike.setTag(R.string.tagiconNameWithComment,
						lsScaleOptionWithComment);
				ivLike.setTag(R.string.tagRatingViewType, "Scale");
				ivLike.setTag(R.string.tagBrField, lsBrCode);
				// This plain "Scale-" tag lets onSetData and the panel's drop listener find the
				// icon again by scale code.
				ivLike.setTag("Scale-" + lsIdScCode);
				ivLike.setOnTouchListener(new ScaleImageTouchListener());
				linInner.addView(ivLike);
				lsShortCode = ClsDeclaration.arrQre[mStartIndx + ++j][5];
				i++;
				count++;
			}
			// Each icon has weight 1, so the icons in a row share its width equally.
			linInner.setWeightSum(count);
			count = 0;
			linScalePanel.addView(linInner);

		}

		mParentLayout.addView(linScalePanel);

		return linScalePanel.getId();

	}

	private void createImagePanel(int _prevPanelId) {
		int mStartIndx = 0;
		String mImageName = "";
		String mImageSize;
		// Create image panel using relative layout
		// initialize relative layout
		relDropbox = new RelativeLayout(mContext);
		// set param for panel
		RelativeLayout.LayoutParams lyrPanelParam = new RelativeLayout.LayoutParams(
				relDropBoxWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		lyrPanelParam.addRule(RelativeLayout.BELOW, _prevPanelId);
		lyrPanelParam.setMargins(10, 5, 5, 5);
		// With rotation on, the image and its size come from the rotation arrays at the current
		// index; otherwise they come from columns 4 and 5 of the QREShortheadingStart row.
		if (ClsDeclaration.mRotateOn) {
			mImageName = ClsRotation.mRotateImage[ClsDeclaration.mRotateIndex];
			mImageSize = ClsRotation.mRotateImgSize[ClsDeclaration.mRotateIndex];

		} else {
			mStartIndx = Integer
					.parseInt(ClsDeclaration.ParentViewCollection
							.get(mParentId).get("QREShortheadingStart"));
			mImageName = ClsDeclaration.arrQre[mStartIndx][4];
			mImageSize = ClsDeclaration.arrQre[mStartIndx][5];

		}
		imgDropBox = new ImageView(mContext);
		imgDropBox.setAdjustViewBounds(true);
		// The pin count starts at zero for a freshly built image.
		imgDropBox.setTag(R.string.NoofBrand, 0);
		// The size is stored as "width:height"; the native pixel size is kept in tags for
		// getCoordinates.
		String[] lsImgSize = mImageSize.split(":");
		imgDropBox.setTag(R.string.imageWidth,
				Integer.parseInt(lsImgSize[0]));
		imgDropBox.setTag(R.string.imageheight,
				Integer.parseInt(lsImgSize[1]));
		// set param for image
		RelativeLayout.LayoutParams lyrImageParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lyrImageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		try {
			InputStream ims = mContext.getAssets().open(
					ClsDeclaration.ImageCapiPath + mImageName);
			// load image as Drawable
			Drawable d = Drawable.createFromStream(ims, null);
			// set image to ImageView
			imgDropBox.setImageDrawable(d);
		} catch (Exception ex) {
			Toast.makeText(mContext, "Image not found-" + mImageName,
					Toast.LENGTH_SHORT).show();
		}
		imgDropBox.setLayoutParams(lyrImageParam);
		imgDropBox.setOnDragListener(new DropBoxListener());
		relDropbox.addView(imgDropBox);
		// set id and parameter to panel
		relDropbox.setId(_prevPanelId + 1);
		relDropbox.setLayoutParams(lyrPanelParam);
		// add panel to parentlayout/baselayout
		mParentLayout.addView(relDropbox);
	}

	/**
	 * Creates a pin container holding an icon copy and a comment box inside relDropbox. For a live
	 * drop, the top margin is the drop y minus half the icon height. The left margin is the drop x
	 * plus the image's left offset minus half the icon width, so x 100, image left 40 and icon
	 * width 60 give 110. On redraw, the first saved value becomes the top margin and the second
	 * the left.
	 */
	private void onActionDropped(View p_vDraggedView, double p_iX,
			double p_iY, double p_itopX, double p_itopY,
			String p_lsComment, View btnDraggedImage, boolean IsRedraw) {
		String lsScalingCode = "";
		int TopMrgn = 0, LftMrgn = 0;
		ImageView p_iDraggedView = (ImageView) p_vDraggedView;
		if (IsRedraw) {
			TopMrgn = (int) p_itopX;
			LftMrgn = (int) p_itopY;
		} else {
			TopMrgn = ((int) p_iY) - (p_iDraggedView.getHeight() / 2);
			LftMrgn = ((int) p_iX) + btnDraggedImage.getLeft()
					- (p_iDraggedView.getWidth() / 2);

		}
		ImageView ivRateToDrop = new ImageView(mContext);
		String lsDragImageName = p_iDraggedView.getTag(
				R.string.tagiconName).toString();
		String lsDragImageNameWithComment = p_iDraggedView.getTag(
				R.string.tagiconNameWithComment).toString();
		String lsIdScCode = p_iDraggedView.getTag(
				R.string.tagIDScCode).toString();

		// Create Panel as RelaiveLayout to hold imageview and edittext
		RelativeLayout relComment = new RelativeLayout(mContext);
		// The "Rel-" and "Edit-" tags plus the scale code let ClearPreviousComment and
		// RemoveComment find this pin's views.
		relComment.setTag("Rel-" + lsIdScCode);
		// edittext for comment
		RelativeLayout.LayoutParams lytParamIVComment = new RelativeLayout.LayoutParams(
				150, RelativeLayout.LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams lytParamComment = new RelativeLayout.LayoutParams(
				50, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The fixed ids 9999 and 9998 serve only the RIGHT_OF rules inside this container, where
		// each id appears once.
		ivRateToDrop.setId(9999);
		ivRateToDrop.setTag(R.string.tagIDScCode, lsIdScCode);
		ivRateToDrop.setTag(R.string.tagiconName, lsDragImageName);
		ivRateToDrop.setTag(R.string.tagiconNameWithComment,
				lsDragImageNameWithComment);
		ivRateToDrop.setTag(R.string.tagRatingViewType, "DropPanel");
		ivRateToDrop.setOnTouchListener(new DropBoxTouchListener());
		// A pin with a saved comment starts with the with-comment icon; otherwise it starts with
		// the plain one.
		if (p_lsComment.equals("")) {
			lsScalingCode = p_iDraggedView.getTag(
					R.string.tagiconName).toString();
		} else {
			lsScalingCode = p_iDraggedView.getTag(
					R.string.tagiconNameWithComment).toString();
		}
		// set image to ImageView
		String lsOptionName = lsScalingCode.replace(".png", "");
		ivRateToDrop.setImageResource(mContext.getResources().getIdentifier(
				lsOptionName, "drawable", mContext.getPackageName()));

		// click on ivRateToDrop toggles the visibility of its edittext
		ivRateToDrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etComment;
				int lVisibility = relComment.findViewWithTag("Edit-" + v.getTag(R.string.tagIDScCode)).getVisibility();	// before all are hidden
				ClearPreviousComment();
				String lsIdScCode = v.getTag(R.string.tagIDScCode)
						.toString();
				etComment = (EditText) relComment.findViewWithTag("Edit-"
						+ lsIdScCode);
				// Toggle: an open box closes and a closed one opens, while ClearPreviousComment
				// has already closed every other box.
				if (lVisibility == View.VISIBLE)
					etComment.setVisibility(View.INVISIBLE);
				else
					etComment.setVisibility(View.VISIBLE);

			}
		});

		// create Edit text TO INPUT RESONE/COMMENT
		EditText etComment = new EditText(mContext);
		etComment.setHint("Comment here");
		etComment.setId(9998);
		etComment.setBackgroundResource(android.R.drawable.edit_text);
		// The text is set before the watcher is added, so restoring a saved comment does not
		// trigger an icon reload.
		etComment.setText(p_lsComment);
		etComment.setTag("Edit-" + lsIdScCode);
		etComment.setTag(R.string.tagiconName, lsDragImageName);
		etComment.setTag(R.string.tagiconNameWithComment,
				lsDragImageNameWithComment);
		// // set text change listner for comment
		etComment.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				String lImagePath = "";
				// Switches the pin icon, loaded here from assets, between the with-comment image
				// and the plain image as the comment becomes non-empty or empty.
				if (etComment.getText().length() > 0)
					lImagePath = etComment.getTag(
							R.string.tagiconNameWithComment).toString();
				else
					lImagePath = etComment.getTag(
							R.string.tagiconName).toString();

				try {
					InputStream ims = mContext.getAssets().open(
							ClsDeclaration.ImageCapiPath + lImagePath);
					// load image as Drawable
					Drawable d = Drawable.createFromStream(ims, null);
					// set image to ImageView
					ivRateToDrop.setImageDrawable(d);
				} catch (Exception ex) {
					Toast.makeText(mContext, "Image not found-" + lImagePath,
							Toast.LENGTH_SHORT).show();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		int lCommentLeft;
		// In the left half of the drop area, the icon sits at the drop point with the 150-pixel
		// box to its right. In the right half, the box goes left and the container shifts 150
		// pixels left, so width 600 and left 400 give 250.
		if (LftMrgn <= relDropBoxWidth / 2) {

			lytParamComment.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lytParamIVComment.addRule(RelativeLayout.RIGHT_OF,
					ivRateToDrop.getId());
			lCommentLeft = LftMrgn;
		} else {

			lytParamIVComment.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lytParamComment.addRule(RelativeLayout.RIGHT_OF,
					etComment.getId());
			lCommentLeft = LftMrgn - 150;
		}
		// lytParamComment, 50 wide, belongs to the icon, and lytParamIVComment, 150 wide, belongs
		// to the comment box.
		ivRateToDrop.setLayoutParams(lytParamComment);
		etComment.setLayoutParams(lytParamIVComment);

		relComment.addView(ivRateToDrop);
		relComment.addView(etComment);

		// set Margin TO DRPPED VIEW
		RelativeLayout.LayoutParams lytParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lytParam.topMargin = TopMrgn;
		lytParam.leftMargin = lCommentLeft;
		relComment.setLayoutParams(lytParam);
		relDropbox.addView(relComment);
		// Only a view typed "Scale" raises the pin count; moving an existing pin leaves the count
		// unchanged.
		if (!p_vDraggedView.getTag(R.string.tagRatingViewType).toString()
				.equals("DropPanel")) {
			int brandcount = (Integer) imgDropBox
					.getTag(R.string.NoofBrand);
			brandcount = brandcount + 1;
			imgDropBox.setTag(R.string.NoofBrand,
					brandcount);
		}
		// calculate co-ordinate of selected image
		int lmCordinateArr[];
		// On redraw, the view size saved with the answer is used, so the stored drop point maps to
		// the same image pixel even if the view is now a different size.
		if (IsRedraw) {
			String lsSubQname = ClsDeclaration.ParentViewCollection
					.get(mParentId).get("Qname");
			lmCordinateArr = getCoordinates(
					Integer.parseInt(ClsDeclaration.gdataRow
							.getElementsByTagName(lsSubQname + "_View_Width")
							.item(0).getTextContent()),
					Integer.parseInt(ClsDeclaration.gdataRow
							.getElementsByTagName(lsSubQname + "_View_Height")
							.item(0).getTextContent()), p_iX, p_iY);

		} else {
			lmCordinateArr = getCoordinates(imgDropBox.getWidth(),
					imgDropBox.getHeight(), p_iX, p_iY);
		}

		// The image-pixel position, the margins and the raw drop point are kept as tags on the pin
		// container.
		relComment.setTag(R.string.imageX, lmCordinateArr[0]);
		relComment.setTag(R.string.imageY, lmCordinateArr[1]);
		relComment.setTag(R.string.imageeventTop, TopMrgn);
		relComment.setTag(R.string.imageeventLeft, LftMrgn);
		relComment.setTag(R.string.imageeventX, p_iX);
		relComment.setTag(R.string.imageeventY, p_iY);

	}

	/**
	 * Hides the comment box of each pin for this question's scale codes, skipping codes with no
	 * pin.
	 */
	private void ClearPreviousComment() {
		int mStartIndx = Integer.parseInt(ClsDeclaration.ParentViewCollection
				.get(mParentId).get("QREScStart"));
		int mEndIndx = Integer.parseInt(ClsDeclaration.ParentViewCollection
				.get(mParentId).get("QREScEnd"));
		for (int i = mStartIndx; i < mEndIndx; i++) {
			String lsScCode = ClsDeclaration.arrQre[i][3];
			RelativeLayout lRelImgComment = (RelativeLayout) relDropbox
					.findViewWithTag("Rel-" + lsScCode);
			if (lRelImgComment == null)
				continue;
			EditText etComment = (EditText) lRelImgComment
					.findViewWithTag("Edit-" + lsScCode);
			if (etComment == null)
				continue;
			etComment.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the pin's comment text and removes its container, so callers can carry the comment
	 * over to the pin that replaces it; a pin for the code is expected to exist.
	 */
	private String RemoveComment(String lsIdScCode) {
		View lRelImgComment = relDropbox
				.findViewWithTag("Rel-" + lsIdScCode);
		EditText etComment = (EditText) relDropbox.findViewWithTag("Edit-"
				+ lsIdScCode);
		String lsPrevReason = etComment.getText().toString();
		relDropbox.removeView(lRelImgComment);
		return lsPrevReason;
	}

	/**
	 * Maps a point in view pixels to native image pixels for an image scaled to fit and centred.
	 * The smaller scale ratio is used, and the centring offset on the other axis is subtracted.
	 * For a 600x800 view and a 1200x1200 image, the ratio is 0.5 and yinc = 400 - 300 = 100, so
	 * point (300, 400) maps to (600, 600).
	 */
	private int[] getCoordinates(int pWidth, int pHeight, double pX, double pY) {
		int[] retArr = new int[2];
		float widthRatio;
		float heightRatio;
		float lfRatio;
		int yinc = 0, xinc = 0;
		double lyRatio, lxRatio;
		int ImgWidth = (Integer) imgDropBox
				.getTag(R.string.imageWidth);
		int ImgHeight = (Integer) imgDropBox
				.getTag(R.string.imageheight);
		widthRatio = (float) pWidth / (float) ImgWidth;
		heightRatio = (float) pHeight / (float) ImgHeight;
		lfRatio = Math.min(widthRatio, heightRatio);
		// When width limits the scale, the image fills the width with empty bands above and below;
		// the else branch handles the opposite case.
		if (widthRatio <= heightRatio)
			// # Matched from width
			yinc = (int) (pHeight / 2 - (float) ImgHeight
					* lfRatio / 2.0f);
		else
			// # Matched from Height
			xinc = (int) (pWidth / 2 - (float) ImgWidth * lfRatio / 2.0f);

		lyRatio = pY - yinc;
		lxRatio = pX - xinc;
		retArr[0] = (int) (lxRatio / lfRatio);
		retArr[1] = (int) (lyRatio / lfRatio);

		return retArr;

	}

	/**
	 * Rebuilds saved pins: for each scale row, the data tags are named from column 28, with "_"
	 * and the rotation code appended when rotation is on.
	 */
	private void onSetData() {
		int mStartIndx = Integer.parseInt(ClsDeclaration.ParentViewCollection
				.get(mParentId).get("QREScStart"));
		int mEndIndx = Integer.parseInt(ClsDeclaration.ParentViewCollection
				.get(mParentId).get("QREScEnd"));
		for (int i = mStartIndx; i < mEndIndx; i++) {
			String lsSCcode = ClsDeclaration.arrQre[i][3];
			String lsBrcode = ClsDeclaration.arrQre[i][28];
			if (ClsDeclaration.mRotateOn) {

				lsBrcode = lsBrcode + "_"
						+ ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex];
			}

			// read top x,y
			String Point_toplft = ClsDeclaration.gdataRow
					.getElementsByTagName(lsBrcode + "_TopLeft")
					.item(0).getTextContent();
			if (Point_toplft == null)
				Point_toplft = "";
			// An empty _TopLeft value means no pin was saved for this scale code.
			if (Point_toplft.equals(""))
				continue;
			String[] lXY = Point_toplft.split(",");
			double ltopX = Double.parseDouble(lXY[0]);
			double ltopY = Double.parseDouble(lXY[1]);
			// read previous reason
			String OldReason = ClsDeclaration.gdataRow
					.getElementsByTagName(lsBrcode + "_Comment")
					.item(0).getTextContent();
			if (OldReason == null)
				OldReason = "";
			// get scaleimage Code(copy)
			View lsScaleImage = linScalePanel.findViewWithTag("Scale-"
					+ lsSCcode);
			// CHECK IF IMAGE allready removed or not
			if (lsScaleImage.getTag(R.string.tagRatingViewType).toString()
					.equals("DropPanel")) {
				OldReason = RemoveComment(lsScaleImage.getTag(
						R.string.tagIDScCode).toString());
			}
			// read point x,y
			String pointXY = ClsDeclaration.gdataRow
					.getElementsByTagName(lsBrcode + "_eventXY")
					.item(0).getTextContent();
			if (pointXY == null)
				pointXY = "";
			// _eventXY holds the raw drop point as "x,y"; it is passed on so the pin keeps the
			// same image coordinates.
			String[] lxy = pointXY.split(",");
			double lX = Double.parseDouble(lxy[0]);
			double lY = Double.parseDouble(lxy[1]);

			onActionDropped(lsScaleImage, lX, lY, ltopX, ltopY, OldReason,
					imgDropBox, true);
			// Hiding the scale icon marks it as used, as a live drop does; ClearPreviousComment
			// then closes the comment boxes, which a new pin shows by default.
			lsScaleImage.setVisibility(View.INVISIBLE);
			ClearPreviousComment();
		}
	}

	/**
	 * Drop listener on the image: dropping an icon pins it, and dropping a pin moves it.
	 */
	private final class DropBoxListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			int dragEvent = event.getAction();
			switch (dragEvent) {
			case DragEvent.ACTION_DRAG_ENTERED:
				// Entering the image closes any open comment box.
				ClearPreviousComment();
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				break;
			case DragEvent.ACTION_DROP:
				// The local state is the view that the touch listeners passed to startDrag.
				View view = (View) event.getLocalState();
				String lsPrevReason = "";
				if (view.getTag(R.string.tagRatingViewType).toString()
						.equals("DropPanel")) {
					lsPrevReason = RemoveComment(view.getTag(
							R.string.tagIDScCode).toString());
				}
				// Event coordinates are relative to the image view, which is also passed so that
				// its left offset can be added.
				double iX = event.getX();
				double iY = event.getY();
				onActionDropped(view, iX, iY, 0, 0, lsPrevReason, v, false);
				// hide the selected(xml)
				view.setVisibility(View.INVISIBLE);
				break;
			case DragEvent.ACTION_DRAG_STARTED:

				break;
			default:
				break;
			}
			// Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
			// receiving the rest of the drag.
			return true;
		}
	}

	/**
	 * Drop listener on the scale panel: dropping a pin here removes it, and the matching scale
	 * icon is shown again.
	 */
	private final class Like_DislikePanelListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			int dragEvent = event.getAction();
			switch (dragEvent) {
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				break;
			case DragEvent.ACTION_DROP:
				View view = (View) event.getLocalState();
				String lViewTag = view.getTag(R.string.tagRatingViewType)
						.toString();
				if (lViewTag.equals("DropPanel")) {
					String lsIdScCode = view.getTag(R.string.tagIDScCode)
							.toString();
					RemoveComment(lsIdScCode);
				}
				View viewRestore = v.findViewWithTag("Scale-"
						+ view.getTag(R.string.tagIDScCode).toString());
				viewRestore.setVisibility(View.VISIBLE);
				// Only removing a pin lowers the count, mirroring the increase in onActionDropped.
				if (view.getTag(R.string.tagRatingViewType).toString()
						.equals("DropPanel")) {
					int brandcount = (Integer) imgDropBox
							.getTag(R.string.NoofBrand);
					brandcount = brandcount - 1;
					imgDropBox.setTag(R.string.NoofBrand,
							brandcount);
				}
				break;
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Starts dragging a pin on touch-down, with an empty clip and the pin itself as local state.
	 */
	private class DropBoxTouchListener implements View.OnTouchListener {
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
	 * Starts dragging a scale icon on touch-down; the drop listeners read only the local state,
	 * not the clip items.
	 */
	private class ScaleImageTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				String text = "";
				ClipData data = ClipData.newPlainText(text, text);
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
				data.addItem(new ClipData.Item(text));
				v.startDrag(data, shadowBuilder, v, 0);
				return true;
			} else {
				return false;
			}
		}
	}

}
