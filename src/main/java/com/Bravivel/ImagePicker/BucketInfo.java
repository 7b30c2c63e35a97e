/*
 * A named group of images, shown in the grid by its first image.
 */
package com.Bravivel.ImagePicker;

import java.util.ArrayList;

public class BucketInfo
{
	public String					mo_Name		= "";
	public ArrayList<ImageInfo> mo_ImgList	= new ArrayList<ImageInfo>();
}
