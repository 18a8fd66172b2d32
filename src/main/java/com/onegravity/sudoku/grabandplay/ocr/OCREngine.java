package com.onegravity.sudoku.grabandplay.ocr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Debug;
import android.preference.PreferenceManager;

import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.util.AppLog;
import com.a.a.threadpool.ThreadPool;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.DigitImage;
import com.onegravity.sudoku.grabandplay.ocr.result.GridFinderResult;
import com.onegravity.sudoku.grabandplay.util.Helper;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.neuroph.core.NeuralNetwork;

/**
 * This class finds and recognizes a sudoku in a bitmap and returns the
 * recognized sudoku.
 * 
 * A sudoku is a 9x9 grid with a certain number of digits. This is how the
 * process works: <br/>
 * 1. The whole bitmap is passed to the GridFinder class. It scans the bitmap 
 *    and returns the rectangle containing the sudoku grid. It also returns a
 *    Grid object containing the x/y-coordinates of all 81 fields. <br/>
 * 2. GridFinder also returns a second bitmap that only contains the sudoku
 *    grid. The DigitFinder scans the sudoku for digits. <br/>
 * 3. Finally DigitRecognizer tries to recognize the digits using either
 *    a neural network or pattern matching. The final field content
 *    (i.e. the Sudoku) is then returned.
 * 
 * All steps are executed as jobs on a thread pool, the listeners are
 * notified through the same thread pool.
 */
public class OCREngine implements DigitFinder.DigitFinderListener {

	// loggerTag
	private static String loggerTag = OCREngine.class.getSimpleName();

	// buffer size for method tracing
	private static final int TRACE_BUFFER_SIZE = 16777216;
	
	// feedback about intermediate steps of the recognition process
	private ArrayList<OCREngineListener> listeners;
	
	// indicates that we are busy processing (not allowed to add other jobs)
	private boolean isBusy;
	
	// we are running one or more jobs (shut down signal has not yet been sent)
	private boolean isRunning;

	// pool executor to execute the recognition jobs
	private ThreadPool threadPool;
	
	// context used to access the preferences
	private Context context;
	
	// class used to parse a bitmap for the sudoku grid
	private GridFinder gridFinder;
	
	// class used to find the digits on a sudoku grid
	private DigitFinder digitFinder;
	
	// neural network
	private static volatile NeuralNetwork neuralNetwork;
	
	// pattern matching digit templates 
	private static volatile HashMap<Character,ArrayList<BWImage>> digitTemplates;
	
	// locks used while loading and using the neural network and the templates
	private  static Boolean lockNeuralNetwork = true;
	/**
	 * Both lock fields are autoboxed from true, so they hold the same Boolean.TRUE instance and
	 * every block below synchronizes on one shared monitor. The nested synchronized in
	 * DigitRecognizer simply re-enters that monitor.
	 */
	private static Boolean lockDigitTemplates = true;
	
	// true: use neural network for character recognition, false: use pattern matching
	private boolean useNeuralNetwork;
	
	// bitmap scale for grid finder and digit finder
	private static final int[] SCALE_4_GRIDFINDER = { 200, 300, 400, 600, 800 };
	/**
	 * Both arrays are indexed by scanRate.getIndex(), so the index must stay within 0..4. For
	 * example, index 2 gives the grid finder 400 and the digit finder 600.
	 */
	private static final int[] SCALE_4_DIGITFINDER = { 400, 500, 600, 800, 1000 }; 

	// true: the processing has been stopped
	private boolean stopProcessing;

	// true from the start of a step job until its callback; that callback then ends a stopped run
	private boolean stepRunning;

	// true: the user wants to create a trace view
	private boolean enableTraceView = false;  

