package com.onegravity.sudoku.grabandplay.ocr;

import android.graphics.Bitmap;

import com.onegravity.sudoku.util.AppLog;

/**
 * This class is used to convert a grayscale image into binary black and white image
 * The image is divided in N x N pixels region and, for each region, check if pixel 
 * intensity is less than a threshold: if yes, pixel is set, else pixel is cleared
 * The threshold is the pixel average value in a 24x24 pixels region (for digits)
 * or 8x8 pixels (for grid) multiplied for a percentage (0.85 for digits, 0.91 for grid)
 */
public class BlackNWhiteConverter {

  /**
   * BW converter for digits.
   */
  private static final int NEIGHBORHOOD_SIZE_DIGIT = 24;
  private static final float PERCENTAGE_DIGIT = 0.85f;
  /**
   * BW converter for grid.
   */
  private static final int NEIGHBORHOOD_SIZE_GRID = 8;
  private static final float PERCENTAGE_GRID = 0.91f;

  private String loggerTag = getClass().getSimpleName();
  
  /**
   * A pixel is set when its gray value lies below the threshold of its block; offset is y*width+x.
   */
  public interface PixelGrabberBW {
    boolean isPixelSet(int offset);
    boolean isPixelSet(int x, int y);
    int getWidth();
    int getHeight();
    
    void recycle(boolean recycle_gs);
  }

  BlackNWhiteConverter() {}

  /**
   * Reads the given region of the bitmap and converts it into a binary image.
   */
  PixelGrabberBW convert2BlackWhite(final Bitmap bitmap
  		,final int a_left
  		,final int a_top
  		,final int a_width
  		,final int a_height
  		,final boolean a_grid_image) throws OCRException {
    
    new StringBuilder().append(loggerTag).append(".convert2BlackWhite(): starting conversion");
    AppLog.logInfo("ocr-app");
    
    int[] grayscale_pixels;

    // One int per pixel of the requested region.
    final int length = a_width * a_height;
    // On OutOfMemoryError the allocation is retried once after a garbage collection; a second
    // failure is logged and rethrown as OCRException.
    try {
      grayscale_pixels = new int[length];
    } catch(final OutOfMemoryError e) {
      System.gc();
      try {
        grayscale_pixels = new int[length];
      } catch (final OutOfMemoryError e1) {
        final String logger_tag = getClass().getSimpleName();
        AppLog.logException(logger_tag, "OutOfMemoryError in convert2BlackWhite()", e1);
        throw new OCRException(null, logger_tag + ".convert2BlackWhite()", e1);
      }
    }
    
    // Stride a_width fills the array row-major, so pixel (x, y) of the region is at y*a_width+x;
    // the region must lie inside the bitmap.
    bitmap.getPixels(grayscale_pixels, 0, a_width, a_left, a_top, a_width, a_height);
    return convert2BlackWhite(new GrayScaleConverter.PixelGrabberGS(a_width, a_height, grayscale_pixels, bitmap), a_grid_image);
  }
  
  
  PixelGrabberBW convert2BlackWhite(
	  final GrayScaleConverter.PixelGrabberGS pixels_gs,
	  final boolean a_grid_image
	  ) throws OCRException {
    
	new StringBuilder().append(loggerTag).append(".convert2BlackWhiteCommon(): starting conversion");
	AppLog.logInfo("ocr-app");
    
    final int width = pixels_gs.getWidth();
    final int height = pixels_gs.getHeight();
    // Grid images use 8-pixel blocks at 91 %, digits 24-pixel blocks at 85 %.
    final int sub_area_size = a_grid_image ? NEIGHBORHOOD_SIZE_GRID : NEIGHBORHOOD_SIZE_DIGIT;
    final float percentage = a_grid_image ? PERCENTAGE_GRID : PERCENTAGE_DIGIT;
    // Block counts round up so a partial block at the right or bottom edge still gets a threshold,
    // e.g. width 100 with 24-pixel blocks gives (100+23)/24 = 5 blocks.
    final int threshold[][] = calculateThresholds(
        pixels_gs,
        (width+sub_area_size-1) / sub_area_size,
        (height+sub_area_size-1) / sub_area_size,
        width,
        height,
        sub_area_size,
        percentage);
        
    new StringBuilder().append(loggerTag).append(".convert2BlackWhiteCommon(): conversion terminated");
    AppLog.logInfo("ocr-app");
    
    // The grabber keeps references to the grayscale pixels and the threshold array; neither is
    // copied.
    return new PixelGrabberBWImpl(pixels_gs, width, height, sub_area_size, threshold);
  }

  
  /**
   * Calculate the image pixel thresholds, calculated for sub-areas (NEIGHBORHOOD_SIZE x NEIGHBORHOOD_SIZE pixels).
   * @param pixels_gs the input pixels
   * @param a_blocks_x x blocks number
   * @param a_blocks_y y blocks number
   * @param a_width pixels width
   * @param a_height pixels height
   * @param a_sub_area_size side length of a sub-area in pixels
   * @param a_percentage factor applied to the sub-area average
   * @return the two dimension array [a_blocks_y, a_blocks_x] with calculated values for the thresholds
   */
  private int[][] calculateThresholds(
		  final GrayScaleConverter.PixelGrabberGS pixels_gs, 
		  final int a_blocks_x, 
		  final int a_blocks_y, 
		  final int a_width, 
		  final int a_height,
		  final int a_sub_area_size,
		  final float a_percentage) throws OCRException {
	  
    int[][] thresholds;
	
    /**
     * Builds the thresholds array, retrying once after a garbage collection.
     */
    try {
      thresholds = new int[a_blocks_y][a_blocks_x];
    } catch (final OutOfMemoryError e) {
      System.gc();
      try {
        thresholds = new int[a_blocks_y][a_blocks_x];
      } catch (final OutOfMemoryError e1) {
        final String logger_tag = getClass().getSimpleName();
        AppLog.logException(logger_tag, "OutOfMemoryError in calculateThresholds()", e1);
        throw new OCRException(null, logger_tag + ".calculateThresholds()", e1);
      }
    }
    
    // The last block is shifted back to end at the image edge, e.g. width 100 and size 24 sample
    // columns 76..99 for block 4 instead of 96..119.
    final int sub_area_max_x = Math.max(a_width - a_sub_area_size, 0);
    // This bound is an array offset (rows times width) to match sub_area_y below; both bounds are
    // 0 when the image is smaller than a block.
    final int sub_area_max_y = Math.max((a_height - a_sub_area_size) * a_width, 0);
    final int sub_area_pixels = (a_sub_area_size * a_sub_area_size);
    
    final int pixelsLength = pixels_gs.pixels.length;
    for (int y = 0; y < a_blocks_y; y++)
      for (int x = 0; x < a_blocks_x; x++) {
		
    	  int neighborhood_average = 0;
    	  final int sub_area_x = Math.min(x*a_sub_area_size, sub_area_max_x);
    	  final int sub_area_y = Math.min(y*a_sub_area_size*a_width, sub_area_max_y);
			
    	  int i = sub_area_x + sub_area_y;
    	  for(int yy = 0; yy < a_sub_area_size; yy++) {
    		  for(int xx = 0; xx < a_sub_area_size; xx++) {
    			  // Offsets past the array end occur only when the image is smaller than a block;
    			  // missing pixels add nothing but still count in the divisor, so the average
    			  // drops.
    			  if(i<pixelsLength) {
    				  try {
    					  neighborhood_average += pixels_gs.pixels[i] & 0x000000ff;
    				  } catch(final ArrayIndexOutOfBoundsException e) {
					  AppLog.logException(loggerTag, "IGNORE: " + e.getMessage(), e);
    				  }
    			  }
    			  i++;
    		  }
    		  // Steps back to the block's left column and down one row.
    		  i = i - a_sub_area_size + a_width;
    	  }
    	  // Divides by the full block area (576 for size 24, 64 for size 8), then rounds.
    	  neighborhood_average = Math.round((neighborhood_average) / (float)(sub_area_pixels));
    	  // A pixel must be strictly below this value to be set, e.g. an average of 200 with 0.85
    	  // gives 170.
    	  thresholds[y][x] = Math.round(neighborhood_average * a_percentage);
      }
    return thresholds;
  }
  

