/*
 * Named integer codes 2 through 6 for control styles; the class holds only these constants.
 */
package org.pridefen.red;

public class ClsImgCtrlProp
{
	public final static int CS_GenComp =2;
	public final static int CS_GenComp_Add =3;
	public final static int CS_Image =4;
	public final static int CS_Image_Add =5;
	public final static int CS_Image_GenComp =6;
}
