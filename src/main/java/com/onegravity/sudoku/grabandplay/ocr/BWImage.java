package com.onegravity.sudoku.grabandplay.ocr;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.neuroph.core.Point;

/**
 * Binary image stored twice as bit sets: once by rows and once by columns.
 */
public class BWImage implements Serializable {
	
	private static final long serialVersionUID = -4425636744578478348L;
	
	/**
	 * Get an instance of BWImage
	 * @param a_pixels a array on integer with the pixels color
	 * @param a_width image width
	 * @param a_height image height
	 * @param a_threshold_enable enable the pixel intensity threshold
	 */
	public static BWImage newInstance( int []a_pixels,
                                     int a_width,
                                     int a_height,
                                     final boolean a_threshold_enable
                                     ) {

		// The pixel data and the image have the same size, so every pixel of the array is read.
		return new BWImage(a_pixels, a_width, a_height, a_width, a_height, a_threshold_enable);
	}


	/**
	 * Get an instance of BWImage
	 * @param a_pixels a array on integer with the pixels color
	 * @param a_pix_width width of the pixel data
	 * @param a_pix_height height of the pixel data
	 * @param a_width image width
	 * @param a_height image height
	 * @param a_threshold_enable enable the pixel intensity threshold
	 */
	public static BWImage newInstance( int []a_pixels,
                                     int a_pix_width,
                                     int a_pix_height,
                                     int a_width,
                                     int a_height,
                                     final boolean a_threshold_enable) {
	  
	  return new BWImage(a_pixels, a_pix_width, a_pix_height, a_width, a_height, a_threshold_enable);
	}


  /**
   * Get the bounded image 
   * @param  a_x region top left x
   * @param  a_y region top left y
   * @param  a_w region width
   * @param  a_h region height
   * @return a region copy in a binary image 
   * @throws IllegalArgumentException if coordinates out of image
   */
  public BWImage getRegion(int a_x, int a_y, int a_w, int a_h) {
    // Throws IllegalArgumentException before anything is copied when the region leaves the image.
    checkCoordinates(a_x, a_y, a_w, a_h);
    
    int i;
    BWImage roi = new BWImage(a_w, a_h);
    for(i=0; i<a_h; i++) {
      // BitSet.get(from, to) returns a new set shifted to start at bit 0, e.g. a_x=3, a_w=5 copies
      // bits 3..7 into bits 0..4.
      roi.rows[i] = rows[i+a_y].get(a_x, a_x+a_w);
      // The count is taken from the rows only, since the columns hold the same pixels.
      roi.cardinality += roi.rows[i].cardinality();
    }
      
    for(i=0; i<a_w; i++)
      roi.columns[i] = columns[i+a_x].get(a_y, a_y+a_h);
    
    return roi;
  }
  
  
  /**
   * Fit the image to a specified width and height.
   * If new size is greater than the current one, an
   * empty border is added
   * @param a_w the new width
   * @param a_h the new height
   */
  public void fitTo(int a_w, int a_h) {
    // A zero or negative size leaves the image unchanged.
    if((a_w<=0) || (a_h<=0))
      return;
    
    int i;
    BitSet []newRows = new BitSet[a_h];
    for(i=0; i<a_h; i++)
      newRows[i] = new BitSet(a_w);

    // Only the first min(height, a_h) rows are copied; added rows stay empty.
    int n = Math.min(height, a_h);
    int count = 0;
    for(i=0; i<n; i++) {
      newRows[i].or(rows[i].get(0, a_w));
      count += newRows[i].cardinality();
    }
    
    BitSet []newColumns = new BitSet[a_w];
    
    for(i=0; i<a_w; i++)
      newColumns[i] = new BitSet(a_h);
      
    n = Math.min(width, a_w);
    for(i=0; i<n; i++)
      newColumns[i].or(columns[i].get(0, a_h));
      
    // The fields are replaced only after both new arrays are filled.
    width = a_w;
    height = a_h;
    rows = newRows;
    columns = newColumns;
    cardinality = count;
  }
  

  /**
   * And operator (intersection)
   * @param  a_other the image to intersect with
   * @return the number of pixels set in both images
   */
  public int and(BWImage a_other) {
    // a_other must have at least as many rows as this image, or the row lookup throws.
    int result = 0;
    
    for(int i=0; i<height; i++) {
      BitSet other_row = a_other.rows[i];
      // Walks only the set bits of this row, so the cost follows the number of set pixels.
      for(int j = rows[i].nextSetBit(0); j >= 0; j = rows[i].nextSetBit(j+1))
        if(other_row.get(j))
          result++;      
    }
    
    return result;   
  }
  
  
  public int getHeight() { return height; }
  
