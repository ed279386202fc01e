/*
 * Builds a drag-and-drop rating screen with three parts: a bold heading, a row of scale cards that
 * accept drops, and a stack of brand images that the user drags onto cards or back to the stack.
 * createDragDropScreen lays the parts out in order. The scale row must exist before the stack is
 * filled, because addStackOfItem restores saved answers by dropping brands onto cards it finds in
 * linCardPanel. Every move goes through onActionDropped, which reparents the image, writes the
 * chosen scale code (or an empty string) into hsFieldsValues, and keeps a count of brands left on
 * the stack as a tag on mRelStack. The stack, card row and answer map are static, so all instances
 * share them and they reflect the screen built last.
 */
package org.pridefen.red;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.HashMap;

import static android.view.Gravity.CENTER;
import static org.pridefen.red.ClsDeclaration.*;
import static org.pridefen.red.ClsRotation.mRotateCode;

public class ClsDragDropWithSingleBrandBox {
    Context mContext;
    int mParentId;
    /**
     * Per-brand-code flags. When the parent's mRMask setting is "1", brands whose code maps to "1"
     * here are left out of the stack.
     */
    HashMap<String, String> mHsMask;
    /**
     * Drop target that holds brands not yet placed. Its NoofBrand tag counts the brands currently
     * resting in it.
     */
    static RelativeLayout mRelStack;
    /**
     * Row of scale columns. It is searched by tag to find a card when a saved answer is restored.
     */
    static LinearLayout linCardPanel;

    /**
     * Answers gathered on this screen, keyed by brand field name (with the rotation suffix when
     * rotation is on). Each holds the dropped scale code, or an empty string after the brand is
     * moved back to the stack.
     */
    static HashMap<String, String> hsFieldsValues;

    public ClsDragDropWithSingleBrandBox(Context context, int parentId, HashMap<String, String> hsMask) {
        mContext = context;
        mParentId = parentId;
        mHsMask=hsMask;
    }

    /**
     * Adds the screen below the view whose id is questionID and returns questionID + 1, the id
     * given to the new container, so the caller can place the next view below it. For example,
     * questionID 7 gives a container with id 8 placed below view 7.
     */
    public int createDragDropScreen(int questionID, RelativeLayout parentLayout) {
        int qstID=questionID +1;
        hsFieldsValues = new HashMap<String, String>();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClsBaseDesign.QuestionWd, ViewGroup.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.BELOW, questionID);
        params.setMargins(10, 0, 0, 0);

        // Main Layout Start
        LinearLayout linMainContainer = new LinearLayout(mContext);
        linMainContainer.setOrientation(LinearLayout.VERTICAL);
        linMainContainer.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        // Children share the height by weight out of 9: heading 1, scale row 4, brand row 4, so
        // the heading takes one ninth.
        linMainContainer.setWeightSum(9f);
        linMainContainer.setLayoutParams(params);
        // Main Layout End

