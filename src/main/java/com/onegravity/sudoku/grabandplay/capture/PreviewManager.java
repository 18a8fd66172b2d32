package com.onegravity.sudoku.grabandplay.capture;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.AppLog;

import java.util.Comparator;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * This class takes care of the dimensions and coordinates for the use of the camera, the screen and the square preview.
 */
public class PreviewManager {

	// Pattern to split the key values
	private static final Pattern COMMA_PATTERN = Pattern.compile(",");

	// maximum aspect ratio difference for a preview size to match the camera picture
	private final static double ASPECT_TOLERANCE = 0.05;


	/**
	 * Singleton to return a single instance of this class
	 */

	private static PreviewManager theInstance = null; 

	/**
	 * Each call replaces any earlier instance. Construction opens and releases the back-facing
	 * camera and throws CameraException when no camera, picture size or preview size is available.
	 */
	public static synchronized PreviewManager createNewInstance(Context context, SudokuCaptureActivity.RecognitionRate recognitionRate) throws CameraException {
		theInstance = new PreviewManager(context, recognitionRate);
		return theInstance; 
	};

	/**
	 * This only returns an instance made by createNewInstance(); before that it throws
	 * IllegalStateException.
	 */
	public static synchronized PreviewManager getInstance() {
		if (theInstance == null) {
			throw new IllegalStateException("createInstance() must be called before getInstance()");
		}
		return theInstance;
	};

	/**
	 * Private constructor
	 */

	private PreviewManager(Context context, SudokuCaptureActivity.RecognitionRate recognitionRate) throws CameraException {
		this.recognitionRate = recognitionRate;
		initializePreviewManager(context);
	}

	//
	// initialization

	private void initializePreviewManager(Context context) throws CameraException {     

		Camera.Parameters parameters;

		try {
			// retrieve parameters
			Camera camera = CameraManager.openBackFacingCamera();
			// A missing camera takes the same path as any other open failure, so callers only ever
			// see a CameraException.
			if (camera == null) {
				throw new Exception();
			}
			parameters = camera.getParameters();
			parameters.setRotation(CameraManager.getCameraOrientation());
			camera.release();

		} catch (Exception ex) {
			CameraException ce = new CameraException(
					context.getString(R.string.camera_exception_open, "PreviewManager.initializePreviewManager()"), 
					ex);

			throw ce;
		}

		// determine the camera picture size
		// (log messages are built, but only the tag is handed to the logger)
		new StringBuilder().append(getClass().getSimpleName()).append(".Retrieving available camera picture sizes");
		AppLog.i("sudokuapp");
		TreeSet<Size> sizeCameraPicture = getSizes(parameters, "picture-size-values", "picture-size");
		this.sizeCameraPicture = findBestCameraSize(sizeCameraPicture, recognitionRate);
		if (this.sizeCameraPicture == null) {
			CameraException ce = new CameraException(context.getString(R.string.camera_exception_nocamerasize));
			throw ce;			
		}
		new StringBuilder().append(getClass().getSimpleName()).append(".Camera picture size determined (w/h/aspect ratio): ")
				.append(this.sizeCameraPicture.width()).append("/")
				.append(this.sizeCameraPicture.height()).append("/")
				.append((double)this.sizeCameraPicture.width()/this.sizeCameraPicture.height());
		AppLog.i("sudokuapp");

		// determine the preview size
		new StringBuilder().append(getClass().getSimpleName()).append(".Retrieving available preview sizes");
		AppLog.i("sudokuapp");
		TreeSet<Size> sizePreview = getSizes(parameters, "preview-size-values", "preview-size");
		// This must follow the camera picture size, because the preview has to match that size's
		// aspect ratio.
		this.sizePreview = findBestPreviewSize(sizePreview, recognitionRate, this.sizeCameraPicture);
		if (this.sizePreview == null) {
			CameraException ce = new CameraException(context.getString(R.string.camera_exception_nopreviewsize));
			throw ce;			
		}
		new StringBuilder().append(getClass().getSimpleName()).append(".Preview size determined (w/h/aspect ratio): ")
				.append(this.sizePreview.width()).append("/")
				.append(this.sizePreview.height()).append("/")
				.append((double)this.sizePreview.width()/this.sizePreview.height());
		AppLog.i("sudokuapp");

		// screen size
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Left and top stay 0 here and for the camera and preview sizes, so right and bottom equal
		// width and height.
		this.sizeScreen = new RectF(0, 0, display.getWidth(), display.getHeight());
		new StringBuilder().append(getClass().getSimpleName()).append(".Screen size determined (w/h/aspect ratio): ")
				.append(this.sizeScreen.width()).append("/")
				.append(this.sizeScreen.height()).append("/")
				.append((double)this.sizeScreen.width()/this.sizeScreen.height());
		AppLog.i("sudokuapp");

		//// all other area sizes are set in setPreviewRectangleScreen(), setCameraPictureSize() and setPreviewPictureSize()
	}