  // ////// Inner classes /////////////////////////////////////////////////////////////
  private static class PixelGrabberBWImpl implements PixelGrabberBW {
    
    private GrayScaleConverter.PixelGrabberGS pixelGrabberGS;

    private int width;
    private int height;
    
    private int neighborhoodSize;
    private int[][] thresholds;
    
    private PixelGrabberBWImpl(
    		GrayScaleConverter.PixelGrabberGS pixelGrabberGS,
    		int a_width,
    		int a_height,
    		int a_neighborhood_size,
    		int[][] a_thresholds)  {
      this.pixelGrabberGS = pixelGrabberGS;
      width = a_width;
      height = a_height;
      neighborhoodSize = a_neighborhood_size;
      thresholds = a_thresholds;
    }
    
    @Override
    public boolean isPixelSet(int x, int y) {
      return isPixelSet(width * y + x);
    }

    @Override
    public boolean isPixelSet(int offset) {
      // The block comes from the offset's row and column, e.g. width 100, size 24, offset 250 is
      // (50, 2) and uses thresholds[0][2].
      return (pixelGrabberGS.pixels[offset] & 0x000000ff) < thresholds[(offset/width)/neighborhoodSize][(offset%width)/neighborhoodSize];
    }

    @Override
    public int getWidth() {
      return width;
    }

    @Override
    public int getHeight() {
      return height;
    }
    
    @Override
    public void recycle(boolean recycle_gs) {
      // isPixelSet cannot be used after this call, since the thresholds are gone.
      pixelGrabberGS.recycle(recycle_gs);
      thresholds = null;
    }

  }
}