        linMainContainer.setId(qstID);
        // Order matters here: the scale row must be built before the brand stack, whose restore
        // step looks up cards in linCardPanel.
        createShortHeading(linMainContainer);
        createScaleCard(linMainContainer);
        createBrandStack(linMainContainer);
        parentLayout.addView(linMainContainer);
        return qstID;
    }

    /**
     * Finds the heading's questionnaire row through the parent's QREShortheadingStart entry. It
     * shows the text from the regional column when translation is on, and from the standard column
     * otherwise.
     */
    private void createShortHeading(LinearLayout linMainContainer){
        //...............................Short Heading Start....................................
        int nShortHeadingStart = Integer.parseInt(ParentViewCollection.get(mParentId).get("QREShortheadingStart"));
        String strShortheading = gblnTranslation ? arrQre[nShortHeadingStart][regcolumnnumber] : arrQre[nShortHeadingStart][standardLangCol];
        // Turns literal backslash-n sequences stored in the text into real line breaks.
        strShortheading = strShortheading.replace("\\n", "\n");

        TextView txtShortHeading = new TextView(mContext);
        txtShortHeading.setTextAppearance(mContext, R.style.TextAppearance_AppCompat_Large);
        txtShortHeading.setText(strShortheading);
        txtShortHeading.setTypeface(null, Typeface.BOLD);
        txtShortHeading.setGravity(CENTER);
        // Zero height with weight 1 lets the parent's weight sum decide the heading's share.
        LinearLayout.LayoutParams paramsShort = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        paramsShort.weight = 1;
        txtShortHeading.setLayoutParams(paramsShort);

        linMainContainer.addView(txtShortHeading);
        //.....................Short heading end......................
       }

    /**
     * Builds one vertical column per questionnaire row, from QREScStart up to but not including
     * QREScEnd. Each column shows the scale text, an optional drawable image and a card that
     * accepts drops.
     */
    private void createScaleCard(LinearLayout linMainContainer){
        int Spos=Integer.parseInt(ParentViewCollection.get(mParentId).get("QREScStart"));
        int Epos=Integer.parseInt(ParentViewCollection.get(mParentId).get("QREScEnd"));

        //................SCALE PANEL START

        linCardPanel = new LinearLayout(mContext);
        linCardPanel.setPadding(10, 10, 10, 10);
        linCardPanel.setOrientation(LinearLayout.HORIZONTAL);
        // Each column has weight 1 out of a sum equal to the row count, so the columns get equal
        // widths. For example, start 10 and end 15 give five columns of one fifth each.
        linCardPanel.setWeightSum(Epos - Spos);

        LinearLayout.LayoutParams paramsSCALE = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        paramsSCALE.weight = 4;

        linCardPanel.setLayoutParams(paramsSCALE);

        linMainContainer.addView(linCardPanel);

        for (int i = Spos; i < Epos; i++)
        {
            // Column 3 holds the scale code, which becomes this column's tag and goes into the
            // card's tags. Column 4 holds an optional image name.
            String strScCode =arrQre [i][3];
            String strImageName=arrQre[i][4];
            strImageName=strImageName==null?"":strImageName;
            LinearLayout linFixViewScale = new LinearLayout(mContext);

            linFixViewScale.setTag(strScCode );
            linFixViewScale.setOrientation(LinearLayout.VERTICAL);
            linFixViewScale.setBackgroundColor(mContext.getResources().getColor(R.color.dragdropcardback));

            // The weight sum matches the children added below. Text 1.5 plus card 4 gives 5.5, and
            // an image adds 1 for 6.5, so the children fill the column.
            if (strImageName.equals("")) {
                //only text
                linFixViewScale.setWeightSum(5.5f);

            } else {
                linFixViewScale.setWeightSum(6.5f);

            }

            // ............#########Image section start###############.....................
            linFixViewScale.setPadding(5, 5, 5, 5);//left, top, right, bottom

            LinearLayout.LayoutParams paramsScale = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsScale.weight = 1;
            paramsScale.leftMargin = 5;
            linFixViewScale.setLayoutParams(paramsScale);

            TextView txtScaletext = new TextView(mContext);

            txtScaletext.setTextAppearance(mContext, R.style.TextAppearance_AppCompat_Medium);

            LinearLayout.LayoutParams paramsScaletext = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);

            paramsScaletext.weight = 1.5f;

            String strText = !gblnTranslation ? arrQre[i][standardLangCol] : arrQre[i][regcolumnnumber];
            strText = strText == null ? "" : strText;
               strText=strText.replace("\\n","\n");
            txtScaletext.setText(strText);

            txtScaletext.setGravity(CENTER);

            txtScaletext.setLayoutParams(paramsScaletext);
            linFixViewScale.addView(txtScaletext);

            if (!strImageName.equals("")) {
                ImageView imgView = new ImageView(mContext);
                // The image is resolved by name among the app's drawable resources.
                imgView.setImageResource(mContext.getResources().getIdentifier(strImageName, "drawable",mContext.getPackageName()));

                LinearLayout.LayoutParams paramsScaleimageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                paramsScaleimageView.weight = 1;
                imgView.setLayoutParams(paramsScaleimageView);

                linFixViewScale.addView(imgView);

            }

            RelativeLayout relCard = new RelativeLayout(mContext);
            // The plain tag "scale-" plus the code is what findViewWithTag matches during restore.
            // The keyed tags hold the code for onActionDropped and mark the view as a card target.
            relCard.setTag("scale-"+strScCode);
            relCard.setTag(R.string.tagIDScCode,strScCode);

            relCard.setBackgroundResource(R.drawable.dragdropcardback);


            LinearLayout.LayoutParams LPcard = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            LPcard.weight = 4;

            relCard.setLayoutParams(LPcard);

            linFixViewScale.addView(relCard);
            relCard.setOnDragListener(new DropBoxListener());
            relCard.setTag(R.string.tagID, "Card");

            linCardPanel.addView(linFixViewScale);
        }



    }

    /**
     * Places the brand stack in the middle third of a horizontal row, with an empty view of weight
     * 1 on each side out of a sum of 3.
     */
    private void createBrandStack(LinearLayout linMainContainer){
        //........................PRODUCT START

        //........................PRODUCT layout START

        LinearLayout linProduct = new LinearLayout(mContext);
        linProduct.setOrientation(LinearLayout.HORIZONTAL);
        linProduct.setWeightSum(3);


        LinearLayout.LayoutParams paramsPROD = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        paramsPROD.weight = 4;

        linProduct.setLayoutParams(paramsPROD);

        linMainContainer.addView(linProduct);

        //........................PRODUCT layout End

        View viewLeftSpace = new View(mContext);
        LinearLayout.LayoutParams paramsLeftSpace = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsLeftSpace.weight = 1;

        viewLeftSpace.setLayoutParams(paramsLeftSpace);

        linProduct.addView(viewLeftSpace);

        //................STACK OF ITEM START
        mRelStack = new RelativeLayout(mContext);
        mRelStack.setPadding(5, 5, 5, 5);
        mRelStack.setBackgroundResource(R.drawable.dragdropcardback);


        LinearLayout.LayoutParams paramsPRODBRAND = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsPRODBRAND.weight = 1;

        mRelStack.setLayoutParams(paramsPRODBRAND);

        linProduct.addView(mRelStack);

        // The stack is itself a drop target tagged "Stack", so brands can be dragged back onto it.
        mRelStack.setOnDragListener(new DropBoxListener());
        mRelStack.setTag(R.string.tagID,"Stack");
        // mRelStack is assigned before this call because restored answers move brands through
        // onActionDropped, which reads the brand count from mRelStack.
        addStackOfItem(mRelStack);

        View viewRightSpace = new View(mContext);
        LinearLayout.LayoutParams paramsRightSpace = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsRightSpace.weight = 1;

        viewRightSpace.setLayoutParams(paramsRightSpace);

        linProduct.addView(viewRightSpace);

    }

    /**
     * Adds one brand image per questionnaire row between QREStart and QREEnd and skips masked
     * brands. It then restores any answer already stored for a brand by dropping that brand onto
     * the matching card.
     */
    private void addStackOfItem(RelativeLayout relMainBrandContainer){


        int Spos=Integer.parseInt(ParentViewCollection.get(mParentId).get("QREStart"));
        int Epos=Integer.parseInt(ParentViewCollection.get(mParentId).get("QREEnd"));
        String strMask=ParentViewCollection.get(mParentId).get("mRMask");

        int intNoofBrand=0;

        // Rows are walked backwards so the first row's image is added last. Every image fills the
        // whole stack, so the last child is drawn on top and is the one the user grabs first.
        for (int i = Epos-1; i>= Spos; i--)
        {
            String strBrCode=arrQre[i][3];
            // A brand is skipped only when masking is on for the parent and the brand's own mask
            // flag is "1".
            if (strMask.equals("1") && mHsMask.get(strBrCode).equals("1") ) continue;

            String strBrField = arrQre[i][28];
            // With rotation on, "_" and the current rotation code are appended to the answer field
            // name, so each rotation reads and writes its own field.
            if (mRotateOn) strBrField+="_"+ mRotateCode[mRotateIndex];

            LayoutParams brandProperty = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            ImageView imgBrand = new ImageView(mContext);
            imgBrand.setAdjustViewBounds(true);

            imgBrand.setLayoutParams(brandProperty);

            // The keyed tags carry the brand code, the answer field name and the role "brand".
            // onActionDropped uses the role to tell unplaced brands from ones already on a card.
            imgBrand.setTag(R.string.tagBrcode, strBrCode);
            imgBrand.setTag(R.string.tagBrField, strBrField);
            imgBrand.setTag(R.string.tagID, "brand");

            imgBrand.setOnTouchListener(new BrandTouchListener());

            String strImageName=arrQre[i][4];


            // Brand images come from the assets folder under ImageCapiPath. If one can't be
            // opened, a short toast names it and the image view is still added without a picture.
            try {
                InputStream inputStream = mContext.getAssets().open(ImageCapiPath+strImageName);
                Drawable d = Drawable.createFromStream(inputStream, null);
                imgBrand.setImageDrawable(d);
                inputStream.close();

            }
            catch(Exception e) {

                Toast.makeText(mContext, "Image not found-"+strImageName, Toast.LENGTH_SHORT).show();
            }


            relMainBrandContainer.addView(imgBrand);

            // The running count is written to the container's NoofBrand tag after every add,
            // overwriting the earlier value.
            intNoofBrand++;
            relMainBrandContainer.setTag(R.string.NoofBrand ,intNoofBrand);

            // Reads the stored answer for this brand field from the first matching element of the
            // current data row. A non-empty value is a scale code chosen earlier.
            Node node= gdataRow.getElementsByTagName(strBrField).item(0);
            String NodeValue=node.getTextContent();
            NodeValue=NodeValue==null?"":NodeValue;

            if(!NodeValue.equals("")){
                // The local count is lowered because onActionDropped, seeing a "brand" moved to a
                // card, also lowers the tag by one. Both then agree, and the next add increments
                // from the right number. For example, adding the third brand gives 3, and a
                // restored drop leaves both at 2.
                intNoofBrand--;
                //change already dropped code
                RelativeLayout targetRel = linCardPanel.findViewWithTag(NodeValue).findViewWithTag("scale-"+NodeValue);
                onActionDropped(imgBrand, targetRel);
            }
        }
    }

    /**
     * Starts a drag on the first touch of a brand image and passes the view itself as local state,
     * so the drop target can move it. Other touch actions are not consumed.
     */
    private final class BrandTouchListener implements View.OnTouchListener {

        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The clip data is empty because the drop handler uses only the local state.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(data, shadowBuilder, view, 0);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Shared by every card and by the stack. It highlights the target while a drag is over it and
     * hands a drop to onActionDropped.
     */
    private final class DropBoxListener implements View.OnDragListener {


        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();

            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setBackgroundResource(R.drawable.dragdropcardback_onenter);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundResource(R.drawable.dragdropcardback);
                    break;
                case DragEvent.ACTION_DROP:
                    View view = (View) event.getLocalState();
                    onActionDropped(view, v);
                    break;
                // Every target that returned true at drag start gets this event, so all
                // backgrounds go back to normal when the drag finishes.
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setBackgroundResource(R.drawable.dragdropcardback);
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                default:
                    break;
            }
            // Returning true, including for ACTION_DRAG_STARTED, registers the view for the rest
            // of the drag. Returning false there would stop it receiving enter, drop and end
            // events.
            return true;
        }

    }
    /**
     * Moves the dragged brand view into target v and records the answer. v must be a
     * RelativeLayout tagged "Card" or "Stack". The brand's role tag is read before it is changed,
     * so the count update below knows where the brand came from.
     */
    private void onActionDropped(View view, View v){
        String strItemTagID = view.getTag(R.string.tagID).toString();

        ViewGroup draggedViewParent = (ViewGroup) view.getParent();
        // The view must be detached from its old parent first, because addView throws for a view
        // that already has a parent.
        draggedViewParent.removeView(view);
        RelativeLayout relCard = (RelativeLayout) v;//card target

        relCard.addView(view);

        String strTargetTagID = v.getTag(R.string.tagID).toString();

        String strBrField = view.getTag(R.string.tagBrField).toString();

        // A card stores its scale code as the answer and marks the brand as dropped. The stack
        // clears the answer to an empty string and marks the brand unplaced.
        if(strTargetTagID.equalsIgnoreCase("card")){
            String strScDroppedCode = v.getTag(R.string.tagIDScCode).toString();
            hsFieldsValues.put(strBrField,strScDroppedCode);

            view.setTag(R.string.tagID,"droppedbrand");

        }else if(strTargetTagID.equalsIgnoreCase("Stack")){
            hsFieldsValues.put(strBrField,"");
            view.setTag(R.string.tagID,"brand");
        }

        // Only moves between stack and card change the stack count. Stack to card lowers it and
        // card to stack raises it, while card to card or stack to stack leaves it alone. For
        // example, a count of 4 becomes 3 when a brand is dragged onto a card.
        if((strItemTagID.equalsIgnoreCase("brand")) & (strTargetTagID.equalsIgnoreCase("card"))){
            int noOfBrand =(int) mRelStack.getTag(R.string.NoofBrand );
            noOfBrand--;
            mRelStack.setTag(R.string.NoofBrand ,noOfBrand);
        }else if((strItemTagID.equalsIgnoreCase("droppedbrand")) & (strTargetTagID.equalsIgnoreCase("stack"))){
            int noOfBrand =(int) mRelStack.getTag(R.string.NoofBrand );
            noOfBrand++;
            mRelStack.setTag(R.string.NoofBrand ,noOfBrand);

        }

    }

}