	// preference listener to handle changes in the Sudoku options
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			// Only the recognition technique preference matters here. A missing value counts as
			// NEURAL_NETWORK, and any other stored value switches to pattern matching.
			if (key.equalsIgnoreCase("character_recognition"))
			{
				String value = prefs.getString(key, "NEURAL_NETWORK");
				useNeuralNetwork = value.equalsIgnoreCase("NEURAL_NETWORK");
			}
		}
	};
	
	/**
	 * The model and the templates live in static fields shared by all engines. Each call starts
	 * two loader threads, but the loaders re-check for null under the lock, so each resource is
	 * loaded at most once.
	 */
	public static void loadCharacterRecognition(Context context) {
		Resources res = context.getResources(); 

		// loads the Neural Network
		new Thread(new NeuralNetworkLoader(res)).start();

		// loads the pattern matching templates
		new Thread(new PatternMatcherLoader(res)).start();
	}

	/**
	 * public constructor 
	 */
	public OCREngine(Context context) {
		this.context = context;
		
		Resources res = context.getResources();
		enableTraceView = res.getBoolean(R.bool.ENABLE_TRACE_VIEW);
		
		listeners = new ArrayList<OCREngineListener>();
		
		threadPool = new ThreadPool();
		
		// instantiate GridFinder and DigitFinder
		gridFinder = new GridFinder();
		digitFinder = new DigitFinder();
		
		// loads the Neural Network and the pattern matching templates
		loadCharacterRecognition(context);
		
		// register for changes to the character recognition technique
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The current setting is read before the listener is registered, so the flag is valid even
		// if the preference never changes.
		String value = prefs.getString("character_recognition", "NEURAL_NETWORK");
		useNeuralNetwork = value.equalsIgnoreCase("NEURAL_NETWORK");
		prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
	
		isBusy = false;
		stopProcessing = false;
		isRunning = true;
	}
	
	/**
	 * Stop the execution of the Grid and Digit recognition/location.
	 */
	public synchronized void stopProcessing() {
		// Only the first stop of a running job has an effect. Queued jobs are dropped. A step
		// already running finishes and its callback ends the run as a failure; if the next step
		// was only queued, the run is ended here.
		if (isRunning && !stopProcessing) {
			stopProcessing = true;

			if (enableTraceView) {
				Debug.stopMethodTracing();
			}
			
			// clear the thread pool queue
			threadPool.clearQueue();
			if (isBusy && !stepRunning) {
				onOCRTerminated(false, null);
			}
		}
	}
	
	/**
	 * Shutdown this engine: stops the processing, shuts down the thread pool
	 * and removes all listeners.
	 */
	public synchronized void shutdown() {
		if (isRunning) {
			// This must run while isRunning is still true, because stopProcessing() does nothing
			// once isRunning is false.
			stopProcessing();
			
			isRunning = false;
			threadPool.shutdown();
			// Callbacks that arrive after this point see stopProcessing == true and isRunning ==
			// false, so they never iterate the nulled list.
			listeners = null;
			
			// remove the preference listener
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
		}
	}
	
	/**
	 * Add a listener that is called when a grid, a digit or the
	 * complete recognized sudoku has been found.  
	 */
	public synchronized void addListener(OCREngineListener listener) {
		if (isRunning) {
			// After shutdown the list is null, so adding and removing are silently ignored.
			listeners.add(listener);
		}
	}
	
	/**
	 * Remove a OCREngineListener.
	 */
	public synchronized void removeListener(OCREngineListener listener) {
		if (isRunning) {
			listeners.remove(listener);
		}
	}

	// a step skips itself if the run was stopped (and ended) before it started
	private synchronized boolean onStepStarted() {
		stepRunning = !stopProcessing;
		return stepRunning;
	}

	/**
	 * Recognize a sudoku in a bitmap resource. The whole bitmap is searched for the sudoku.
	 * 
	 * @param resources	the resources to load the bitmap from
	 * @param resId resource ID of the bitmap
	 * @param scanRate indicates how detailed we need to scan the rectangle
	 * @return true if all jobs have been submitted to the thread pool, false otherwise.
	 */
	public boolean recognizeSudoku(Resources resources, int resId, SudokuCaptureActivity.RecognitionRate scanRate) {
		Bitmap bitmap = null;
		
		// load the bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A density of 1 on both sides with inScaled off decodes the resource at its pixel size,
        // without density scaling.
        options.inDensity = 1;
        options.inTargetDensity = 1;
        options.inScaled = false;
		try {
			bitmap = BitmapFactory.decodeResource(resources, resId, options);
		}
		catch (Throwable t0) {
			// One retry after a collection, for a decode that threw, for example,
			// OutOfMemoryError. If the retry also fails, listeners get a failed termination and
			// false is returned.
			System.gc();
			try {
				bitmap = BitmapFactory.decodeResource(resources, resId, options);
			}
			catch (Throwable t1) {
				onOCRTerminated(false, new OCRException(null, "recognizeSudoku()", t1));
			}
		}
		
		// the bitmap could not be loaded
		if (bitmap == null) {
			// A decode that returns null without throwing also ends here, without any listener
			// callback.
			return false;
		}
		
		// create the rectangle that is handed to recognizeSudoku()
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		return recognizeSudoku(bitmap, rect, scanRate, false, 0);
	}
	
	/**
	 * Recognize a sudoku in a bitmap. The rectangle passed to this method contains the sudoku. 
	 * 
	 * @param bitmap the bitmap containing a sudoku
	 * @param rect the rectangle that borders the sudoku
	 * @param scanRate indicates how detailed we need to scan the rectangle
	 * @param debugOutput true: write the bitmap to a file
	 * @param cameraOrientation the orientation of the camera
	 * @return true if all jobs have been submitted to the thread pool, false otherwise.
	 */
	public boolean recognizeSudoku(Bitmap bitmap, Rect rect, SudokuCaptureActivity.RecognitionRate scanRate, boolean debugOutput, int cameraOrientation) {
		boolean returnValue = false;
		
		// this checks if we are ready and not busy processing a job
		if (isRunning & (!isBusy)) {
			// start processing everything
			isBusy = true;
			// Clears a stop from a previous run; otherwise this run would be aborted at its first
			// callback.
			stopProcessing = false;
			
			// write the bitmap
			if (debugOutput) {
				Helper.writeBitmap(bitmap, "bitmap_full.png");
			}

			if (enableTraceView) {
				Debug.startMethodTracing("sudokugrabnplay_findgrid", TRACE_BUFFER_SIZE);
			}	
			
			// start the timer for the complete execution time
			AppLog.startTimer("sampleapps", loggerTag + ".recognizeSudoku");
			
			// start timer for this step
			AppLog.startTimer("sampleapps", loggerTag + ".findGrid");
			
			new StringBuilder().append(loggerTag).append(".bitmap size w/h: ").append(bitmap.getWidth()).append("/").append(bitmap.getHeight());
			AppLog.logInfo("sampleapps");
			new StringBuilder().append(loggerTag).append(".rectangle size w/h: ").append(rect.width()).append("/").append(rect.height());
			AppLog.logInfo("sampleapps");
			new StringBuilder().append(loggerTag).append(".rectangle: ").append(rect);
			AppLog.logInfo("sampleapps");
			
			// A false return means a previous run is still busy or the engine has been shut down.
			// The overall timer started above is stopped in onOCRTerminated.
			GridFinderBitmap gridFinder = new GridFinderBitmap(bitmap, rect, SCALE_4_GRIDFINDER[scanRate.getIndex()], SCALE_4_DIGITFINDER[scanRate.getIndex()], cameraOrientation);			
			threadPool.execute(gridFinder);
			
			// returnValue is true if we reach here! 
			returnValue = true;
		}
		// else: still running the last processing, ignore the user's request
		
		return returnValue;
	}

	
	/**
	 * Recognize a sudoku in camera preview data. The rectangle passed to this method contains the sudoku.
	 * 
	 * @param data the preview data
	 * @param width the preview width
	 * @param height the preview height
	 * @param rect the rectangle that borders the sudoku
	 * @param scanRate indicates how detailed we need to scan the rectangle
	 * @param cameraOrientation the orientation of the camera
	 * @return true if all jobs have been submitted to the thread pool, false otherwise.
	 */
	public boolean recognizeSudoku(byte[] data, int width, int height, Rect rect, SudokuCaptureActivity.RecognitionRate scanRate, int cameraOrientation) {
		boolean returnValue = false;
		
		// this checks if we are ready and not busy processing a job
		if (isRunning & (!isBusy)) {
			// start processing everything
			isBusy = true;
			stopProcessing = false;
			
			if (enableTraceView) {
				Debug.startMethodTracing("sudokugrabnplay_findgrid", TRACE_BUFFER_SIZE);
			}	
			
			// start the timer for the complete execution time
			AppLog.startTimer("sampleapps", loggerTag + ".recognizeSudoku");
			
			// start timer for this step
			AppLog.startTimer("sampleapps", loggerTag + ".findGrid");
			
			new StringBuilder().append(loggerTag).append(".preview size w/h: ").append(width).append("/").append(height);
			AppLog.logInfo("sampleapps");
			new StringBuilder().append(loggerTag).append(".rectangle size w/h: ").append(rect.width()).append("/").append(rect.height());
			AppLog.logInfo("sampleapps");
			new StringBuilder().append(loggerTag).append(".rectangle: ").append(rect);
			AppLog.logInfo("sampleapps");
			
			// Same pipeline as the bitmap variant, starting from raw preview bytes of width x
			// height.
			GridFinderPreview gridFinder = new GridFinderPreview(data, width, height, rect, SCALE_4_GRIDFINDER[scanRate.getIndex()], SCALE_4_DIGITFINDER[scanRate.getIndex()], cameraOrientation);			
			threadPool.execute(gridFinder);
			
			// returnValue is true if we reach here! 
			returnValue = true;
		}
		// else: still running the last processing, ignore the user's request
		
		return returnValue;
	}

	/**
	 * Runnable to find the sudoku grid in camera preview data.
	 */
	private class GridFinderPreview implements Runnable {
		
		private byte[] data;
		private int width;
		private int height;
		private Rect rect;
		private int scale4GridFinder;
		private int scale4DigitFinder;
		private int cameraOrientation;
		
		private GridFinderPreview(byte[] data, int width, int height, Rect rect, int scale4GridFinder, int scale4DigitFinder, int cameraOrientation) {
			this.data = data;
			this.width = width;
			this.height = height;
			this.rect = rect;
			this.scale4GridFinder = scale4GridFinder;
			this.scale4DigitFinder = scale4DigitFinder;
			this.cameraOrientation = cameraOrientation;
		}

		@Override
		public void run() {
			if (!onStepStarted()) return;
			GridFinderResult result = null;
			// After getGrid succeeds the preview array reference is dropped, so the runnable no
			// longer keeps it reachable while later steps run.
			try {
				// find the grid in the preview data
				result = gridFinder.getGrid(data, width, height, rect, scale4GridFinder, scale4DigitFinder, cameraOrientation);
				// release the preview data
				data = null;
			} catch (OCRException e) {
				// propagate the exception to the caller
				onGridFound(result, e);
				// result is still null here because getGrid threw.
				return;
			}
			
			onGridFound(result, null);
		}
	}
	
	/**
	 * Runnable to find the sudoku grid in a bitmap.
	 */
	private class GridFinderBitmap implements Runnable {
		
		private Bitmap bitmap = null;
		private Rect rect;
		private int scale4GridFinder;
		private int scale4DigitFinder;
		private int cameraOrientation;
		
		private GridFinderBitmap(Bitmap bitmap, Rect rect, int scale4GridFinder, int scale4DigitFinder, int cameraOrientation) {
			this.bitmap = bitmap;
			this.rect = rect;
			this.scale4GridFinder = scale4GridFinder;
			this.scale4DigitFinder = scale4DigitFinder;
			this.cameraOrientation = cameraOrientation;
		}

		@Override
		public void run() {
			if (!onStepStarted()) return;
			GridFinderResult result;
			try {
				// find the grid in the bitmap
				result = gridFinder.getGrid(bitmap, rect, scale4GridFinder, scale4DigitFinder, cameraOrientation);
			} catch (OCRException e) {
				// propagate the exception to the caller
				onGridFound(null, e);
				return;
			}
			
			onGridFound(result, null);
		}
	}

	private synchronized void onGridFound(final GridFinderResult gridResult, OCRException e) {
		stepRunning = false;
		AppLog.stopTimer("sampleapps", loggerTag + ".findGrid");
		
		System.gc();
		
		// Any failure, stop or null result ends the run here. onOCRTerminated receives e, which is
		// null for a stop or a null result.
		if (!stopProcessing && (gridResult != null) && (e == null)) {
			// feedback to user 
			for (final OCREngineListener listener : listeners) {
				// Each listener call is queued as a separate pool job rather than run on this
				// worker thread.
				Runnable listenerRunnable = new Runnable() {
					public void run() {
						listener.onGridFound(gridResult.getGrid());
					}
				};
				threadPool.execute(listenerRunnable);
			}
			
			// Ends the trace started in recognizeSudoku for the grid-finding step.
			if (enableTraceView) {
				Debug.stopMethodTracing();
			}	
			
			// locate all digits on the grid
			locateDigits(gridResult.getBitmap()); // bitmap contains the sudoku
		} else {
			onOCRTerminated(false, e);
		}
	}

	/**
	 * Locate all digits on a bitmap. The bitmap is the
	 * one previously returned by the GridFinder.
	 * 
	 * The call is ignored if the engine has been shut down.
	 * 
	 * @param sudokuImage the bitmap containing the sudoku grid
	 */
	private void locateDigits(final Bitmap sudokuImage) {
		// After shutdown the run ends silently, without a termination callback.
		if (isRunning) {
			if (enableTraceView) {
				Debug.startMethodTracing("sudokugrabnplay_locatedigits", TRACE_BUFFER_SIZE);
			}
			
			AppLog.startTimer("sampleapps", loggerTag + ".locateDigits");
			
			// locate all digits on the bitmap using a separate thread
			DigitLocator digitFinder = new DigitLocator(sudokuImage, this);
			// The engine itself is the DigitFinder listener, so per-digit events reach
			// onDigitImageFound and onDigitRecognized.
			threadPool.execute(digitFinder);
		}
	}
	
	/**
	 * Runnable to locate the digits on the sudoku grid bitmap.
	 */
	private class DigitLocator implements Runnable {
		
		private Bitmap bitmap;
		private DigitFinder.DigitFinderListener listener; 
		
		private DigitLocator(Bitmap bitmap, DigitFinder.DigitFinderListener listener) {
			this.bitmap = bitmap;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (!onStepStarted()) return;
			TreeSet<DigitImage> digitImages = null;
			try {
				// find all digits on the grid
				digitImages = digitFinder.locateDigits(bitmap, listener);
			} catch (OCRException e) {
				// propagate the exception to the caller
				onDigitImagesFound(null, e);
				return;
			}
			
			onDigitImagesFound(digitImages, null);
		}
	}
	
	/**
	 * This callback is called by DigitFinder for a single
	 * digit image found on the 9x9 sudoku grid.
	 */
	@Override
	public void onDigitImageFound(final DigitImage digitImage) {
		// no implementation
	}

	/**
	 * This method is called by the digit finder once ALL digits have been located.
	 * Based on the digit position the DigitRecognizer class tries to recognize the 
	 * digits.
	 */
	private synchronized void onDigitImagesFound(TreeSet<DigitImage> digitImages, OCRException e) {
		stepRunning = false;
		AppLog.stopTimer("sampleapps", loggerTag + ".locateDigits");
		
		System.gc();
		
		// Fewer than 10 located digit images counts as a failed run.
		if (!stopProcessing && (digitImages != null) && (digitImages.size() >= 10) && (e == null)) {
			// feedback to user
			for (final OCREngineListener listener : listeners) {
				Runnable listenerRunnable = new Runnable() {
					public void run() {
						listener.onDigitImagesFound();
					}
				};
				threadPool.execute(listenerRunnable);
			}
			
			if (enableTraceView) {
				Debug.stopMethodTracing();
			}	
			
			// recognize the digits on the grid
			recognizeDigits(digitImages);
		} else {
			onOCRTerminated(false, e);
		}
	}
	
	/**
	 * Recognize the digits on the grid. The set passed into this
	 * method has location info about the digits (on the grid).
	 * 
	 * @param digitImages the set of all digits
	 */
	private void recognizeDigits(Set<DigitImage> digitImages) {
		if (isRunning) {
			if (enableTraceView) {
				Debug.startMethodTracing("sudokugrabnplay_recognizedigits", TRACE_BUFFER_SIZE);
			}
			
			AppLog.startTimer("sampleapps", loggerTag + ".recognizeDigits");
			
			// recognize all digits on the bitmap using the neural network or pattern matching
			DigitRecognizer digitRecognizer = new DigitRecognizer(digitImages, this);
			threadPool.execute(digitRecognizer);
		}
	}
	
	/**
	 * Runnable instance that takes the DigitImage instances and runs them through
	 * a character recognition algorithm.
	 */
	private class DigitRecognizer implements Runnable {

		private Set<DigitImage> digitImages;
		private DigitFinder.DigitFinderListener listener; 
		
		private DigitRecognizer(Set<DigitImage> digits, DigitFinder.DigitFinderListener listener) {
			this.digitImages = digits;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (!onStepStarted()) return;
			// wait until the neural network and the templates have been loaded
			while ((neuralNetwork == null) || (digitTemplates == null)) {
				try {
					// Polls every 100 ms; an interrupt is ignored and the loop continues. A
					// template load that threw leaves digitTemplates null.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			
			// Holding the lock keeps the loaders out while matchDigits uses the shared model and
			// templates. The result callback also runs inside the lock.
			synchronized (lockNeuralNetwork) {
			synchronized (lockDigitTemplates) {
				
			TreeSet<Digit> digits = null;
			
			// recognize all digits
			try {
				// useNeuralNetwork is read at this moment, so a preference change made mid-run
				// applies to this match.
				digits = digitFinder.matchDigits(digitImages, digitTemplates, neuralNetwork, listener, useNeuralNetwork);
			} catch (OCRException e) {
				// propagate the exception to the caller
				onDigitsRecognized(null, e);
				return;
			}
			
			onDigitsRecognized(digits, null);

			} // end of synchronized
			} // end of synchronized
		}
	}

	/**
	 * This callback is called by DigitRecognizer indicating that the
	 * Digit recognizer has recognized one single digit.
	 * It also passes the recognized digit to the feedback callback. 
	 */
	@Override
	public synchronized void onDigitRecognized(final Digit digit) {
		// Per-digit feedback is suppressed once processing has been stopped.
		if (!stopProcessing && (digit != null)) {
			// feedback to user 
			for (final OCREngineListener listener : listeners) {
				Runnable listenerRunnable = new Runnable() {
					public void run() {
						listener.onDigitRecognized(digit);
					}
				};
				threadPool.execute(listenerRunnable);
			}
		}
	}
	
	/**
	 * This method is called by the digit recognizer once all digits have been
	 * tried to be recognized.
	 */ 
	private synchronized void onDigitsRecognized(final TreeSet<Digit> digits, final OCRException e) {
		stepRunning = false;
		AppLog.stopTimer("sampleapps", loggerTag + ".recognizeDigits");
		
		// At least 14 recognized digits are required; otherwise the run ends as a failure.
		if (!stopProcessing && (digits != null) && (digits.size() >= 14) && (e == null)) {
			final SudokuGame sudoku = getSudoku(digits);
			
			// feedback to user
			for (final OCREngineListener listener : listeners) {
				Runnable listenerRunnable = new Runnable() {
				public void run() {
					listener.onDigitsRecognized(digits, sudoku);
				}};
				threadPool.execute(listenerRunnable);
			}
			
			// e is always null on this path.
			onOCRTerminated(true, e);
		}  else {
			onOCRTerminated(false, e);
		}
	}

	/**
	 * Called once the OCR process has terminated.
	 * @param recognizedDigits indicates a successful recognition of a sudoku
	 * @param e an exception if something went wrong (bitmap too large, point 
	 * 		    that does not exist, ...).
	 */
	private synchronized void onOCRTerminated(final boolean recognizedDigits, final OCRException e) {
		AppLog.stopTimer("sampleapps", loggerTag + ".recognizeSudoku");
		
		System.gc();
		
		// isBusy is reset only while running, which lets the next recognizeSudoku call start.
		// After shutdown no listener is notified.
		if (isRunning) {
			// feedback to user 
			isBusy = false;
			for (final OCREngineListener listener : listeners) {
				Runnable listenerRunnable = new Runnable() {
					public void run() {
						listener.onOCRTerminated(recognizedDigits, e);
					}
				};
				threadPool.execute(listenerRunnable);
			}
		}
		// Runs even after shutdown, ending whichever trace is still open.
		if (enableTraceView) {
			Debug.stopMethodTracing();
		}	
	}
	
	/**
	 * Scan a sudoku, i.e. add all recognized digits 
	 * to a 2-dimensional array. Fields that are not
	 * recognized as digits are left 0.
	 *  
	 * @param digits a set containing all recognized digits
	 * @return a sudoku instance
	 */
	private SudokuGame getSudoku(TreeSet<Digit> digits) {
		int[][] sudoku = new int[9][9];
		
		for (Digit digit : digits) {
			// Matches with accuracy of 60 or less leave the cell at 0, meaning empty.
			if (digit.getAccuracyOfMatch() > 60) {
				Point point = digit.getGridCoordinate();
				int digitChar = digit.getDigit();
				// Rows are indexed by y and columns by x. If two digits share a coordinate, the
				// later one in set order wins.
				sudoku[point.y][point.x] = digitChar;
			}
		}
		
		final StringBuffer sb = new StringBuffer();
		for (int y=0; y < 9; y++) {
			for (int x=0; x < 9; x++) {
				sb.append(sudoku[y][x]);
			}
		}
		
		// Builds an 81-character row-major string. For example, a 5 at x=3, y=1 lands at index
		// 1*9+3 = 12.
		return new SudokuGame.Builder().withGridString(sb.toString()).build();
	}
	
	/**
	 * Runnable to load the neural network.
	 */
	private static class NeuralNetworkLoader implements Runnable {
		
		Resources res;
		
		public NeuralNetworkLoader(Resources res) {
			this.res = res;
		}

		@Override
		public void run() {
			synchronized (lockNeuralNetwork) {
				// The null check inside the lock makes repeated loader runs no-ops once loading
				// has succeeded.
				if (neuralNetwork == null) {
					// load the neural network
					new StringBuilder().append(loggerTag).append(".NeuralNetworkLoader: loading neural network");
					AppLog.logInfo("sampleapps");
					long time = System.currentTimeMillis();
					
					neuralNetwork = NeuralNetwork.load(res.openRawResource(R.raw.multilayerperceptron_200_25_25_9_100000_tanh_3));
					System.out.println();
					
					new StringBuilder().append(loggerTag).append(".NeuralNetworkLoader: neural network loaded in ").append(System.currentTimeMillis()-time).append(" ms");
					AppLog.logInfo("sampleapps");
				}
			}
		}
	}

	/**
	 * Runnable to load the pattern matching templates.
	 */
	private static class PatternMatcherLoader implements Runnable {
		
		Resources res;
		
		public PatternMatcherLoader(Resources res) {
			this.res = res;
		}

		@Override
		public void run() {
			synchronized (lockDigitTemplates) {
				// On any exception the templates stay null and the failure is only logged.
				if (digitTemplates == null) {
	        		// load the pattern matching templates
	    			try {
						new StringBuilder().append(loggerTag).append(".PatternMatcherLoader: loading pattern matching templates");
						AppLog.logInfo("sampleapps");
						long time = System.currentTimeMillis();
						InputStream is = res.openRawResource(R.raw.digit_templates_3);
				        ObjectInputStream ois = new ObjectInputStream(is);
				        //noinspection unchecked
				        digitTemplates = (HashMap<Character, ArrayList<BWImage>>) ois.readObject();
				        ois.close();
				        is.close();
				        new StringBuilder().append(loggerTag).append(".PatternMatcherLoader: pattern matching templates loaded in ").append(System.currentTimeMillis()-time).append(" ms");
				        AppLog.logInfo("sampleapps");
					} catch (Exception e) {
						AppLog.logException("sampleapps", loggerTag + ".PatternMatcherLoader: could not be loaded", e);
					}
				}
			}
		}
	}
	
}
