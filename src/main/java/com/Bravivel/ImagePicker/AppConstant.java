/*
 * Fixed settings for the picker. NUM_OF_COLUMNS and GRID_PADDING (in dp) size the grid in
 * ImagePicker.
 */
package com.Bravivel.ImagePicker;

import java.util.Arrays;
import java.util.List;

public class AppConstant {

	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
	
	public static final String PHOTO_ALBUM = "androidhive";

	public static final int NUM_OF_COLUMNS = 4;

	// Gridview image padding
	public static final int GRID_PADDING = 8; // in dp
}
