/*
 * Builds the views for one survey question inside a RelativeLayout: a name label, a scrollable
 * caption block in standard and/or regional text, an asset image with a zoom dialog, a video with
 * a Play/Stop button, and a small recording surface. Each create method takes the id of the view
 * above, places its views BELOW it with ids derived from that value, and returns an id the caller
 * uses to stack the next control. Captions may carry paired two-character markers (##, #b, #u,
 * #r); getKeywordInstance numbers the marked segments and HighlightText strips the markers and
 * styles those segments with spans. Static fields carry state between calls and between the video
 * listeners. createBaseDesign must run on an instance before HighlightText handles #u text there,
 * because the maroon colour is read through the context it stores.
 */
package org.pridefen.red;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.InputStream;
import java.util.Hashtable;

/**This class is Used to create the Controls for Question according to question type
 * */
public class ClsBaseDesign implements SurfaceHolder.Callback {
	/**
	 * Context saved by createBaseDesign; HighlightText reads colour resources through it, so it is
	 * null until that method has run on this instance.
	 */
	Context pContext;
	/**
	 * Decreased by ten pixels per label character on every createBaseDesign call and never
	 * restored in this class, so the reduction accumulates across calls.
	 */
	public static int QuestionWd;// Width available for the question text
	/**
	 * "1" centres the question and regional text; any other value leaves the default gravity.
	 */
	public static String AlignGravity = "0";
	/**
	 * When non-empty, shown above the question in a bold green banner, with literal "\n" sequences
	 * turned into line breaks.
	 */
	public static String tvShowCard = "";
	/**
	 * True while the player has been reset and prepared by the completion listener, so the next
	 * Play must skip prepare().
	 */
	public static boolean blnMPComplete;
	/**
	 * Set once the video has played to the end; after that, stopping playback leaves the Next
	 * button visible.
	 */
	public static boolean blnMPComplete1;
	/**
	 * Playback position in milliseconds that Play seeks to; saved on Stop and put back to 1 on
	 * completion or when a new video is built.
	 */
	public static int intVideoCurPos = 1;
	/**
	 * Recreated on each createBaseDesign call; its replaceTag rewrites the caption pair.
	 */
	ClsFunction Clsfn;
	/**This function used to create baseDesign Depends on Question Type
	*/
	public int createBaseDesign(Context context,int layoutId,RelativeLayout layout,
			String varname,int quesType,String [] caption,int parentId,boolean blnGLTranslation) {
		// Returns the ScrollView id so the next control can sit below it. Ids used: label
		// layoutId+1, caption container layoutId+2, ScrollView layoutId+9999; e.g. layoutId 10
		// gives 11, 12 and 10009. Only quesType 1 (one caption, standard or regional) and 2 (both
		// captions stacked) add caption text; other types leave the container holding only the
		// optional show-card banner and the ScrollView without position rules.
		Clsfn= new ClsFunction();
		this.pContext = context;
		// Row 2 of arrQre holds the question font sizes per language column; both must parse as
		// floats or a NumberFormatException ends the method before any view is added.
		float quesfontsize = Float.parseFloat(ClsDeclaration.arrQre[2][ClsDeclaration.standardLangCol]);
		float regquesfontsize = Float.parseFloat(ClsDeclaration.arrQre[2][ClsDeclaration.regcolumnnumber]);
		TextView tvRegional;
		RelativeLayout.LayoutParams scrollparam;
		LinearLayout celloptionview;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView txtname = new TextView(context);
			txtname.setTextAppearance(context, R.style.TextAppearance_AppCompat_Medium);
			int innerLayoutId = layoutId + 1;
			txtname.setText(ClsDeclaration.mDisplQname);
			// The label is blanked under blnGLTranslation but still takes its id and place, so the
			// caption can align RIGHT_OF it.
			if(blnGLTranslation)
				txtname.setText("");
			txtname.setId(innerLayoutId);
			layoutParams.setMargins(5, 5, 10, 0);
			txtname.setTextColor(context.getResources().getColor(R.color.black));
			// The first control on the page (layoutId 0) pins to the top; later ones stack below
			// the previous control's id.
			if (layoutId == 0) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {

				layoutParams.addRule(RelativeLayout.BELOW, layoutId);
			}
			txtname.setLayoutParams(layoutParams);
			layout.addView(txtname);
			// Example: QuestionWd 600 and a 5-character label leave 550 as the ScrollView width.
			QuestionWd = QuestionWd -(txtname.getText().length()*10);
			int scrollViewId = layoutId + 9999;
			ScrollView scrollView = new ScrollView(context);
			scrollView.setId(scrollViewId);
			scrollparam = new RelativeLayout.LayoutParams(
					QuestionWd,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			scrollView.setLayoutParams(scrollparam);
			celloptionview = new LinearLayout(context);
			celloptionview.setOrientation(LinearLayout.VERTICAL);
			// This parentId tag is how ReplaceRotateStmt later finds the container with
			// findViewWithTag.
			celloptionview.setTag(parentId);
			LinearLayout.LayoutParams layoutParamqus = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamqus.setMargins(10, 0, 0, 0);
			TextView tvQues = new TextView(context);
			if(!ClsDeclaration.ApplyFontSizeToQuestionText)
				tvQues.setTextAppearance(context, R.style.TextAppearance_AppCompat_Medium);
			tvQues.setLayoutParams(layoutParamqus);

			// Null captions become empty so the replace and contains calls below cannot throw.
			if(caption[0] == null)
				caption[0] = "";

			if(caption[1] == null)
				caption[1] = "";

			// Turns the two-character sequence backslash-n stored in the data into real line
			// breaks.
			caption[0] = caption[0].replace("\\n", "\n");
			caption[1] = caption[1].replace("\\n", "\n");

			if(!tvShowCard.equals("")){
				LinearLayout.LayoutParams layoutParamcard = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParamcard.setMargins(10, 0, 10, 0);
				TextView tvShowCardtxt = new TextView(context);
				tvShowCardtxt.setText(tvShowCard.replace("\\n", "\n"));
				tvShowCardtxt.setBackgroundColor(Color.GREEN);
				tvShowCardtxt.setTypeface(null, Typeface.BOLD);
				tvShowCardtxt.setLayoutParams(layoutParamcard);
				tvShowCardtxt.setTextSize(20);
				celloptionview.addView(tvShowCardtxt);
			}

			// The non-short-circuit | and & evaluate both sides; the loop only ends once
			// replaceTag leaves caption[0] free of "<" and, when isgotoclick is set, of "$".
			while(caption[0].contains("<") | (ClsDeclaration.isgotoclick & caption[0].contains("$")))
			{
				String arrreplace[]= Clsfn.replaceTag(caption[0],caption[1]);
				caption[0]= arrreplace[0];
				caption[1]= arrreplace[1];
			}

			if (quesType == 2) {
				TextView	tvQuestion = tvQues;
				tvRegional = new TextView(context);
				if(!ClsDeclaration.ApplyFontSizeToQuestionText)
			    	tvRegional.setTextAppearance(context, R.style.TextAppearance_AppCompat_Medium);
 				tvQuestion.setText(caption[0]);
  				tvRegional.setText(caption[1]);

  				// With rotation on, the markers stay raw here; ReplaceRotateStmt highlights the
  				// text after substituting the rotation option.
  				if(!ClsDeclaration.mRotateOn){
  					Hashtable<String,Integer> splitText = new Hashtable<String, Integer>();
  					splitText =getKeywordInstance(caption[0]);
  					HighlightText(tvQues,splitText);

  					if(!(caption[1]==null)){
  					splitText = new Hashtable<String, Integer>();
  					splitText = getKeywordInstance(caption[1]);
  					HighlightText(tvRegional,splitText);
  					}
 				}
  				// These tags let ReplaceRotateStmt pick the standard or regional view.
  				tvQuestion.setTag("ques");
  				tvRegional.setTag("quesReg");
  				LinearLayout.LayoutParams Qtnparameters = new LinearLayout.LayoutParams(
 			    		LinearLayout.LayoutParams.MATCH_PARENT,
 			    		LinearLayout.LayoutParams.WRAP_CONTENT);
 			    Qtnparameters.setMargins(10, 10, 10, 0);
 			    if(AlignGravity.equals("1")){
 			    	tvQuestion.setGravity(Gravity.CENTER);
 			    }
 			    tvRegional.setLayoutParams(Qtnparameters);
 			    tvQuestion.setTextColor(context.getResources().getColor(R.color.chartClr6));
 			    tvRegional.setTextColor(context.getResources().getColor(R.color.chartClr6));
				if(ClsDeclaration.ApplyFont)
					tvQuestion.setTypeface(ClsDeclaration.standardFnt,Typeface.BOLD);
				// The regional sizing below sits inside this block but outside the else, so it
				// runs whenever font sizes are applied; setTextSize without a unit uses SP, like
				// the explicit calls.
				if(ClsDeclaration.ApplyFontSizeToQuestionText){
					if(blnGLTranslation)
						tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP,ClsDeclaration.standardViewFntSize);
					else
				    	tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP,quesfontsize);
						if(blnGLTranslation)
							tvRegional.setTextSize(ClsDeclaration.regionalViewFntSize);
						else
							tvRegional.setTextSize(regquesfontsize);
					}
			    if(ClsDeclaration.ApplyFont)
				    tvRegional.setTypeface(ClsDeclaration.regionalFnt,Typeface.NORMAL);
			    if(AlignGravity.equals("1")){
				    tvRegional.setGravity(Gravity.CENTER);
			    }
			    // Placement: centred for blnGLTranslation on the first control, otherwise top or
			    // below the previous control, and always right of the label; quesType 1 repeats
			    // this.
			    if (layoutId == 0) {
			    	
			    	if(blnGLTranslation){
			    		scrollparam.addRule(RelativeLayout.CENTER_IN_PARENT);
			    	}
				
					else {	
						scrollparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					}
				} else {
	
					scrollparam.addRule(RelativeLayout.BELOW, layoutId);
				}
	
				scrollparam.addRule(RelativeLayout.RIGHT_OF, innerLayoutId);
				celloptionview.addView(tvQuestion);
				celloptionview.addView(tvRegional);
				celloptionview.setId(innerLayoutId + 1);
			}
			else if(quesType==1){
                // Both captions are kept as keyed tags so either language can be read back later;
                // the plain parentId tag set below is separate from these keyed tags.
                celloptionview.setTag(R.string.txtQuesStd, caption[0]);
                celloptionview.setTag(R.string.txtQuesReg, caption[1]);

                LinearLayout.LayoutParams Qtnparameters = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                Qtnparameters.setMargins(10, 0, 10, 0);

				celloptionview.setTag(parentId);
				tvQues.setTag("ques");

				if(AlignGravity.equals("1")){
					tvQues.setGravity(Gravity.CENTER);
				}

				// Only one language is shown: the regional caption and font under gblnTranslation,
				// otherwise the standard caption.
				if (ClsDeclaration.gblnTranslation) {
						tvQues.setText(caption[1]);
						if(ClsDeclaration.ApplyFont)
							tvQues.setTypeface(ClsDeclaration.regionalFnt,Typeface.NORMAL);
						if(ClsDeclaration.ApplyFontSizeToQuestionText){

							if (blnGLTranslation)
								tvQues.setTextSize(ClsDeclaration.regionalViewFntSize);
							else
								tvQues.setTextSize(regquesfontsize);
						}

				} else {
					tvQues.setText(caption[0].toString().replace("\\n", "\n"));
					if(ClsDeclaration.ApplyFont)
						tvQues.setTypeface(ClsDeclaration.standardFnt,Typeface.NORMAL);

					if(ClsDeclaration.ApplyFontSizeToQuestionText)
					{
						if (blnGLTranslation)
							tvQues.setTextSize(ClsDeclaration.standardViewFntSize);
						else
							tvQues.setTextSize(quesfontsize);

					}
				}

				tvQues.setLayoutParams(Qtnparameters);
				// Highlighting reads the text actually shown, so it follows whichever language was
				// chosen above.
				if(!ClsDeclaration.mRotateOn){
   						Hashtable<String,Integer> splitText = new Hashtable<String, Integer>();
      					splitText =getKeywordInstance(tvQues.getText().toString());
      					HighlightText(tvQues,splitText);
      			}
				if (layoutId == 0) {
			    	if(blnGLTranslation){
			    		scrollparam.addRule(RelativeLayout.CENTER_IN_PARENT);
			    	}
			    	else {	
				 		scrollparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			    	}
			    } else {
					scrollparam.addRule(RelativeLayout.BELOW, layoutId);
				}

				scrollparam.addRule(RelativeLayout.RIGHT_OF, innerLayoutId);
				celloptionview.addView(tvQues);
				celloptionview.setId(innerLayoutId + 1);

			}
			scrollView.addView(celloptionview);
			layout.addView(scrollView);
		return scrollViewId;
	}
	
	/**This function used to Replace "$" and "$$" symbols with the current rotation option
	 * 
	*/
	public void ReplaceRotateStmt(RelativeLayout layout,int ntag,boolean blnGLTranslation,int intquesType){
		// Does nothing if no container carries the ntag tag. For quesType 2 with blnGLTranslation
		// it edits the regional view, otherwise the "ques" view. The current rotation option,
		// taken at mRotateIndex from the standard or language array, is wrapped in "#r" markers so
		// HighlightText styles it. Example: "Rate $ now" with option "Tea" becomes "Rate #rTea#r
		// now", shown as "Rate Tea now" with "Tea" styled.
		LinearLayout llview = (LinearLayout) layout.findViewWithTag(ntag);
		
		if(!(llview==null)){
		TextView tvques;
		
			if(intquesType==2)
				if(blnGLTranslation)
					tvques =(TextView) llview.findViewWithTag("quesReg");
				else	
					tvques =(TextView) llview.findViewWithTag("ques");
			else
				tvques =(TextView) llview.findViewWithTag("ques");
		
			// toString drops any spans from an earlier highlight; they are rebuilt from the
			// markers at the end.
			String tvtext =tvques.getText().toString();
			// "$$" is replaced before "$"; in the other order each "$$" would become two copies of
			// the option.
			if(tvtext.contains("$$")){
				if(blnGLTranslation)
					tvtext = tvtext.replace("$$", "#r"+ClsRotation.mRotateOptLng[ClsDeclaration.mRotateIndex]+"#r");
				else
					tvtext = tvtext.replace("$$", "#r"+ClsRotation.mRotateOpt[ClsDeclaration.mRotateIndex]+"#r");
				tvques.setText(tvtext,TextView.BufferType.SPANNABLE);
			}
			if(tvtext.contains("$")){
				if(blnGLTranslation)
					tvtext = tvtext.replace("$", "#r"+ClsRotation.mRotateOptLng[ClsDeclaration.mRotateIndex]+"#r");
				else
					tvtext = tvtext.replace("$", "#r"+ClsRotation.mRotateOpt[ClsDeclaration.mRotateIndex]+"#r");
				tvques.setText(tvtext,TextView.BufferType.SPANNABLE);
			}
 
			// Runs even when no "$" was found, restyling whatever markers remain in the text.
			Hashtable<String,Integer> splitText = new Hashtable<String, Integer>();
			splitText =getKeywordInstance(tvtext);
			HighlightText(tvques,splitText);
		}
	}
	
	/**
	 * Returns topoption+1, the image's id; if the asset cannot be opened or decoded the exception
	 * is printed, nothing is added and topoption comes back unchanged. Column 5 of the question's
	 * arrQreBinary row sets the size: empty or "0" gives wrap-content, centred with margins; any
	 * other value must be "width,height" in pixels, e.g. "300,200" gives a 300 by 200 view.
	 */
	public int createImageDisplay(String strImgname, final Context mContext,
			RelativeLayout layout, int qid, int topoption, int qxid) {

		String strlyout = ClsDeclaration.arrQreBinary[qxid][5];
		if (strlyout == null) strlyout = "";
		RelativeLayout.LayoutParams param1;

		if (strlyout.equals("") | strlyout.equals("0")) {
			param1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			param1.setMargins(60, 5, 10, 5);

		} else {
			int wd = Integer.parseInt(strlyout.substring(0,
					strlyout.indexOf(",")));
			int ht = Integer.parseInt(strlyout.substring(strlyout
					.indexOf(",") + 1));
			param1 = new RelativeLayout.LayoutParams(wd, ht);
		}

		param1.addRule(RelativeLayout.BELOW, topoption);
		
		ImageView myImage = new ImageView(mContext);
		InputStream ims;	
		
		try {

			ims = mContext.getAssets().open(ClsDeclaration.ImageCapiPath + strImgname);

			// The same drawable is reused by the zoom dialog, so the asset is read once.
			final Drawable d = Drawable.createFromStream(ims, null);
			ims.close();
			myImage.setImageDrawable(d);
			myImage.setScaleType(ImageView.ScaleType.FIT_XY);
			myImage.setAdjustViewBounds(true);
			topoption++;
			myImage.setId(topoption);
			myImage.setLayoutParams(param1);
			layout.addView(myImage);
			
			// Tapping opens a transparent-background dialog showing the image enlarged; its close
			// icon dismisses it.
			myImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					final Dialog nagDialog = new Dialog(v.getContext());
					nagDialog.getWindow()
							.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					nagDialog.setContentView(R.layout.zoomdialog);
					ImageView img = (ImageView) nagDialog
							.findViewById(R.id.imgZoomView);
					img.setBackgroundDrawable(d);
					nagDialog.show();

						ImageView imgClose = (ImageView) nagDialog
								.findViewById(R.id.imgZoomClose);
						imgClose.setOnClickListener(new View.OnClickListener() {		
								@Override
								public void onClick(View v) {
									
									nagDialog.dismiss();

								}
						});
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topoption;
	}
	
	/**
	 * Adds a VideoView with id layoutId+1 and a Play/Stop button to its right with id layoutId+2,
	 * which is returned; the incoming innerLayoutId value is not used. A separate MediaPlayer
	 * draws into the VideoView's surface, reading the file from the project's "Video Files" folder
	 * on external storage. Column 5 of arrQreBinary sets the size: empty gives 500 by 500,
	 * otherwise "width,height". Next is hidden while playing and shown again after the video ends.
	 */
	public int createVideoDisplay(final String VideoName, final Context mContext,
			RelativeLayout layout,int innerLayoutId, int layoutId,int qxid) {

		// Resets the shared playback flags so state from a previous video does not carry over.
		blnMPComplete = false;
		blnMPComplete1 =false; 
		intVideoCurPos = 1;
		
		String strlyout = ClsDeclaration.arrQreBinary[qxid][5];
		if (strlyout == null) strlyout = "";
		RelativeLayout.LayoutParams videoparam = null;
		if (strlyout.equals("")) {
			videoparam = new RelativeLayout.LayoutParams(500,500);
		} else {
			int wd = Integer.parseInt(strlyout.substring(0, strlyout.indexOf(",")));
			int ht = Integer.parseInt(strlyout.substring(strlyout.indexOf(",") + 1));
			videoparam = new RelativeLayout.LayoutParams(wd, ht);
		}
		videoparam.addRule(RelativeLayout.BELOW,layoutId);
		final VideoView mVideo = new VideoView(mContext);
		final MediaPlayer mPlayer = new MediaPlayer();

		// If the source cannot be set, a toast appears and Next is made visible so the page can
		// still be left.
		try {
			mPlayer.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ClsDeclaration.projectName + "/Video Files/"
					+ VideoName);
		} catch (Exception e) {

			Toast.makeText(mContext, "Video not Found", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
			ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
		}
		
		innerLayoutId = layoutId + 1;
		mVideo.setId(innerLayoutId);
		mVideo.setLayoutParams(videoparam);
		layout.addView(mVideo);
		// the player is released with its page (its views leave the window when the page is left or rebuilt)
		mVideo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mPlayer.release();
			}
		});

		final Button btnPlay = new Button(mContext);
		final RelativeLayout.LayoutParams btnparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnparam.addRule(RelativeLayout.RIGHT_OF, innerLayoutId);
		btnparam.addRule(RelativeLayout.ALIGN_TOP, innerLayoutId);
		btnparam.setMargins(0, 5, 0, 0);
		btnPlay.setText("Play");
		innerLayoutId = innerLayoutId + 1;
		btnPlay.setId(innerLayoutId);
		btnPlay.setLayoutParams(btnparam);
		layout.addView(btnPlay);

		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The button label doubles as the player state: "Play" means stopped or not
					// yet started.
					if (btnPlay.getText().equals("Play")) {
						mPlayer.setDisplay(mVideo.getHolder());
						// A stopped player must be prepared again before start; after a completion
						// the listener has already prepared it, which blnMPComplete records.
						if(!blnMPComplete)
							mPlayer.prepare();
						mPlayer.start();
						// Seeks after start to resume from the saved position, 1 ms on a fresh
						// start.
						mPlayer.seekTo(intVideoCurPos);
						ClsDeclaration.gbtnNext.setVisibility(View.INVISIBLE);
						btnPlay.setText("Stop");
						blnMPComplete = false;
					} else {
						// The position is saved before stop() so the next Play resumes there.
						intVideoCurPos = mPlayer.getCurrentPosition();
						mPlayer.stop();
						btnPlay.setText("Play");
						// Next reappears on Stop only once the video has reached its end at least
						// once.
						if(blnMPComplete1)
							ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {

					Toast.makeText(mContext, "Video not Found",
							Toast.LENGTH_LONG).show();
					ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				try {
					
					// mVideolooping counts completions; when it reaches 1 playback finishes,
					// otherwise the video restarts. From 0 one play ends it; from -1 the first
					// completion gives 0 and replays, the second finishes.
					ClsDeclaration.mVideolooping = ClsDeclaration.mVideolooping +1;
					btnPlay.setText("Play");
					if (ClsDeclaration.mVideolooping ==1) {
 						ClsDeclaration.mVideolooping=0;
						ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
 						if(ClsDeclaration.showPrevious.equals("Y")){
 							ClsDeclaration.gbtnPrevious.setVisibility(View.VISIBLE);
						} else {
							ClsDeclaration.gbtnPrevious.setVisibility(View.INVISIBLE);
						}
						// Reset, set the source and prepare again so Play can start at once;
						// blnMPComplete tells Play to skip prepare.
						mPlayer.reset();
						mPlayer.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ClsDeclaration.projectName+ "/Video Files/"
								+ VideoName);
						mPlayer.prepare();
						blnMPComplete = true;
						blnMPComplete1 =true; 
						intVideoCurPos = 1;
						mPlayer.seekTo(intVideoCurPos);
					} else {
						arg0.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "Video not Found",
							Toast.LENGTH_LONG).show();
					ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
				}
			}
		});
		return innerLayoutId;
	}

	/**
	 * Each opening marker gets a key "#n", "bn", "un" or "rn" (n counting that kind from 1) mapped
	 * to its position among all marked segments. Example: "#bA#b #rB#r" gives b1→1 and r1→2.
	 * HighlightText uses that position to shift raw offsets back four characters per earlier
	 * marker pair. Text without "#" yields an empty table.
	 */
	private Hashtable<String, Integer> getKeywordInstance(String sttoSeparate)	{
		Hashtable<String,Integer> retValue = new Hashtable<String, Integer>();

		if(sttoSeparate.contains("#")){
		
			String strSTSentnc =sttoSeparate;
			int iHash=0;
			int iTag=0;
			int iBold=0;
			int iUnderLine=0;
			int iRed=0;

			while (!(strSTSentnc == "")){
				int Posn =	strSTSentnc.indexOf("#");
				
				if(Posn == -1){
					break;
				}
				// Math.min keeps a "#" at the very end from taking an out-of-range substring; it
				// yields the one-character tag "#".
				String strTag = strSTSentnc.substring(Posn, Math.min(Posn+2, strSTSentnc.length()));
				if(strTag.equals("##")){
					iHash++;
					iTag++;
					retValue.put("#"+iHash, iTag);
				 	String strAroundTag = strSTSentnc.substring(Posn+2);
					// endTag becomes the closing marker's index plus 3, so scanning resumes one
					// character past the closing marker: in "Hi#b and" the next scan starts at
					// "and". With no closing marker it becomes 2, two characters after the opening
					// tag.
					int endTag = strAroundTag.indexOf("##") +1;

					endTag = endTag + 2;
					// When nothing remains after the skip, control falls through to the
					// empty-string assignment that ends the loop.
					if(endTag < strAroundTag.length()){
						strSTSentnc = strAroundTag.substring(endTag);
						continue;
					}
				 } 
				else if(strTag.equals("#b")){
					iBold++;
					iTag++;
					retValue.put("b"+iBold, iTag);

					String strAroundTag = strSTSentnc.substring(Posn+2);
					int endTag = strAroundTag.indexOf("#b") +1; 
				
					endTag = endTag + 2;

					if(endTag < strAroundTag.length()){
						strSTSentnc = strAroundTag.substring(endTag);
						continue;
					}
				}// for underline
				else if(strTag.equals("#u")){
					iUnderLine++;
					iTag++;
					retValue.put("u"+iUnderLine, iTag);
					
					String strAroundTag = strSTSentnc.substring(Posn+2);
					int endTag = strAroundTag.indexOf("#u") +1;
					
					endTag = endTag + 2;

					if(endTag < strAroundTag.length()){
						strSTSentnc = strAroundTag.substring(endTag);
						continue;
					}
				}// for Red
				else if(strTag.equals("#r")){
					iRed++;
					iTag++;
					retValue.put("r"+iRed, iTag);
					String strAroundTag = strSTSentnc.substring(Posn+2);
					int endTag = strAroundTag.indexOf("#r") +1;

					endTag = endTag + 2;

					if(endTag < strAroundTag.length()){
						strSTSentnc = strAroundTag.substring(endTag);
						continue;
					}
				}
				else {
					// Skip a '#' that does not start a known tag
					strSTSentnc = strSTSentnc.substring(Posn+1);
					continue;
				}
				// To exitLoop.
				strSTSentnc = "";
			} 
		}	
		return retValue;
	}
	
	//Highlights The Keyword 
		public void HighlightText(TextView tv,Hashtable<String,Integer> splitText){

			// Strips every marker, then runs one pass per marker kind over the original text to
			// place spans on the stripped copy: ## gives a yellow background, #b bold, #u bold,
			// underline and maroon, #r bold white text on a fixed colour background. A kind's pass
			// is skipped when the text contains "##" followed by that kind's letter, as its search
			// would match inside the highlight marker. Needs pContext for the maroon colour and a
			// splitText entry for each segment it styles.
			String tvstatement = tv.getText().toString();
			String strSTSentnc =tvstatement;
			
			// "##" goes first, so in "##b" only the leading "##" is removed and the "b" stays as
			// text.
			strSTSentnc = strSTSentnc.replace("##", "");
			strSTSentnc = strSTSentnc.replace("#b", "");
			strSTSentnc = strSTSentnc.replace("#u", "");
			strSTSentnc = strSTSentnc.replace("#r", "");
			
			Spannable spanText = new SpannableString(strSTSentnc);

			if(tvstatement.contains("##")){
			strSTSentnc = tvstatement;
	
			int startPsn = 0;
			int iHashTag=0;
			while (!(strSTSentnc == "")){
					int Posn =	strSTSentnc.indexOf("##");
					
					if(Posn < 0){
						break;
					}
					// startPsn holds the raw index of the current opening marker; subtracting four
					// per earlier marked segment converts it to an index in the stripped text.
					startPsn = startPsn + Posn;
				 	String strAroundTag = strSTSentnc.substring(Posn+2);
					int endTag = strAroundTag.indexOf("##");
				
					// An opening marker without a closing one ends the pass, leaving that text
					// unstyled.
					if(Posn == -1 || endTag == -1){
						break;
					}
					iHashTag++;
					int fromtag = startPsn-((splitText.get("#"+iHashTag)-1)*4);
					spanText.setSpan(new BackgroundColorSpan(Color.YELLOW), fromtag,fromtag+endTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// Skips the segment text and both two-character markers, keeping startPsn a
					// raw index as scanning continues after the closing marker.
					startPsn = startPsn + endTag + 4;
					strSTSentnc =	strAroundTag.substring(endTag + 2);
			}
			}
			//Codings For Bold
			if((tvstatement.contains("#b") & !tvstatement.contains("##b"))){
				strSTSentnc = tvstatement;
				
				int startPsn = 0;
				int iBoldep=0;
				while (strSTSentnc.trim() != ""){
						int Posn =	strSTSentnc.indexOf("#b");
						
						if(Posn < 0){
							break;
						}
						startPsn = startPsn + Posn;
					 	String strAroundTag = strSTSentnc.substring(Posn+2);
						int endTag = strAroundTag.indexOf("#b");
					
						if(Posn == -1 || endTag == -1){
							break;
						}
						iBoldep++;
						int fromtag = startPsn-((splitText.get("b"+iBoldep)-1)*4);
						spanText.setSpan(new StyleSpan(Typeface.BOLD),fromtag,fromtag+endTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
							startPsn = startPsn + endTag + 4;
						strSTSentnc =	strAroundTag.substring(endTag + 2);
				} 
			}
			//Codings For Underline
			if((tvstatement.contains("#u") & !tvstatement.contains("##u"))){
				strSTSentnc = tvstatement;
				
				int startPsn = 0;
				int iUnderlineDep=0;
				while (!(strSTSentnc == "")){
						int Posn =	strSTSentnc.indexOf("#u");
						
						if(Posn < 0){
							break;
						}
						startPsn = startPsn + Posn;
					 	String strAroundTag = strSTSentnc.substring(Posn+2);
						int endTag = strAroundTag.indexOf("#u");
					
						if(Posn == -1 || endTag == -1){
							break;
						}
						iUnderlineDep++;
						int fromtag = startPsn-((splitText.get("u"+iUnderlineDep)-1)*4);
						// Underlined segments also get bold and maroon spans over the same range.
						spanText.setSpan(new StyleSpan(Typeface.BOLD),fromtag,fromtag+endTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
						  
						spanText.setSpan(new UnderlineSpan(),fromtag,fromtag+endTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
						  
						spanText.setSpan(new ForegroundColorSpan(pContext.getResources().getColor(R.color.cMaroon)),fromtag,fromtag+endTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
						  
						startPsn = startPsn + endTag + 4;
						strSTSentnc =	strAroundTag.substring(endTag + 2);
				}
			}
			//Codings For Red
			if((tvstatement.contains("#r") & !tvstatement.contains("##r"))){
				int startPsn = 0;
				int iUnderlineDep=0;
				strSTSentnc = tvstatement;
				while (!(strSTSentnc == "")){
						int Posn =	strSTSentnc.indexOf("#r");
						
						if(Posn < 0){
							break;
						}
						startPsn = startPsn + Posn;
					 	String strAroundTag = strSTSentnc.substring(Posn+2);
						int endTag = strAroundTag.indexOf("#r");
					
						if(Posn == -1 || endTag == -1){
							break;
						}
						iUnderlineDep++;
						// Example: in "#bA#b #rB#r" this pass finds "#r" at raw 6; r1 is segment
						// 2, so the span starts at 6-4=2, the "B" of the stripped "A B".
						int fromtag = startPsn-((splitText.get("r"+iUnderlineDep)-1)*4);
						spanText.setSpan(new BackgroundColorSpan(0xFF518ED8), fromtag,fromtag+endTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						spanText.setSpan(new StyleSpan(Typeface.BOLD),fromtag,fromtag+endTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
						  
						spanText.setSpan(new ForegroundColorSpan(Color.WHITE),fromtag,fromtag+endTag, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
						  
						startPsn = startPsn + endTag + 4;
						strSTSentnc =	strAroundTag.substring(endTag + 2);
				}
			}
			
			// Set as SPANNABLE so the spans are kept.
			tv.setText(spanText,TextView.BufferType.SPANNABLE);
		}

	/**
	 * Adds a 100 by 100 SurfaceView below layoutId with id layoutId+1, which is returned,
	 * publishes its holder in the static FormActivity.mSurfaceHolder with this instance as
	 * callback, and starts RecorderService.
	 */
	public int createVideo(Context mContext, RelativeLayout layout,
			int dbliQuesId, int layoutId) {

		
		RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
				100, 100);
		
		param1.addRule(RelativeLayout.BELOW,layoutId);
		
		SurfaceView mstv;
		mstv = new SurfaceView(mContext);
		// The holder sits in a static field, so each call replaces the one from an earlier call.
		FormActivity.mSurfaceHolder = mstv.getHolder();
		FormActivity.mSurfaceHolder.addCallback(this);
		FormActivity.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		layoutId++;
		mstv.setId(layoutId);
		mstv.setLayoutParams(param1);
		layout.addView(mstv);
 		mContext.startService(new Intent(mContext, RecorderService.class));

		return layoutId;
	}

	/**
	 * These empty callbacks let this instance register on the holder; surface events are ignored
	 * here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		
	}

 
}
