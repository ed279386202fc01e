/*
 * Builds a product shelf screen inside a parent RelativeLayout from the question settings in
 * ClsDeclaration.ParentViewCollection and the product rows in ClsDeclaration.arrQre. createShelf
 * may first add a cart panel, then a vertical scroll view, then one horizontally scrolling shelf
 * row for each run of products that share a group value. Tapping a product opens a dialog with its
 * big image and, when the cart is on, an add button that copies the small image into the cart row.
 * The static linCartshelf links the panel to every later add and remove, so the panel must exist
 * before any cart cell is added.
 */
package org.pridefen.red;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.HashMap;

public class ClsShelfForm
{
	/**
	 * Horizontal container inside the cart panel, set by CreateAddToCartPanel and filled by
	 * ArrangeCartShelf and each cell's remove button. Because it is static, it points at the panel
	 * of the most recently built shelf.
	 */
	public static LinearLayout linCartshelf;

	/**
	 * Returns the cart panel's id when mViewZoom is "1", otherwise the id passed in.
	 */
	public int createShelf(Context context, int qid, RelativeLayout rParentlayout, int lastCreatedWidgedId)
	{
		// An mViewZoom of "1" turns the cart on. The panel is made first so linCartshelf is set
		// before ArrangeItemInShelf may place preselected products in it.
		if (ClsDeclaration.ParentViewCollection.get(qid).get("mViewZoom").equals("1"))
		{
			lastCreatedWidgedId = CreateAddToCartPanel(context, lastCreatedWidgedId, rParentlayout, qid);
		}
		RelativeLayout Scrollablelayout = CreateScrollableShelf(context, rParentlayout, lastCreatedWidgedId);
		ArrangeItemInShelf(context, qid, Scrollablelayout, lastCreatedWidgedId, rParentlayout);

		return lastCreatedWidgedId;
	}