  public int getWidth() { return width; }
  
  public int cardinality() { return cardinality; }
  
  public int cardinalityRow(int a_x, int a_y, int a_w) {
    checkCoordinates(a_x, a_y, a_w, 0);
    
    // The check allows a_w of 0, which gives a count of 0.
    return rows[a_y].get(a_x, a_x+a_w).cardinality();
  }
  
  
  public int cardinalityColumn(int a_x, int a_y, int a_h) {
    checkCoordinates(a_x, a_y, 0, a_h);
    
    return columns[a_x].get(a_y, a_y+a_h).cardinality();
  }
  
  
  /**
   * No bounds check: a y outside the rows throws, and a non-negative x beyond the stored bits
   * reads as false.
   */
  public boolean getPixel(int a_x, int a_y) {
    return rows[a_y].get(a_x);
  }
  
  
  /**
   * One entry per point, in list order: 1.0 for a set pixel, 0.0 otherwise.
   */
  public double[] getVector(List<Point> a_scale) {
    double[] vector = new double[a_scale.size()];
    
    Iterator<Point> scale_iterator = a_scale.iterator();
    
    for(int i=0; scale_iterator.hasNext(); i++) {
      Point p = scale_iterator.next();
      
      vector[i] = getPixel(p.x, p.y) ? 1.0 : 0.0;
    }

    
    return vector;
  }
  
  
  /**
   * Row by row, so the vector has width*height entries and pixel (x, y) is at y*width+x.
   */
  public Vector<Double> getVector() {
    Vector<Double> vector = new Vector<Double>();
      
    Double VALUE_0 = new Double(0.0);
    Double VALUE_1 = new Double(1.0);
    
    for(int j=0; j<height; j++)
      for(int i=0; i<width; i++)
        vector.add(getPixel(i, j) ? VALUE_1 : VALUE_0);
    
    return vector;
  }
  
  private BitSet []rows;
  private BitSet []columns;
  private int height;
  private int width;

  private int cardinality;
    
  /**
   * 
   * @param pixels the pixel colors
   * @param pix_width pixels width
   * @param pix_height pixels height 
   * @param a_width the required image width
   * @param a_height the required image height
   * @param a_threshold_enable enable the pixel intensity threshold
   */
  private BWImage(int []pixels,
                  final int pix_width,
                  final int pix_height,
                  final int a_width,
                  final int a_height,
                  final boolean a_threshold_enable) {
    // Starts from an empty image; pix_width and pix_height must not exceed a_width and a_height,
    // or the row and column lookups throw.
    this(a_width, a_height);
    
    int i = 0;
    for(int yPos = 0; yPos < pix_height; yPos++) {
      for(int xPos = 0; xPos < pix_width; xPos++) {
        boolean pixel_set;
        // Only the low 8 bits of each pixel are compared, so values range over 0..255.
        int pixel = pixels[i] & 0x000000ff;

        // With the threshold any value below 180 is set; without it only an exact 0 is set.
        if(a_threshold_enable)
          pixel_set = pixel < 180;
        else
          pixel_set = pixel == 0;
        
        // Rows and columns are written together so both views always hold the same pixels.
        rows[yPos].set(xPos, pixel_set);
        columns[xPos].set(yPos, pixel_set);
        cardinality += (pixel_set?1:0);
        // The array is read row-major with stride pix_width.
        i++;
      }
    }
  }
  

  private BWImage(int a_width, int a_height) {
    width = a_width;
    height = a_height;
    
    cardinality = 0;
    
    rows = new BitSet[a_height];
    int i;
    for(i=0; i<a_height; i++)
      rows[i] = new BitSet(a_width);
    
    columns = new BitSet[a_width];
    for(i=0; i<a_width; i++)
      columns[i] = new BitSet(a_height);
  }
  
  
  /**
   * x+w may equal width and w or h may be 0, so empty regions at the border pass.
   */
  private void checkCoordinates(int a_x, int a_y, int a_w, int a_h) {
    if( (a_x<0) || (a_y<0) || (a_w<0) || (a_h<0)
        || (a_x+a_w>width) || (a_y+a_h>height)
        )
      throw new IllegalArgumentException(
          "Out of boundary: x="+a_x+", y="+a_y+", w="+a_w+", h="+a_h
          +" (width="+width+", height="+height+")"
      );
  }
}
