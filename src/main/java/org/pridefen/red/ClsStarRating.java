/*
 * Reads star ratings back from RatingBar views found by the tags "Rating1", "Rating2" and so on,
 * returning their progress values and the field names tagged on them.
 */
package org.pridefen.red;

import android.widget.RatingBar;
import android.widget.RelativeLayout;

public class ClsStarRating
{
	public String[] getStarRatingValues(RelativeLayout mLayout, int TotalStarRating)
	{
		String rsvStarRatingValue[] = new String[TotalStarRating + 1];
		for (int i = 1; i < TotalStarRating; i++)
		{
			RatingBar StarRating = (RatingBar) mLayout.findViewWithTag("Rating" + i);
			if (StarRating != null)
			{
				// Tag "Rating" + i is stored at index i - 1. For a TotalStarRating of 4, Rating1
				// to Rating3 fill indexes 0 to 2.
				rsvStarRatingValue[i - 1] = StarRating.getProgress() + "";
			}
			else
			{
				rsvStarRatingValue[i - 1] = "";
			}
		}
		return rsvStarRatingValue;
	}

	public String[] getStarRatingFields(RelativeLayout mLayout, int TotalStarRating)
	{
		String rsvStarRatingField[] = new String[TotalStarRating];
		for (int i = 1; i < TotalStarRating; i++)
		{
			RatingBar StarRating = (RatingBar) mLayout.findViewWithTag("Rating" + i);
			if (StarRating != null)
			{
				// Slots for bars that are not found stay null here, while the values array gets an
				// empty string for them.
				rsvStarRatingField[i - 1] = (String) StarRating.getTag(R.string.tagRatingField);
			}
		}
		return rsvStarRatingField;
	}
}