	@SuppressWarnings("deprecation")
	private void ArrangeItemInShelf(final Context mContext, int ParentViewid, RelativeLayout PScrollablelayout, int lastkwdtMainlayout, final RelativeLayout mParentContainer)
	{
		// Products occupy arrQre rows from QREStart inclusive up to QREEnd exclusive.
		final int mFirstZoom = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(ParentViewid).get("QREStart"));
		final int mLast = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(ParentViewid).get("QREEnd"));
		final String mShowAddToCart = ClsDeclaration.ParentViewCollection.get(ParentViewid).get("mViewZoom");
		// Stays null when the cart is off, and is only read under the same mViewZoom check.
		HashMap<String, String> splitedBrandArr = null;
		if (mShowAddToCart.equals("1"))
		{
			final int mHeaderQre = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(ParentViewid).get("QREHeading"));

			ClsFunction objClsFunction = new ClsFunction();
			final int nCodeWidth = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(ParentViewid).get("codewidth"));
			// Column 28 of the heading question's arrQreBinary row names the gdataRow element that
			// holds the saved product codes. Spaces are stripped before the text is cut by
			// codewidth.
			final String mViewZoomFld = ClsDeclaration.arrQreBinary[mHeaderQre][28];
			final String BrandsFields = ClsDeclaration.gdataRow.getElementsByTagName(mViewZoomFld).item(0).getTextContent().replace(" ", "");
			splitedBrandArr = objClsFunction.splittingByCodewidth(BrandsFields, nCodeWidth);
		}
		int iterator = 0;
		// i and iterator advance together, so mFirstZoom + iterator always equals i. Example: with
		// QREStart 10, QREEnd 15 and column 6 of rows 10 to 14 reading A, A, B, B, B, there are
		// two rows. The first holds images 10 and 11, the second holds 12, 13 and 14, after which
		// i is 15 and the loop ends.
		for (int i = mFirstZoom; i < mLast;)	// i moves on in the while, one row per product
		{
			String currgroup = ClsDeclaration.arrQre[i][6];
			RelativeLayout.LayoutParams RsclParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Each row sits below the row made in the previous pass, whose id is one less.
			RsclParams.addRule(RelativeLayout.BELOW, lastkwdtMainlayout - 1);
			RsclParams.setMargins(10, 0, 0, 0);

			LinearLayout ShelfLayout = new LinearLayout(mContext);
			ShelfLayout.setId(lastkwdtMainlayout);
			ShelfLayout.setLayoutParams(RsclParams);
			ShelfLayout.setBackgroundResource(R.drawable.shelf);

			// The scroll width is the shared question width, so long rows scroll sideways instead
			// of widening the screen.
			LinearLayout.LayoutParams scrollparam = new LinearLayout.LayoutParams(ClsBaseDesign.QuestionWd, LayoutParams.WRAP_CONTENT);

			HorizontalScrollView zoomScroll = new HorizontalScrollView(mContext);

			LinearLayout zoomimagelayout = new LinearLayout(mContext);
			zoomimagelayout.setPadding(10, 10, 0, 25);
			zoomimagelayout.setGravity(Gravity.BOTTOM);

			// This starts equal to currgroup, so every row takes at least one product.
			String nextgroup = ClsDeclaration.arrQre[mFirstZoom + iterator][6];

			// consecutive items of the same group, up to the last product, go onto one shelf row
			while (i < mLast && currgroup.equals(nextgroup))
			{
				currgroup = nextgroup;
				LinearLayout.LayoutParams Imageparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);

				ImageView imageView = new ImageView(mContext);

				String BigImgName = ClsDeclaration.arrQre[mFirstZoom + iterator][4];
				String Productcode = ClsDeclaration.arrQre[mFirstZoom + iterator][3];

				String mBigimage = ClsDeclaration.arrQre[mFirstZoom + iterator][7];
				// A missing or empty column 7 falls back to the small image name from column 4, so
				// the dialog then shows the small image.
				mBigimage = (mBigimage == null) ? "" : mBigimage;

				if (mBigimage.equals(""))
				{
					mBigimage = BigImgName;
				}

				// The tags carry the image names, the cart state and the product code, so the
				// click handlers and ArrangeCartShelf can work from the view alone. isAddedToCart
				// starts at "0".
				imageView.setTag(R.string.bigimagename, mBigimage);
				imageView.setTag(R.string.smallimagename, BigImgName);
				imageView.setTag(R.string.isAddedToCart, "0");
				imageView.setTag(R.string.tagBrcode, Productcode);

				try
				{
					// Drawable resource names have no extension, so ".png" is cut off before the
					// lookup by name in the app package.
					BigImgName = BigImgName.replace(".png", "");
					imageView.setImageResource(mContext.getResources().getIdentifier(BigImgName, "drawable", mContext.getPackageName()));
				}
				catch (Exception e)
				{
					Toast.makeText(mContext, "Image not found-" + BigImgName, Toast.LENGTH_SHORT).show();
				}
				imageView.setAdjustViewBounds(true);

				imageView.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Stops the parent container from intercepting this gesture so the
						// horizontal scroll keeps it. Returning false still lets the click
						// listener fire.
						mParentContainer.requestDisallowInterceptTouchEvent(true);
						return false;
					}

				});

				imageView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						PopupToAddToCart(v, mContext, mShowAddToCart, mParentContainer);
					}
				});

				String smallimgname = imageView.getTag(R.string.smallimagename).toString();

				if (mShowAddToCart.equals("1"))
				{
					// Products whose code is among the saved codes go straight into the cart,
					// which also sets their isAddedToCart tag to "1".
					if (splitedBrandArr.containsValue(Productcode))
					{
						ArrangeCartShelf(mContext, smallimgname, imageView, mParentContainer);
					}
				}

				imageView.setLayoutParams(Imageparam);
				zoomimagelayout.addView(imageView);

				iterator++;
				// Reads the group of the next row before i is raised, which ends the row when the
				// group changes.
				nextgroup = ClsDeclaration.arrQre[mFirstZoom + iterator][6];
				i++;
			}
			zoomScroll.setLayoutParams(scrollparam);
			zoomScroll.addView(zoomimagelayout);
			ShelfLayout.addView(zoomScroll);
			PScrollablelayout.addView(ShelfLayout);

			// The next row takes the next id and is placed below this one.
			lastkwdtMainlayout++;
		}
	}

	private RelativeLayout CreateScrollableShelf(Context mContext, RelativeLayout kwdtMainlayout, int lastpassedval)
	{
		final ScrollView NSSV = new ScrollView(mContext);

		RelativeLayout.LayoutParams ScrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The scroll view is placed below the last widget and given the next id. The increment is
		// local and is not returned.
		ScrollParams.addRule(RelativeLayout.BELOW, lastpassedval);

		NSSV.setLayoutParams(ScrollParams);

		RelativeLayout Scrollablelayout = new RelativeLayout(mContext);

		NSSV.addView(Scrollablelayout);
		lastpassedval++;
		NSSV.setId(lastpassedval);

		kwdtMainlayout.addView(NSSV);
		return Scrollablelayout;
	}

	private void PopupToAddToCart(final View v, final Context mContext, String mShowAddToCart, final RelativeLayout mParentContainer)
	{
		final Dialog zoomDlg = new Dialog(mContext);
		zoomDlg.setContentView(R.layout.layout_add_to_cart_popup);
		ImageView imzoom = (ImageView) zoomDlg.findViewById(R.id.imgBrand);
		final ImageView imbrand = (ImageView) v;
		String bigimgnm = imbrand.getTag(R.string.bigimagename).toString();
		try{
			bigimgnm = bigimgnm.replace(".png", "");
			imzoom.setImageResource(mContext.getResources().getIdentifier(bigimgnm, "drawable", mContext.getPackageName()));
		}catch (Exception e) {
			Toast.makeText(mContext, "Image not found-"+bigimgnm, Toast.LENGTH_SHORT).show();
		}		
		

		ImageView ivClose = (ImageView) zoomDlg.findViewById(R.id.close);
		ivClose.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				zoomDlg.dismiss();
			}
		});

		ImageView ivAddToCart = (ImageView) zoomDlg.findViewById(R.id.addtocart);
		// With the cart off, the button is hidden but keeps its layout space.
		if (mShowAddToCart.equals("0"))
		{
			ivAddToCart.setVisibility(View.INVISIBLE);
		}

		ivAddToCart.setTag(R.string.bigimagename, imbrand.getTag(R.string.bigimagename));
		ivAddToCart.setTag(R.string.smallimagename, imbrand.getTag(R.string.smallimagename));

		ivAddToCart.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View vcart)
			{
				ImageView ivTemp = imbrand;
				// The "0" check keeps a product from getting a second cart cell. The tag goes back
				// to "0" only when that cell's remove button is pressed.
				if (ivTemp.getTag(R.string.isAddedToCart).toString().equals("0"))
				{
					
					String smallimgname = ivTemp.getTag(R.string.smallimagename).toString();
					ArrangeCartShelf(mContext, smallimgname, ivTemp, mParentContainer);

					ivTemp.setTag(R.string.isAddedToCart, "1");
				}
				zoomDlg.dismiss();
			}
		});

		zoomDlg.show();
	}
	
	// arrange brands inside cart shelf
	private void ArrangeCartShelf(Context mContext, String smallimgname, final ImageView shelfimageView, final RelativeLayout mParentContainer)
	{
		// The product is marked at once so its popup will not add it again.
		shelfimageView.setTag(R.string.isAddedToCart, "1");
		FrameLayout.LayoutParams frScale = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frScale.gravity = Gravity.TOP;
		frScale.bottomMargin = 10;

		final FrameLayout frameCell = new FrameLayout(mContext);
		frameCell.setPadding(5, 0, 0, 0);

		// The cell is tagged with the product code, which shows which product each cart cell
		// holds.
		frameCell.setTag(shelfimageView.getTag(R.string.tagBrcode).toString());

		ImageView CImageView = new ImageView(mContext);
		try{
			smallimgname = smallimgname.replace(".png", "");
			CImageView.setImageResource(mContext.getResources().getIdentifier(smallimgname, "drawable", mContext.getPackageName()));
		}catch (Exception e) {
			Toast.makeText(mContext, "Image not found-"+smallimgname, Toast.LENGTH_SHORT).show();
		}		
		CImageView.setAdjustViewBounds(true);
		CImageView.setLayoutParams(frScale);
		frameCell.addView(CImageView);

		//imageview for remove from cart
		FrameLayout.LayoutParams Imageparam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The remove button sits at the bottom centre over the image, which is aligned to the top
		// with a 10 px gap below.
		Imageparam.gravity = Gravity.BOTTOM | Gravity.CENTER;

		ImageView ivRemove = new ImageView(mContext);
		ivRemove.setImageResource(R.drawable.removefromcart);
		ivRemove.setContentDescription("Remove");
		ivRemove.setLayoutParams(Imageparam);
		ivRemove.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the flag lets the product be added again from its popup.
				shelfimageView.setTag(R.string.isAddedToCart, "0");
				linCartshelf.removeView(frameCell);
			}
		});
		frameCell.addView(ivRemove);

		CImageView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Same as for shelf images: the parent does not intercept, so the cart row can
				// scroll sideways.
				mParentContainer.requestDisallowInterceptTouchEvent(true);
				return false;
			}

		});

		linCartshelf.addView(frameCell);

	}

	/**
	 * Builds an empty cart row with the cartback background, placed below lastpassedval and given
	 * the next id, which it returns.
	 */
	private int CreateAddToCartPanel(Context mContext, int lastpassedval, RelativeLayout kwdtMainlayout, final int ParentViewid)
	{

		RelativeLayout.LayoutParams RScrlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RScrlParams.addRule(RelativeLayout.BELOW, lastpassedval);
		RScrlParams.setMargins(10, 0, 0, 0);

		LinearLayout ShelfLayout = new LinearLayout(mContext);
		lastpassedval++;
		ShelfLayout.setId(lastpassedval);
		ShelfLayout.setLayoutParams(RScrlParams);
		ShelfLayout.setBackgroundResource(R.drawable.cartback);

		LinearLayout.LayoutParams scrollparam = new LinearLayout.LayoutParams(ClsBaseDesign.QuestionWd, LayoutParams.WRAP_CONTENT);

		HorizontalScrollView zoomScroll = new HorizontalScrollView(mContext);

		LinearLayout zoomimagelayout = new LinearLayout(mContext);
		zoomimagelayout.setPadding(10, 10, 0, 25);
		zoomimagelayout.setGravity(Gravity.BOTTOM);
		zoomScroll.setLayoutParams(scrollparam);
		zoomScroll.addView(zoomimagelayout);
		ShelfLayout.addView(zoomScroll);
		// The inner linear layout, not the scroll view, is kept so that added cells line up inside
		// the scrolling row.
		linCartshelf = zoomimagelayout;
		kwdtMainlayout.addView(ShelfLayout);

		return lastpassedval;
	}
}
