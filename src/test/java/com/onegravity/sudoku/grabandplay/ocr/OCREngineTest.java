package com.onegravity.sudoku.grabandplay.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity.RecognitionRate;
import com.onegravity.sudoku.grabandplay.SudokuPicture;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.Grid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OCREngineTest {

    private static class Result implements OCREngineListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Grid grid;
        volatile boolean digitImagesFound;
        volatile SudokuGame game;
        volatile boolean successful;

        public void onGridFound(Grid grid) { this.grid = grid; }
        public void onDigitImagesFound() { digitImagesFound = true; }
        public void onDigitRecognized(Digit digit) {}
        public void onDigitsRecognized(TreeSet<Digit> digits, SudokuGame game) { this.game = game; }
        public void onOCRTerminated(boolean successful, OCRException e) {
            this.successful = successful;
            done.countDown();
        }
    }

    private static Result recognize(Bitmap picture) throws InterruptedException {
        OCREngine engine = new OCREngine(RuntimeEnvironment.getApplication());
        Result result = new Result();
        engine.addListener(result);
        assertTrue(engine.recognizeSudoku(picture, new Rect(0, 0, picture.getWidth(), picture.getHeight()), RecognitionRate.GOOD, false, 90));
        assertTrue(result.done.await(60, TimeUnit.SECONDS));
        // the listener calls are queued one by one on the engine's pool: wait for the result too
        for (int i = 0; i < 300 && result.successful && result.game == null; i++) Thread.sleep(100);
        engine.shutdown();
        return result;
    }

    @Test
    public void findsTheGridLocatesAndRecognisesEveryGiven() throws Exception {
        Result result = recognize(SudokuPicture.draw(600, 600, 60, 50, 480, SudokuPicture.PUZZLE));
        assertTrue(result.successful);
        assertNotNull(result.grid);
        assertTrue(result.digitImagesFound);
        assertEquals(SudokuPicture.PUZZLE, result.game.toGridString());
    }

    @Test
    public void aPictureWithoutGridEndsWithoutResult() throws Exception {
        Bitmap paper = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        paper.eraseColor(0xFFFFFFFF);
        Result result = recognize(paper);
        assertFalse(result.successful);
        assertNull(result.grid);
        assertNull(result.game);
    }
}
