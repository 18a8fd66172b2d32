package com.onegravity.sudoku.grabandplay.ocr;

import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.Grid;

import java.util.TreeSet;

/**
 * This class is used to notify the OCR engine listeners on the progress of
 * the whole OCR operation.
 */
public interface OCREngineListener {
	
	/**
	 * This function is called once the GridFinder class has
	 * found the sudoku grid on the image.
	 */
	void onGridFound(Grid grid);
	
	/**
	 * This function is called once DigitLocator has finished locating all
	 * digits on the grid.
	 */
	void onDigitImagesFound();

	/**
	 * This function is called once DigitRecognizer has been able to
	 * recognize a Digit.
	 */
	void onDigitRecognized(Digit digit);
	
	/**
	 * This function is called once DigitRecognizer has recognized all
	 * digits.
	 */
	void onDigitsRecognized(TreeSet<Digit> digits, SudokuGame game);
	
	/**
	 * This function is called once the engine has finished. Can be
	 * because the recognition failed or because a Sudoku could be recognized. 
	 */
	void onOCRTerminated(boolean recognizedSudoku, OCRException e);
}
