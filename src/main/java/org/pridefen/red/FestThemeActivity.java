/*
 * Shows a full-screen festival theme for the date passed in the intent. It first records in the
 * project ini that this date's fest was shown, loads the listed asset images and the audio, and
 * then loops the audio. Meanwhile a timer swaps the background image and plays one of five
 * animations every four seconds. Two thumb images form a one-tap rating: the tapped one turns from
 * gray to color, the rating is saved to the ini and a global, and the activity finishes.
 */
package org.pridefen.red;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.wagado.widget.CanvasAnimation;
import com.wagado.widget.CanvasAnimationView;
import com.wagado.widget.CellCanvasAnimation;
import com.wagado.widget.EllipseCanvasAnimation;

import java.io.InputStream;
import java.util.Properties;

public class FestThemeActivity extends Activity {
	
	/**
	 * Animation codes played in order, one per tick; onTick maps 1 to ellipse, 2 to left-to-right,
	 * 3 to right-to-left, 4 to cell grid and 5 to fade.
	 */
	int []	AnimType={1,2,3,4,5};
	Drawable[] drImage;
	/**
	 * mCounter indexes drImage and mAnimCounter indexes AnimType; both advance on each tick and
	 * wrap on their own, so with 3 images and 5 animations a given image-animation pair recurs
	 * every 15 ticks.
	 */
	int mCounter = 0,mAnimCounter=0;
	ClsFunction	clsFn=new ClsFunction();
	String mDate="";
	ClsDeclaration	clsdesc=new ClsDeclaration();
	MediaPlayer mMediaPlayer;
	ImageView 	imglike,imgdislike;
	
	String image[];
	
