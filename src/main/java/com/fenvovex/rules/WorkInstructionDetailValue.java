/*
 * Fetches the Image related to a detail; getImageName yields its imageName, or an empty string
 * when getImage finds none or prints and swallows an error.
 */
package com.fenvovex.rules;

public class WorkInstructionDetailValue extends BaseValue {

	public String getImageName(){
		String imageName = "";
		ImageValue iv = getImage();
		if(iv != null){
			imageName = iv.getString("imageName");
		}
		return imageName;
	}
	
	public ImageValue getImage(){
		ImageValue img = null;
		try {
			img = (ImageValue) getRelatedOne("Image");
		} catch (Exception ee) {
			System.out.println("\n\n WorkInstructionDetailValue.getImage(): Exception: " + ee.getMessage());
		}
		return img;
	}
}
