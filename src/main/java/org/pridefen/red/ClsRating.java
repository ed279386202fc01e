/*
 * Builds a rating grid inside one RelativeLayout. Each question in the QREStart..QREEnd range of
 * row qNo-1 in list1 becomes a row: a brand view, a run of scale images from QREScStart..QREScEnd
 * with their labels, and a thin separator strip. The brand view, tagged "Brand"+n, carries the
 * row's chosen code; scale images that don't match it are grayed, and a click moves the colour to
 * the clicked image and stores its code on the brand view. checkForScaleSelection, getRatingData
 * and getRatingFields later read those brand views back by the same tags, while texts, images,
 * fonts and the response XML come from static ClsDeclaration state.
 */
package org.pridefen.red;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class ClsRating {

	public RelativeLayout createRatingViewWithSmiley(Context context, int qNo,List<HashMap<String, String>> list1,String strGridSize, int langDisplay) {
		
		Element _element = null;
		_element = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_" + ClsDeclaration.respId);
		
		int scStart, scEnd;
		// Integer.parseInt throws if any of these four values is missing or not numeric; both
		// loops below stop before the End value, so QREEnd and QREScEnd are exclusive.
		scStart = Integer.parseInt(list1.get(qNo-1).get("QREScStart"));
		scEnd = Integer.parseInt(list1.get(qNo-1).get("QREScEnd"));
		int qStart, QEnd;
		qStart = Integer.parseInt(list1.get(qNo-1).get("QREStart"));
		QEnd = Integer.parseInt(list1.get(qNo-1).get("QREEnd"));
		
		ArrayList<String> arrQ=new ArrayList<String>(); // For multiple reading mask questions list.
		
		String strMaskFlag=list1.get(qNo-1).get("mRMask");
		String strMaskCode = list1.get(qNo-1).get("CodeWidthSy");
		HashMap<String, String > hmapMask=new HashMap<String, String>();
		// hmapMask is filled only when the flag is "1", and the check in the loop calls
		// hmapMask.get only then, because && stops at a false flag.
		if( (strMaskFlag).equals("1"))
			hmapMask=new ClsMask().onMask(strMaskCode,qStart,QEnd,30);
		
		// Example: "grid:400,600" gives strFirstIndex "400,600", height "400" and width "600"; the
		// width also sizes every separator strip.
		String strFirstIndex=strGridSize.substring(strGridSize.indexOf(":")+1); // format: ...:height,width
		String strHeight=strFirstIndex.substring(0,strFirstIndex.indexOf(","));
		String strWidht=strFirstIndex.substring(strFirstIndex.indexOf(",")+1);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Integer.parseInt(strWidht),Integer.parseInt(strHeight));
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(lp);

		// View ids are handed out in sequence from lastViewId so RelativeLayout rules can refer to
		// them; previousDynId is the id of the last separator, the anchor for the next row.
		int previousDynId = 0;
		int lastViewId = 0;
		// brchklbl rises for every question, masked or not, so "Brand" numbers can have gaps.
		int brchklbl = 1;// label checking square for brand label
		int countrow = 0;
		int currQ = 0;
		
		String strIsStandardDisplayOrder=list1.get(qNo-1).get("mRDO");

		for (int DynQuestions = qStart; DynQuestions < QEnd; DynQuestions++) {

			// currQ keeps the loop position because the display order lookup overwrites
			// DynQuestions; with qStart 10 and "st2" mapped to 3, the second row shows question
			// 13.
			currQ = DynQuestions;
			if(!strIsStandardDisplayOrder.equals("0")) // non-standard display order: take the question position from the display order map
				 
				DynQuestions =qStart+ ClsDisplayOrder.hsDisplay.get("st"+brchklbl);
					 
			
			String strQycolumn = ClsDeclaration.arrQre[DynQuestions][3];
			String strQycolumn2=ClsDeclaration.arrQre[DynQuestions][28];// column holding the rating field name
			
			// Masked rows only record their rating field name in arrQ and get no views.
			if(strMaskFlag.equals("1") && hmapMask.get(strQycolumn).equals("1")) // remove of the cols(response data of the cols)
			{
				arrQ.add(strQycolumn2); 
				
			}
			else
			{
				String currdat = "";
				// The stored answer decides which scale image starts in colour; a null text
				// becomes "", which leaves every image gray unless a scale code is empty.
				currdat = _element.getElementsByTagName(strQycolumn2).item(0).getTextContent();

		
				if (currdat == null)
					currdat = "";

				countrow++;

				lp = new RelativeLayout.LayoutParams(100,100);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				String imgName =ClsDeclaration.arrQre[DynQuestions][4];
				if (imgName == null)
					imgName = "";

				{	// the brand view holds the rating, with or without an image

					ImageView imag = new ImageView(context);
					// tagSmCheckCode starts as the stored answer and is overwritten by the click
					// handlers; the readers below take the row's result from it.
					imag.setTag(R.string.tagSmCheckCode, currdat);

					String strImgPath=ClsDeclaration.ImageCapiPath+ ""	+ imgName;
					if (!imgName.equals("")) try {
						InputStream ims = context.getAssets().open(strImgPath);
						imag.setBackgroundDrawable(Drawable.createFromStream(ims,null));
						ims.close();
					} catch (Exception e) {
						Toast.makeText(context, "Image not found "+strImgPath, Toast.LENGTH_SHORT).show();
					}
					if (countrow == 1)
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else
						lp.addRule(RelativeLayout.BELOW, previousDynId);

					lp.setMargins(5, 5, 0, 0); 
					
					imag.setId(countrow);
					// findViewWithTag matches this plain tag; the keyed tags hold the code and the
					// rating field name.
					imag.setTag("Brand"+brchklbl);
					imag.setTag(R.string.tagRatingField,strQycolumn2);
					imag.setLayoutParams(lp);
					rl.addView(imag); 
					
				}
				String qnImg = ""; 
				// Trace for the first row with one label per point: countrow is 1, so the brand
				// view gets id 1 and aligns to the top, then image 2, label 3, image 4, label 5;
				// with langDisplay 2 each point uses three ids.
				lastViewId = countrow;
				int scNo=1;
				for (int qRC = scStart; qRC < scEnd; qRC++) {
					
					qnImg = ClsDeclaration.arrQre[qRC][4];
					String strChecked =  ClsDeclaration.arrQre[qRC][3];
					lp = new RelativeLayout.LayoutParams(40,40); // ImageView layout
					if(countrow==1)
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					else
						lp.addRule(RelativeLayout.BELOW, previousDynId);
		
					
					// The first image sits right of the brand view, and each later one right of
					// the previous label, which holds the last id here.
					lp.addRule(RelativeLayout.RIGHT_OF, lastViewId);
					lp.setMargins(15, 5, 0, 0); // left top right bottom
		
					ImageView img = new ImageView(context);
					 
					String strImgPath = ClsDeclaration.ImageCapiPath+ "" + qnImg;
					try {
						InputStream ims = context.getAssets().open(strImgPath);
						img.setImageDrawable(Drawable.createFromStream(ims, null));
						ims.close();
					} catch (Exception e1) {
						Toast.makeText(context, "Image not found "+strImgPath, Toast.LENGTH_SHORT).show();
					}  
					lastViewId = ++lastViewId;
					img.setId(lastViewId); 
					// For row 3, point 2 the tag is "3_2"; tagSmScIndex holds the number of scale
					// points and tagSmCode the code from column 3 of the scale entry.
					img.setTag(R.string.tagSmiley, brchklbl + "_"+scNo); // br label + "_"+ scaledno
					img.setTag(brchklbl + "_"+scNo);
					img.setTag(R.string.tagSmScIndex, scEnd - scStart);
					img.setTag(R.string.tagSmCode, strChecked);
					img.setLayoutParams(lp);	
					rl.addView(img);
					 		
					if (!currdat.equals(strChecked)) {
						setGrayScale(img);
					}

					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View imv) {
							// All rows share one layout, so the parent is the whole grid; the row
							// number parsed from the tag limits the search to
							// "brno_1".."brno_scDiff".
							RelativeLayout row = (RelativeLayout) imv
									.getParent();
							String sTage = (String) imv.getTag(R.string.tagSmiley);
							String strCode = (String) imv.getTag(R.string.tagSmCode);
							int brno = Integer.parseInt(sTage.split("_")[0]);
							int scDiff = (Integer) imv.getTag(R.string.tagSmScIndex);
							for (int sc = 1; sc <= scDiff; sc++) {
								ImageView currImg = (ImageView) row.findViewWithTag(brno + "_" + sc);
								setGrayScale(currImg);
							}
							((ImageView) imv).clearColorFilter();
							((ImageView) row.findViewWithTag("Brand" + brno)).setTag(R.string.tagSmCheckCode, strCode);
							
						}
					});
					
					lp = new RelativeLayout.LayoutParams(30, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); //TextView Layout 
					// The label goes under its image and right of the view before it, which lines
					// it up with the image's column.
					lp.addRule(RelativeLayout.BELOW, lastViewId);
					lp.addRule(RelativeLayout.RIGHT_OF, lastViewId-1);
					lp.setMargins(15, 5, 0, 0); // left top right bottom
					TextView txt = new TextView(context);
					String strRegtxt = ClsDeclaration.arrQre[qRC][ClsDeclaration.regcolumnnumber];
					String strStdtxt =  ClsDeclaration.arrQre[qRC][ClsDeclaration.standardLangCol];
					
					
					// With langDisplay 2, the standard label comes first and the regional one
					// right of it; otherwise one label is shown, regional if gblnTranslation is
					// set, standard if not.
					if(langDisplay==2)
					{
						txt.setText(strStdtxt);
						if(ClsDeclaration.ApplyFont)
							txt.setTypeface(ClsDeclaration.standardFnt);

						txt.setTextSize(ClsDeclaration.standardFntSize);
						txt.setGravity(Gravity.CENTER);// text Center alignment	
						
						lastViewId = ++lastViewId;
						txt.setId(lastViewId);
						txt.setLayoutParams(lp);
						rl.addView(txt);
						
						txt = new TextView(context); 
						txt.setText(strRegtxt); 
						if(ClsDeclaration.ApplyFont)
							txt.setTypeface(ClsDeclaration.regionalFnt);
						
						txt.setTextSize(ClsDeclaration.regionalFntSize);
						
						txt.setGravity(Gravity.CENTER);
						
						RelativeLayout.LayoutParams lpStd = new RelativeLayout.LayoutParams(30, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); //TextView Layout 
						lpStd.addRule(RelativeLayout.RIGHT_OF, lastViewId);
						if (countrow == 1)
							lpStd.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						else
						lpStd.addRule(RelativeLayout.BELOW, countrow);
						lpStd.setMargins(5, 5, 0, 0); // left top right bottom  
						 
						lastViewId = ++lastViewId;
						txt.setId(lastViewId);
						txt.setLayoutParams(lpStd);		
						rl.addView(txt);
					}
					else
					{
						if(ClsDeclaration.gblnTranslation)
						{
							txt.setText(strRegtxt); 
							if(ClsDeclaration.ApplyFont)
								txt.setTypeface(ClsDeclaration.regionalFnt);
							
							txt.setTextSize(ClsDeclaration.regionalFntSize);
							
						}
						else
						{
							txt.setText(strStdtxt);
							if(ClsDeclaration.ApplyFont)
								txt.setTypeface(ClsDeclaration.standardFnt);
						 
							txt.setTextSize(ClsDeclaration.standardFntSize);
						}
						lastViewId = ++lastViewId;
						txt.setId(lastViewId);
						txt.setLayoutParams(lp);
						rl.addView(txt);
					}
					
					scNo++;
				}

				// A 2-pixel strip as wide as the grid ends each row below the brand view; its id
				// becomes previousDynId and countrow, so the next row's brand view gets that id
				// plus one and sits under it.
				TextView txt = new TextView(context);
				txt.setHeight(2);

				txt.setWidth(Integer.parseInt(strWidht));
				txt.setText("");
				txt.setBackgroundColor(context.getResources().getColor(R.color.startxtStrip));
				lp = new RelativeLayout.LayoutParams(
						Integer.parseInt(strWidht),
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.BELOW, countrow);
				lp.setMargins(10, 10, 0, 0); // left top right bottom
				lastViewId = ++lastViewId;
				txt.setId(lastViewId);
				txt.setLayoutParams(lp);
				rl.addView(txt);
				previousDynId = lastViewId;
				countrow = previousDynId;
			}

			// continue from the loop position, not the display order position
			DynQuestions = currQ;
			brchklbl++;
			
		}
		rl.setTag(qNo);
		
		if( (strMaskFlag).equals("1") && arrQ.size() > 0)
		{
			// clear the data of the masked questions and save the xml
			ClsFunction function = new ClsFunction();
			function.saveExistingData(function.cleanMaskedField(arrQ), ClsDeclaration.gdataRow);
			function.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);
		}
		
		return rl;
	}


	/**
	 * Each colour channel becomes 0.33 of (R+G+B) plus 50, with alpha unchanged; pure red
	 * (255,0,0) turns into about 134 on all three channels, a light gray.
	 */
	private void setGrayScale(ImageView img) {
		float t = 50;
		float[] mat = new float[] { 
				0.33f, 0.33f, 0.33f, 0, t, 
				0.33f, 0.33f, 0.33f, 0, t,
				0.33f, 0.33f, 0.33f, 0, t, 
				0,0,0,1f, 0 };

		img.setColorFilter(new ColorMatrixColorFilter(mat));
}
	/**
	 * @param rlRatingView Rating view
	 * @param noBrands noBrands
	 * @return true if some brand label has no scale selected
	 */
	public boolean checkForScaleSelection(RelativeLayout rlRatingView,int noBrands)
	{
		String flag="";
		// Checks labels 1 through noBrands-1 and returns true at the first brand view whose code
		// is empty; labels with no view, as for masked rows, are skipped.
		for (int sc =1; sc < noBrands; sc++) { // check atleast one img for each row
			ImageView img =  (ImageView) rlRatingView
					.findViewWithTag("Brand"+sc);
			if(img!=null)
			{
				flag=(String) img.getTag(R.string.tagSmCheckCode);

				if (flag.equals("")) {
					return true;
					
				}
			}
		}
		return false;
	}
	/**
	 * @param rlRatingView rlRatingView
	 * @param noBrands noBrands
	 * @return ratings data
	 */
	public String[] getRatingData(RelativeLayout rlRatingView,int noBrands)
	{
		// Slot sc-1 gets the code of "Brand"+sc, or "" when that view is absent; slots the loop
		// does not reach stay null.
		String[] currdat=new String[noBrands+1];
		for (int sc = 1; sc < noBrands; sc++) { // check atleast one img for
												// each row

			ImageView img = (ImageView) rlRatingView
					.findViewWithTag("Brand" + sc);
			if (img != null) {
				currdat[sc - 1] = (String) img
						.getTag(R.string.tagSmCheckCode);

			} else
				currdat[sc - 1] = "";
		}
		return currdat;
	}
	/**
	 * @param rlRatingView rlRatingView
	 * @param noBrands noBrands
	 * @return ratings fields
	 */
	public String[] getRatingFields(RelativeLayout rlRatingView,int noBrands)
	{
		// Slot sc-1 gets the rating field name of "Brand"+sc, matching getRatingData's indexes; a
		// missing view leaves the slot null.
		String[] strRatingFields=new String[noBrands];
		for (int sc = 1; sc < noBrands; sc++) 
		{
			ImageView img = (ImageView) rlRatingView.findViewWithTag("Brand" + sc);
			if(img!=null){
				strRatingFields[
					sc-1]=(String)img.getTag(R.string.tagRatingField);	
			}
		}
		return strRatingFields;
	}
	
}