	CanvasAnimationView mAnimationView;
	CellCanvasAnimation mCellAnimation;
	CanvasAnimation mEllipseAnimation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fest_theme);
		mDate=getIntent().getStringExtra("Date");
		
		//Add fest in properties		
		Properties prop = clsFn.ReadIniProps(ClsDeclaration.projectIni);
		// Marks the fest for this date as shown by storing FestmNow<date>=1 and writing the
		// properties back.
		clsFn.writeSetting("FestmNow"+mDate, "1", prop);
	    clsFn.writeToIniFile(prop, ClsDeclaration.projectIni);
	    
	    // ImageName is a semicolon-separated list of file names under Files/Festtheme in the
	    // assets; each name gets one slot in drImage.
	    image=getIntent().getStringExtra("ImageName").split(";");
		
		drImage=new Drawable[image.length];
	    for (int i = 0; i < image.length; i++) {				
			String imgfile=image[i];
			String strassets=ClsDeclaration.projectName + "Files/Festtheme/"+imgfile;
			try {                      	
             	InputStream in= getApplicationContext().getAssets().open(strassets);
             	Drawable d=Drawable.createFromStream(in, null);
             	in.close();
             	// A file that fails to load is only logged, and its slot stays null.
             	drImage[i]=d;
             }catch(Exception ex){
             	ex.printStackTrace();
             }         		         	
		}
	    
	    String Audio=getIntent().getStringExtra("Audio");
	    
		mAnimationView =(CanvasAnimationView) findViewById(R.id.animation_view);
		
		imglike = (ImageView) findViewById(R.id.imgLike);
		imgdislike = (ImageView) findViewById(R.id.imgDislike);
		
		// Both rating images start gray with tag "0"; onClick reads that tag to tell an unchosen
		// image from a chosen one.
		setGrayScale(imglike);
		setGrayScale(imgdislike);
		
		imglike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tag "0" means not yet chosen: this image is colored, the other is grayed, and
				// rating 1 is saved under FestmNow<date>Rate and in FestRating. The screen
				// finishes after either branch.
				if(v.getTag().toString().equals("0")){
					imglike.clearColorFilter();
					imglike.setTag("1");
					setGrayScale(imgdislike);
					
					Properties prop = clsFn.ReadIniProps(ClsDeclaration.projectIni);
					clsFn.writeSetting("FestmNow"+mDate+"Rate", "1", prop);
				    clsFn.writeToIniFile(prop, ClsDeclaration.projectIni);
				    ClsDeclaration.FestRating="1";
				    
				}else
					setGrayScale(imglike);
				
				finish();
			}
		});
		
		imgdislike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same steps as the like handler, but the saved rating is 0.
				if(v.getTag().toString().equals("0")){
					imgdislike.clearColorFilter();
					imgdislike.setTag("1");
					setGrayScale(imglike);
					
					Properties prop = clsFn.ReadIniProps(ClsDeclaration.projectIni);
					clsFn.writeSetting("FestmNow"+mDate+"Rate", "0", prop);
				    clsFn.writeToIniFile(prop, ClsDeclaration.projectIni);
				    ClsDeclaration.FestRating="0";
				    
				}else
					setGrayScale(imgdislike);
				
				finish();
			}
		});
		
        // Built once and reused on every tick that picks them: the cell grid runs 2 s over 10 by
        // 10 cells, and the ellipse runs 1 s.
        mCellAnimation = new CellCanvasAnimation(
                2000 /* duration_ms */, true /* animate_percent */, 10 /* rows */, 10 /* cols */);
        
        mEllipseAnimation = new EllipseCanvasAnimation(
                1000   /* duration_ms */, true /* animate_percent */);
        
        mMediaPlayer = new MediaPlayer();
	     try {

	          AssetFileDescriptor descriptor = getAssets().openFd(ClsDeclaration.projectName + "Files/Festtheme/"+Audio);
	          mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
	          mMediaPlayer.prepare();	          
	     }catch(Exception e){
	    	 e.printStackTrace();
	     }
	     
	     // Cycle through the images and animations every 4 seconds
	     new CountDownTimer(600000, 4000) {
	    	 
	         @Override
	         public void onTick(long millisUntilFinished) {
	        	 // The timer runs 600000 ms with a 4000 ms interval, so about 150 ticks over ten
	        	 // minutes. After onFinish nothing restarts it, so the last background stays while
	        	 // the audio keeps looping.
	        	 mAnimationView.setBackgroundDrawable(drImage[mCounter]);
	        	 
	        	 if(AnimType[mAnimCounter]==1){
	        		 mAnimationView.setCanvasAnimation(mEllipseAnimation);
		        	mAnimationView.startCanvasAnimation();
	        	 } else if(AnimType[mAnimCounter]==2){
	        		 Animation animAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lefttoright);
		        	 mAnimationView.startAnimation(animAnim);
	        	 } else if(AnimType[mAnimCounter]==3){
	        		 Animation animAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rightoleft);
		        	 mAnimationView.startAnimation(animAnim);
	        	 } else if(AnimType[mAnimCounter]==4){
	        		 mAnimationView.setCanvasAnimation(mCellAnimation);
		        	 mAnimationView.startCanvasAnimation();
	        	 } else if(AnimType[mAnimCounter]==5){
	        		 Animation animAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fading);
		        	 mAnimationView.startAnimation(animAnim);
	        	 }
	        	 
	        	 
	        		 
	        	 mCounter++;
	        	 mAnimCounter++;
	        	 
	        	 // Wraps the index; with 3 images the sequence is 0, 1, 2, 0, and so on.
	        	 if(mCounter >= image.length ){
	        		 mCounter=0;
	        	 }
	        	 
	        	 if(mAnimCounter >= AnimType.length ){
	        		 mAnimCounter=0;
	        	 }
	        	 	        	 
	         }

	         @Override
	         public void onFinish() {
	         }

	      }.start();
	     
	     mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
	     mMediaPlayer.setLooping(true);
	     mMediaPlayer.start();
	}
	
	private void setGrayScale(ImageView imgview) {
		ColorMatrix matrix = new ColorMatrix();          
        // Each of red, green and blue becomes 0.33 times the sum of the three plus 50, and alpha
        // is kept. Pure red (255,0,0) becomes a gray of about 134.
        matrix.set(new float[] {0.33f, 0.33f, 0.33f, 0, 50, 0.33f, 0.33f, 0.33f, 0, 50, 0.33f, 0.33f, 0.33f, 0, 50, 0, 0, 0, 1, 0});
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        imgview.setColorFilter(filter);                         
        imgview.setTag("0");
    }
	
	@Override    
    public void onPause()
    {
		// Stopping here ends the audio as soon as the screen leaves the foreground.
		mMediaPlayer.stop();
        super.onPause();
    }
	
	@Override    
    public void onDestroy()
    {
		mMediaPlayer.stop();
        super.onDestroy();
    }
	
	
	/**
	 * Not calling super keeps back from finishing the activity; only the rating handlers call
	 * finish.
	 */
	@Override
    public void onBackPressed() {
        // Disable going back
    }

}
