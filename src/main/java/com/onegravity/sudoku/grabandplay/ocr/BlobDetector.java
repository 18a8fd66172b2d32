package com.onegravity.sudoku.grabandplay.ocr;

import android.graphics.Rect;

import com.onegravity.sudoku.grabandplay.ocr.result.Blob;
import com.onegravity.sudoku.grabandplay.ocr.result.Blobs;
import com.onegravity.sudoku.util.AppLog;

import java.util.ArrayList;

/**
 * Two-pass connected component labelling of set pixels with 8-neighbour connectivity; equivalent
 * labels are linked through a parents array.
 */
class BlobDetector {

	private static String loggerTag = BlobDetector.class.getSimpleName();
	
  /**
   * Groups the set pixels of the image into blobs and returns the blobs
   * whose pixel count lies in the given range (-1 means no limit)
   * @param image the black and white image
   * @param a_min min blob pixels number
   * @param a_max max blob pixels number
   * @return the blob map and the found blobs
   * @throws OCRException if memory can't be allocated
   */
	static Blobs detectBlobs(final BlackNWhiteConverter.PixelGrabberBW image, int a_min, int a_max) throws OCRException {
		new StringBuilder().append(loggerTag).append(".detectBlobs(): starting detection of blobs");
		AppLog.logInfo("ocr-app");

		final int width = image.getWidth();
		final int height = image.getHeight();
	
		short[] labels;

    try {
      // One short label per pixel with 0 for an unset pixel, so labels must stay below 0x7fff,
      // which also marks "no neighbour" below.
      labels = new short[width * height];
    } catch(final OutOfMemoryError e) {
      System.gc();
      try {
        labels = new short[width * height]; ;
      } catch (final OutOfMemoryError e1) {
        AppLog.logException("BlobDetector", "OutOfMemoryError in detectBlobs()", e1);
        throw new OCRException(null, "BlobDetector" + ".detectBlobs()", e1);
      }
    }

    ArrayList<Blob> blobs = new ArrayList<Blob>();
	
	// The per-label arrays start at 200 entries and grow by 200 as labels are created.
	final int offset = 200;
	int array_size = offset;
	short []parents = new short[offset];
	short []min_x = new short[offset];
	short []max_x = new short[offset];
	short []min_y = new short[offset];
	short []max_y = new short[offset];
	int []sizes = new int[offset];

	// Label 0 is reserved for unset pixels, so numbering starts at 1.
	short blob_index = 1;
	int height_index, width_index, h;
	/**
	 * for each set pixel in image, get the pixels around it and do: 
	 * if no set pixels around, create a new label for this pixel
	 * else, increment the blob size (the number of the pixels belonging to it),
	 * check out the max and min values for x and y point
	 * check if we have to update connections
	 * 
	 */
	for(height_index=0, h=0; height_index<height; height_index++, h+=width) {
		for(width_index=0; width_index<width; width_index++) {
			if(! image.isPixelSet(width_index+h)) continue;

			// pos starts at the upper-left neighbour, moves right over the row above, then jumps
			// to the left neighbour.
			int		h_above = h-width;
			int		w_left = width_index-1;
			int		pos = w_left + h_above;
			// These guards keep reads inside the image; the right-above check stops a read from
			// wrapping into the next row at the last column.
			boolean can_w_left_above = ((width_index > 0) && (height_index > 0));
			boolean can_w_above = (height_index > 0);
			boolean can_w_right_above = ((width_index < width-1) && (height_index > 0));
			boolean can_w_left = (width_index > 0);
			short	w_left_above = 0;

			if(can_w_left_above) {
				// Unset neighbours have label 0 and parents[0] is never written, so they give 0.
				w_left_above = parents[labels[pos]];
			}

			pos++;
			short 	w_above = 0;
			if(can_w_above) {
				w_above = parents[labels[pos]];
			}

			pos++;
			short	w_right_above = 0;
			if(can_w_right_above) {
				w_right_above = parents[labels[pos]];
			}

			pos = w_left+h;
			short	w_left_temp = 0;
			if(can_w_left) {
				w_left_temp = parents[labels[pos]];
			}

			// The smallest nonzero neighbour label wins; 0x7fff means none was found.
			short	label = 0x7fff;
			if(w_left_above != 0) {
				label = w_left_above;
			}
			if((w_above != 0) && (w_above < label)) {
				label = w_above;
			}
			if((w_right_above != 0) && (w_right_above < label)) {
				label = w_right_above;
			}
			if((w_left_temp != 0) && (w_left_temp < label)) {
				label = w_left_temp;
			}
			if(label == 0x7fff) {
				label = blob_index++;
				labels[width_index+h] = label;
				parents[label] = label;
				min_x[label] = (short)width_index;
				max_x[label] = (short)width_index;
				min_y[label] = (short)height_index;
				max_y[label] = (short)height_index;
				sizes[label] = 1;
				// The arrays grow as soon as blob_index reaches their length, so the next new
				// label always has a slot.
				if(blob_index >= array_size) {
					array_size += offset;
					parents = increaseArraySize(parents, array_size);
					min_x = increaseArraySize(min_x, array_size);
					max_x = increaseArraySize(max_x, array_size);
					min_y = increaseArraySize(min_y, array_size);
					max_y = increaseArraySize(max_y, array_size);
					sizes = increaseArraySize(sizes, array_size);
				}
				continue;
			}

			labels[width_index+h] = label;

			// Rows are scanned top to bottom, so the current row is always the lowest seen for
			// this label and min_y never changes after creation.
			max_y[label] = (short)height_index;
			sizes[label]++;

			if(width_index < min_x[label]) {
				min_x[label] = (short)width_index;
			}
			if(width_index > max_x[label]) {
				max_x[label] = (short)width_index;
			}
			// Each neighbour label now points to the smallest one, joining the components; chains
			// are resolved after the scan.
			if(w_left_above != 0) {
				parents[w_left_above] = label;
			}
			if(w_above != 0) {
				parents[w_above] = label;
			}
			if(w_right_above != 0) {
				parents[w_right_above] = label;
			}
			if(w_left_temp != 0) {
				parents[w_left_temp] = label;
			}
		}
	}
	
	final int last_blob_index = blob_index - 1;
	/**
	 * resolve each label to its root label and collect the root blobs in the size range,
	 * then build the blob map by replacing each pixel's label with its root label
	 */
	for(blob_index=(short)last_blob_index; blob_index > 0; blob_index--) {
		// parents[i] is never above i; each non-root label is pointed straight at its root so the
		// relabel loop below needs one lookup, and only roots become blobs.
		if(parents[blob_index] != blob_index) {
			short ptr = blob_index;
			while(ptr != parents[ptr]) ptr = parents[ptr];
			parents[blob_index] = ptr;
			sizes[ptr] += sizes[blob_index];
			if(min_x[blob_index] < min_x[ptr]) min_x[ptr] = min_x[blob_index];
			if(max_x[blob_index] > max_x[ptr]) max_x[ptr] = max_x[blob_index];
			if(min_y[blob_index] < min_y[ptr]) min_y[ptr] = min_y[blob_index];
			if(max_y[blob_index] > max_y[ptr]) max_y[ptr] = max_y[blob_index];
		} else if(((sizes[blob_index] >= a_min) || (a_min == -1)) && ((sizes[blob_index] <= a_max) || (a_max == -1))) {
			Blob blob = new Blob(
					new Rect(min_x[blob_index],min_y[blob_index],max_x[blob_index],max_y[blob_index]),
					sizes[blob_index],
					parents[blob_index]
			);
			blobs.add(blob);
		}
	}

	for(height_index=0; height_index<labels.length; height_index++) {
		// Label 0 maps to itself, so unset pixels stay 0.
		labels[height_index] = parents[labels[height_index]];
	}

	final int blobs_size = blobs.size();
	new StringBuilder().append(loggerTag).append(".detectBlobs(): found ").append(blobs_size).append(" blob")
			.append(blobs_size>1?"s":"");
	AppLog.logInfo("ocr-app");
	return new Blobs(labels, width, height, blobs);
}


