/*
 * Decides whether every brand code in the S2_Q5 field also appears among the brands recorded on
 * checked spray rows of a range of stages, and holds stage and page number constants. Brands from
 * the S4_Q15 and S4_Q17 fields of each checked row go into a map used as a set, and each code of
 * S2_Q5 is then looked up in it. All values come from the shared ClsDeclaration.gdataRow element.
 */
package org.pridefen.red;

import java.util.HashMap;

public class ClsRed {

	public boolean isAllBrandFilledInSpray(int startindex, int endindex) {
		// m is the next key for hmBrands; only the values matter, and containsValue keeps
		// duplicates out.
		boolean gblnAllBlnOfSG = true; int m = 1;
		HashMap<String, String> hmBrands = new HashMap<String, String>();
		
		// Both stage bounds are inclusive.
		for (int i = startindex; i <= endindex; i++) {
			String sprayBrnads = ClsDeclaration.gdataRow.getElementsByTagName("S4_App_Stage"+i).item(0).getTextContent();
			if(sprayBrnads==null)
				sprayBrnads="";
			
			if(sprayBrnads.equals(""))
				sprayBrnads="0";
			
			// Example: a stage count of "5" becomes "2" and "1" stays "1", so no more than
			// noRow_PerSpray rows are read per stage.
			if(Integer.parseInt(sprayBrnads)<=ClsRed.noRow_PerSpray) // max  rows for each stage
				 sprayBrnads=Integer.parseInt(sprayBrnads)+""; // Number of brands in stage
			else
				sprayBrnads=ClsRed.noRow_PerSpray+""; // max  value  for each stage is 2
			
			if(Integer.parseInt(sprayBrnads) > 0)
				for(int sprayno=1;sprayno<=Integer.parseInt(sprayBrnads);sprayno++)
				{
					String strChecked = ClsDeclaration.gdataRow.getElementsByTagName("S4_Q14_Q20B_Stage"+i+"_R"+sprayno+"_Checked").item(0).getTextContent();
					if(strChecked==null)
						strChecked="";
					if(strChecked.equals(""))
						strChecked="0";
									
					// Only rows marked "1" add brands.
					if(strChecked.equals("1"))
					{
						String strBrand = ClsDeclaration.gdataRow.getElementsByTagName("S4_Q15_Stage"+i+"_"+sprayno).item(0).getTextContent();
						if(strBrand==null)
							strBrand="";
							
						if(!strBrand.equals(""))
						{
							if(!hmBrands.containsValue(strBrand))
							{
								hmBrands.put(m+"",strBrand );
								m++;
							}
						}
						strBrand = ClsDeclaration.gdataRow.getElementsByTagName("S4_Q17_Stage"+i+"_"+sprayno).item(0).getTextContent();
						if(strBrand==null)
							strBrand="";
						
						if(!strBrand.equals("")  )
						{
							if(!hmBrands.containsValue(strBrand))
							{
								hmBrands.put(m+"",strBrand );
								m++;
							}
						}

					}
				}
		}
		
		String currdat = ClsDeclaration.gdataRow.getElementsByTagName("S2_Q5").item(0).getTextContent();
		// Spaces are removed before the value is split into pieces of width 2.
		currdat=currdat.replace(" ","");
		HashMap<String, String> hmQ7 = new ClsFunction().splittingByCodewidth(currdat,2);
	
		// Pieces are looked up by the keys "1" to size; the first one not found makes the result
		// false, and an empty S2_Q5 leaves it true.
		for (int i = 1; i <=hmQ7.size(); i++) {
			if(!hmBrands.containsValue(hmQ7.get(i+"")))
			{
				gblnAllBlnOfSG =false;
				break;
			}
		}
		
		return gblnAllBlnOfSG;
	}
	
	
	public static final String mLastStage="Stage7"; // shoudl be less than Stage" + noStage 
	public static final int QnoS3_C12Br = 31;
	public static final int noStage = 7; // Starts from "1"
	public static final int noRow_PerSpray=2; // max rows for each spray stage
	
	public static final int pgS2 = 5;
	public static final int pgS4 = 7;
	public static final int pgS7 = 10;
	public static final int pgS8 = 11;
	
	public static final int pgS2_Q1 = 17;
	public static final int pgS2_Q2 = 18;
	
	public static final int pgS3_C12Br = 31;
	// Spray Application pages starts
	public static final int pgS4_SprayGrid_Stage1  = 37; 
	/**
	 * For every stage, the App page number is one below the SprayGrid page of the same stage.
	 */
	public static final int pgS4_App_Stage1  = 36;
	public static final int pgS4_SprayGrid_Stage2  = 39;
	public static final int pgS4_App_Stage2  = 38;
	public static final int pgS4_SprayGrid_Stage3  = 41;
	public static final int pgS4_App_Stage3  = 40;
	public static final int pgS4_SprayGrid_Stage4  = 43;
	public static final int pgS4_App_Stage4  = 42;
	public static final int pgS4_SprayGrid_Stage5  = 45;
	public static final int pgS4_App_Stage5  = 44;
	public static final int pgS4_SprayGrid_Stage6  = 47;
	public static final int pgS4_App_Stage6  = 46;
	public static final int pgS4_SprayGrid_Stage7  = 49;
	public static final int pgS4_App_Stage7  = 48;
	// Spray Application pages end
}