	/**
	 * Returns the available sizes, read from the first key or, if that one is missing, from the second key.
	 */
	private TreeSet<Size> getSizes(Camera.Parameters parameters, String key1, String key2) {
		new StringBuilder().append(getClass().getSimpleName()).append(".getSizes() 1: ").append(key1);
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".getSizes() 2: ").append(key2);
		AppLog.i("sudokuapp");

		// sorted set of sizes 
		TreeSet<Size> previewSizes = new TreeSet<Size>(new SizeComparator());

		// retrieve sizes from the parameter collection
		String previewSizeValueString = parameters.get(key1);
		// The second key is read only when the first is absent, not when the first holds no
		// parseable sizes. If both are absent the set stays empty.
		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get(key2);
		}
		if (previewSizeValueString != null) {
			for (String previewSizeString : COMMA_PATTERN.split(previewSizeValueString)) {
				Size size = parseSize(previewSizeString);
				if (size != null) {
					// The set compares by area alone, so a size whose area equals one already
					// added is dropped. Example: 1440x1440 and 1920x1080 both cover 2,073,600
					// pixels, and only the first one read is kept.
					previewSizes.add(size);
					new StringBuilder().append(getClass().getSimpleName()).append(".Available size (w/h/aspect ratio): ")
							.append(size.width).append("/")
							.append(size.height).append("/")
							.append((double)size.width/size.height);
					AppLog.i("sudokuapp");
				}
			}
		}
		
		return previewSizes;
	}

	/**
	 * Picks the camera picture size whose surface area is closest to 1024*1024 and moves
	 * up to two sizes down or up from it, depending on the recognition rate.
	 * @return the chosen size or null if there are no sizes
	 */
	private RectF findBestCameraSize(TreeSet<Size> cameraSizes, SudokuCaptureActivity.RecognitionRate recognitionRate) {
		int retval;

		// Find the camera size with a surface area closest to w*h=1024*1024
		int count = cameraSizes.size(); // the total number of camera image sizes
		int index = 0;                  // the current position while looping through the sorted resolutions from lowest to highest
		int triggerFactor = Integer.MAX_VALUE; // smallest difference found so far
		// Sizes come in ascending area order. closestOverMinimumIndex is the position of the size
		// closest to 1024*1024 = 1,048,576 pixels, and with a strict < the smaller of two equally
		// close sizes wins. Example: 1024x768 (off by 262,144) loses to 1280x960 (off by 180,224).
		int i = 0, closestOverMinimumIndex = 0;
		for (Size size : cameraSizes) {
			int heightWidth = size.width * size.height;
			int heightWidthFactor = Math.abs(heightWidth - 1024*1024);
			// if the current size is the closest compared to 1024*1024 store it
			if (heightWidthFactor < triggerFactor) {
				triggerFactor = heightWidthFactor;
				closestOverMinimumIndex = i;
			}
			i++;
		}

		// shift the index by -2..+2 depending on the recognition rate
		int[] indexIncrement = new int[]{closestOverMinimumIndex-2, closestOverMinimumIndex-1, closestOverMinimumIndex, closestOverMinimumIndex + 1, closestOverMinimumIndex + 2};
		// recognitionRate.getIndex() indexes this five-entry array, so it has to lie in 0..4. Index 2 keeps the
		// closest size; lower values pick smaller sizes, higher values larger ones.
		int proposedResolution = Math.max(indexIncrement[recognitionRate.getIndex()],0);
		int preferredResolution  = Math.max(proposedResolution,0);	// and no lower than 0

		// limit the index (no higher than count)
		retval = Math.min(preferredResolution, count-1);

		// A TreeSet has no indexed access, so the chosen position is found by walking the set in
		// order.
		for (Size size : cameraSizes) {
			if (index++ == retval) {
				return new RectF(0, 0, size.width, size.height);
			}
		}
		return null;
	}

	/**
	 * Preview resolution.
	 * @return the largest size matching the camera picture's aspect ratio, else the fallback size, or null if there are no sizes
	 */
	private RectF findBestPreviewSize(TreeSet<Size> previewSizes, SudokuCaptureActivity.RecognitionRate recognitionRate, RectF sizeCameraPicture) {
		RectF previewSize = null;
		RectF fallbackSize = null;

		// this is the picture aspect ratio
		double targetRatio = (double) sizeCameraPicture.width() / sizeCameraPicture.height();

		// limit for the fallback size, used if we can't find a matching size (aspect ratio)
		double surfaceAreaMin = Double.MAX_VALUE;

		for (Size sizePreviewDAT : previewSizes) {

			// the preview resolution as displayed to the user
			int wPreview = sizePreviewDAT.width;
			int hPreview = sizePreviewDAT.height;

			// determine the aspect ratio for the candidate
			double aspectRatio = (double)wPreview/hPreview;

			// aspect ratio discrepancy (we want it as small as possible)
			double metricError = Math.abs(targetRatio - aspectRatio);

			// we need to find the largest possible preview size with a matching aspect ratio
			if (metricError < ASPECT_TOLERANCE) {
				// Among sizes within ASPECT_TOLERANCE of the picture's ratio, the largest area
				// wins. Example: for a 2048x1536 picture (1.333), 640x480 (1.333) qualifies and
				// 800x480 (1.667) does not.
				if (previewSize == null || (previewSize.width() * previewSize.height() < wPreview * hPreview)) {
					// If the surface area is larger, use this size
					previewSize = new RectF(0, 0, wPreview, hPreview);
				}
			}

			// just in case we can't find anything that fulfills our needs here is the fallback value
			if (metricError < surfaceAreaMin) {
				surfaceAreaMin = metricError;
				fallbackSize = new RectF(0, 0, wPreview, hPreview);
			}
		}

		// An empty set leaves both null, and the caller turns that into a CameraException.
		return previewSize != null ? previewSize : fallbackSize;
	}



	/**
	 * Parse a String to a CameraSize.
	 * @return the size or null if the string can't be parsed
	 */
	private Size parseSize(String string) {
		new StringBuilder().append(getClass().getSimpleName()).append(".parseSize(): ").append(string);
		AppLog.i("sudokuapp");
		
		Size size = null;

		string = string.trim();
		// Sizes must read "WIDTHxHEIGHT" with a lowercase 'x'. Example: "640x480" gives 640 and
		// 480, while an uppercase 'X' or no separator returns null.
		int pos = string.trim().indexOf('x');
		if (pos < 0) {
			new StringBuilder().append(getClass().getSimpleName()).append(".Bad preview-size");
			AppLog.i("sudokuapp");
			return size;
		}
		try {
			// Integer.parseInt does not trim, so spaces around the separator or an empty side such
			// as "x480" throw here and also yield null.
			int width = Integer.parseInt(string.substring(0, pos));
			int height = Integer.parseInt(string.substring(pos + 1));
			size = new Size(width, height);
		} catch (NumberFormatException nfe) {
			new StringBuilder().append(getClass().getSimpleName()).append(".Bad size");
			AppLog.w("sudokuapp");
		}

		return size;
	}



	//
	// Camera picture size
	private RectF sizeCameraPicture;
	private RectF previewRectCameraPicture;
	private RectF previewSquareCameraPicture;
	private RectF previewSquareCameraPictureVisible;

	/**
	 * setPreviewRectangleScreen() must have run first, because the mapping reads previewRectScreen
	 * and the screen squares. Only right and bottom move; left and top stay 0.
	 */
	public void setCameraPictureSize(int width, int height, int orientation) {
		// Orientation 270 always recomputes, even for an unchanged size, because its mirrored
		// mapping differs from the unmirrored one setPreviewRectangleScreen() stores.
		if (sizeCameraPicture.right != width || sizeCameraPicture.bottom != height || orientation == 270) {
			sizeCameraPicture.right = width;
			sizeCameraPicture.bottom = height;

			boolean applyOrientation = orientation == 270;

			// mapping between screen and camera picture
			previewRectCameraPicture        = computeRect(previewRectScreen, sizeCameraPicture, previewRectScreen, applyOrientation); 
			previewSquareCameraPicture      = computeRect(previewRectScreen, sizeCameraPicture, previewSquareScreen, applyOrientation);
			previewSquareCameraPictureVisible = computeRect(previewRectScreen, sizeCameraPicture, previewSquareScreenVisible, applyOrientation);

			new StringBuilder().append(getClass().getSimpleName()).append(".CAMERA: full size: ").append(getArea(Target.CAMERA_PICTURE, Area.FULL));
			AppLog.i("sudokuapp");
			new StringBuilder().append(getClass().getSimpleName()).append(".CAMERA: preview rect: ").append(getArea(Target.CAMERA_PICTURE, Area.PREVIEW_RECT));
			AppLog.i("sudokuapp");
			new StringBuilder().append(getClass().getSimpleName()).append(".CAMERA: preview square: ").append(getArea(Target.CAMERA_PICTURE, Area.PREVIEW_SQUARE));
			AppLog.i("sudokuapp");
			new StringBuilder().append(getClass().getSimpleName()).append(".CAMERA: preview square visible: ").append(getArea(Target.CAMERA_PICTURE, Area.PREVIEW_SQUARE_VISIBLE));
			AppLog.i("sudokuapp");
		}
	}

	//
	// Preview size
	private RectF sizePreview;
	private RectF previewRectPreview;
	private RectF previewSquarePreview;
	private RectF previewSquarePreviewVisible;

	/**
	 * Same precondition as setCameraPictureSize(). The mappings are recomputed only when the size
	 * actually changes.
	 */
	public void setPreviewPictureSize(int width, int height) {
		if (sizePreview.right != width || sizePreview.bottom != height) {
			sizePreview.right = width;
			sizePreview.bottom = height;

			// mapping between screen and preview
			previewRectPreview        = computeRect(previewRectScreen, sizePreview, previewRectScreen); 
			previewSquarePreview      = computeRect(previewRectScreen, sizePreview, previewSquareScreen);
			previewSquarePreviewVisible = computeRect(previewRectScreen, sizePreview, previewSquareScreenVisible);

			new StringBuilder().append(getClass().getSimpleName()).append(".PREVIEW: full size: ").append(getArea(Target.PREVIEW, Area.FULL));
			AppLog.i("sudokuapp");
			new StringBuilder().append(getClass().getSimpleName()).append(".PREVIEW: preview rect: ").append(getArea(Target.PREVIEW, Area.PREVIEW_RECT));
			AppLog.i("sudokuapp");
			new StringBuilder().append(getClass().getSimpleName()).append(".PREVIEW: preview square: ").append(getArea(Target.PREVIEW, Area.PREVIEW_SQUARE));
			AppLog.i("sudokuapp");
			new StringBuilder().append(getClass().getSimpleName()).append(".PREVIEW: preview square visible: ").append(getArea(Target.PREVIEW, Area.PREVIEW_SQUARE_VISIBLE));
			AppLog.i("sudokuapp");
		}
	}

	//
	// Screen size
	private RectF sizeScreen;
	private RectF previewRectScreen;
	private RectF previewSquareScreen;
	private RectF previewSquareScreenVisible;

	public void setPreviewRectangleScreen(int left, int top, int right, int bottom) {


		// the preview rectangle as it's visible on the screen
		this.previewRectScreen  = new RectF(left,top,right,bottom);	                	
		int sidelength = Math.min(Math.round(previewRectScreen.width()),Math.round(previewRectScreen.height()));

		// set the preview square (vertically centered), the visible square is inset by 3 px
		int yPosInScreen = top + ((bottom-top)-sidelength>>1);
		// yPosInScreen is top plus half the spare height, since '-' binds tighter than '>>'.
		// Example: a rectangle 0,0,480,800 gives side 480, y 160, square 0,160,480,640 and visible
		// square 3,163,477,637. The square keeps the left edge. When the rectangle is wider than
		// tall, the spare height is 0 and the square is not centered horizontally.
		this.previewSquareScreen = new RectF(left, yPosInScreen, left+sidelength, yPosInScreen+sidelength);
		this.previewSquareScreenVisible = new RectF(previewSquareScreen);
		previewSquareScreenVisible.inset(3, 3);

		new StringBuilder().append(getClass().getSimpleName()).append(".SCREEN: full size: ").append(getArea(Target.SCREEN, Area.FULL));
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".SCREEN: preview rect: ").append(getArea(Target.SCREEN, Area.PREVIEW_RECT));
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".SCREEN: preview square: ").append(getArea(Target.SCREEN, Area.PREVIEW_SQUARE));
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".SCREEN: preview square visible: ").append(getArea(Target.SCREEN, Area.PREVIEW_SQUARE_VISIBLE));
		AppLog.i("sudokuapp");

		// mapping between screen and camera picture
		previewRectCameraPicture        = computeRect(previewRectScreen, sizeCameraPicture, previewRectScreen); 
		previewSquareCameraPicture      = computeRect(previewRectScreen, sizeCameraPicture, previewSquareScreen);
		previewSquareCameraPictureVisible = computeRect(previewRectScreen, sizeCameraPicture, previewSquareScreenVisible);

		new StringBuilder().append(getClass().getSimpleName()).append(".CAMERA: full size: ").append(getArea(Target.CAMERA_PICTURE, Area.FULL));
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".CAMERA: preview rect: ").append(getArea(Target.CAMERA_PICTURE, Area.PREVIEW_RECT));
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".CAMERA: preview square: ").append(getArea(Target.CAMERA_PICTURE, Area.PREVIEW_SQUARE));
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".CAMERA: preview square visible: ").append(getArea(Target.CAMERA_PICTURE, Area.PREVIEW_SQUARE_VISIBLE));
		AppLog.i("sudokuapp");

		// mapping between screen and preview
		previewRectPreview        = computeRect(previewRectScreen, sizePreview, previewRectScreen); 
		previewSquarePreview      = computeRect(previewRectScreen, sizePreview, previewSquareScreen);
		previewSquarePreviewVisible = computeRect(previewRectScreen, sizePreview, previewSquareScreenVisible);

		new StringBuilder().append(getClass().getSimpleName()).append(".PREVIEW: full size: ").append(getArea(Target.PREVIEW, Area.FULL));
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".PREVIEW: preview rect: ").append(getArea(Target.PREVIEW, Area.PREVIEW_RECT));
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".PREVIEW: preview square: ").append(getArea(Target.PREVIEW, Area.PREVIEW_SQUARE));
		AppLog.i("sudokuapp");
		new StringBuilder().append(getClass().getSimpleName()).append(".PREVIEW: preview square visible: ").append(getArea(Target.PREVIEW, Area.PREVIEW_SQUARE_VISIBLE));
		AppLog.i("sudokuapp");
	}


	/**
	 * Maps a rectangle given in screen coordinates to the coordinates of another area.
	 */
	private RectF computeRect(RectF screen, RectF other, RectF distance2Other ) {
		// Coordinates are scaled, never shifted. The factor is the other area's size over the
		// preview rectangle's size. Example: a 480x800 preview rectangle mapped to a 1200x2000
		// camera picture gives 2.5, so the square 0,160,480,640 becomes 0,400,1200,1600.
		float foundX = screen.width();
		float foundY = screen.height();
		float width  = other.width();
		float height = other.height();

		// Actual coordinates of the point 
		RectF result = new RectF(distance2Other);

		result.left   *= width/foundX;
		result.right  *= width/foundX;
		result.top    *= height/foundY;
		result.bottom *= height/foundY;	

		return result;			
	}

	/**
	 * Maps a rectangle given in screen coordinates to the coordinates of another area,
	 * mirrored in both directions if applyOrientation is set.
	 */
	private RectF computeRect(RectF screen, RectF other, RectF distance2Other, boolean applyOrientation ) {
		if (!applyOrientation) {
			return computeRect(screen, other, distance2Other);
		} else {
			float foundX = screen.width();
			float foundY = screen.height();
			float width  = other.width();
			float height = other.height();

			// Actual coordinates of the point 
			RectF result = new RectF(distance2Other);

			// Mirroring both axes turns the area by 180 degrees. Left and right swap roles so the
			// result stays ordered. Example: with factor 2 into a width of 960, left 40 and right
			// 440 become 80 and 880.
			result.left    = width - distance2Other.right*width/foundX;
			result.right   = width - distance2Other.left*width/foundX;
			result.top     = height - distance2Other.bottom*height/foundY;
			result.bottom  = height - distance2Other.top*height/foundY;	

			return result;
		}			
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	// helper methods

	/**
	 * Get a particular area (Rect)
	 * 
	 * @param what area of the preview
	 * @return preview dimensions
	 */
	public Rect getArea(Target target, Area what) {
		// Areas not yet computed are null, and convert2Rect then throws NullPointerException. The
		// preview rectangle and square areas exist only after setPreviewRectangleScreen(). A new
		// Rect is returned, so callers cannot change the stored RectF.
		return convert2Rect(getAreaRectF(target, what));
	}

	private RectF getAreaRectF(Target target, Area what) {
		switch (target) {
		case CAMERA_PICTURE:
			switch (what) {
			case FULL : return sizeCameraPicture;
			case PREVIEW_RECT : return previewRectCameraPicture;
			case PREVIEW_SQUARE : return previewSquareCameraPicture;
			case PREVIEW_SQUARE_VISIBLE : return previewSquareCameraPictureVisible;
			}
			break;
		case PREVIEW:
			switch (what) {
			case FULL : return sizePreview;
			case PREVIEW_RECT : return previewRectPreview;
			case PREVIEW_SQUARE : return previewSquarePreview;
			case PREVIEW_SQUARE_VISIBLE : return previewSquarePreviewVisible;
			}
			break;
		case SCREEN:
			switch (what) {
			case FULL : return sizeScreen;
			case PREVIEW_RECT : return previewRectScreen;
			case PREVIEW_SQUARE : return previewSquareScreen;
			case PREVIEW_SQUARE_VISIBLE : return previewSquareScreenVisible;
			}
			break;
		}
		return null;
	}

	private Rect convert2Rect(RectF rect) {
		return new Rect(Math.round(rect.left),  Math.round(rect.top),  
				Math.round(rect.right), Math.round(rect.bottom));
	}


	/**
	 * Compute the aspect ratio of an area on the screen, the preview or the camera picture
	 * 
	 * @param target
	 * @param area
	 * 
	 * @return the aspect ratio
	 */
	public double getAspectRatio(Target target, Area area) {
		Rect rect = getArea(target, area);
		// A zero width over a zero height would give NaN, so every zero-height area returns
		// infinity instead. The check uses the rounded Rect.
		if (rect.height() == 0) {
			return Double.POSITIVE_INFINITY;
		}
		return (double)rect.width() / (double)rect.height();
	}



	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	// helper classes

	/**
	 * Sort sizes from small to large
	 */
	private class SizeComparator implements Comparator<Size> {
		/**
		 * Sizes are ordered by width*height only, so shape and orientation are ignored and equal
		 * areas compare as 0.
		 */
		@Override
		public int compare(Size lhs, Size rhs) {
			int lhsSurfaceArea = lhs.height * lhs.width;
			int rhsSurfaceArea = rhs.height * rhs.width; 
			return (lhsSurfaceArea < rhsSurfaceArea) ? -1 : (lhsSurfaceArea > rhsSurfaceArea) ? 1 : 0;
		}
	}

	private class Size {
		final int width;
		final int height;

		Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * The recognition rate determines the camera picture size.
	 */
	private SudokuCaptureActivity.RecognitionRate recognitionRate;
	
	public static enum Target { CAMERA_PICTURE, PREVIEW, SCREEN }
	public static enum Area { FULL, PREVIEW_RECT, PREVIEW_SQUARE, PREVIEW_SQUARE_VISIBLE } 
}