	/**
	 * increases the size of an array to the desired size
	 * @param array the array to copy
	 * @param to_size the desired size
	 * @return a copy of the array with at least the desired size
	 * @throws OCRException if memory can't be allocated
	 */
	private static short[] increaseArraySize(short []array, int to_size) throws OCRException {
		final int originalSize = array.length;

		// The array never shrinks: the new length is the larger of to_size and the current length.
		int new_size = (to_size > originalSize?to_size:originalSize);
		short[] new_array;
		try {
		  new_array = new short[new_size];
		} catch(final OutOfMemoryError e) {
      System.gc();
      new_size = (to_size > originalSize?to_size:originalSize);
      try {
        new_array = new short[new_size]; ;
      } catch (final OutOfMemoryError e1) {
        AppLog.logException("BlobDetector", "OutOfMemoryError in increaseArraySize(short[])", e1);
        throw new OCRException(null, "BlobDetector" + ".increaseArraySize(short[])", e1);
      }
		}
		
		// The old entries are copied unchanged and the added tail is zero.
		System.arraycopy(array, 0, new_array, 0, originalSize);

		return new_array;
	}


	/**
	 * increases the size of an array to the desired size
	 * @param array the array to copy
	 * @param to_size the desired size
	 * @return a copy of the array with at least the desired size
	 * @throws OCRException if memory can't be allocated
	 */
	private static int[] increaseArraySize(int []array, int to_size) throws OCRException {
		final int originalSize = array.length;

		// Same rule as the short version: the new length is the larger of to_size and the current
		// length, and the tail is zero.
		int new_size = (to_size > originalSize?to_size:originalSize);
		int[] new_array;
		try {
		  new_array = new int[new_size];
		} catch(final OutOfMemoryError e) {
		  System.gc();
	      new_size = (to_size > originalSize?to_size:originalSize);
	      try {
	        new_array = new int[new_size]; ;
	      } catch (final OutOfMemoryError e1) {
	        AppLog.logException("BlobDetector", "OutOfMemoryError in increaseArraySize(int[])", e1);
	        throw new OCRException(null, "BlobDetector" + ".increaseArraySize(int[])", e1);
	      }
		}
		
		System.arraycopy(array, 0, new_array, 0, originalSize);

		return new_array;
	}
}
