/*
 * Runs the OCR engine on drawn pictures and checks its listener callbacks, plus two lower pieces:
 * the thread pool surviving failing tasks and the blob detector joining diagonal neighbours.
 * recognize starts one run over the whole picture and blocks on the Result listener's latch, which
 * counts down in onOCRTerminated; because the digits arrive in a separately queued call, it also
 * polls for the game. The stop test holds two listeners inside onGridFound to keep the pool busy,
 * stops the run, then releases them.
 */
package com.onegravity.sudoku.grabandplay.ocr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.a.a.threadpool.ThreadPool;
import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.grabandplay.SudokuCaptureActivity.RecognitionRate;
import com.onegravity.sudoku.grabandplay.SudokuPicture;
import com.onegravity.sudoku.grabandplay.ocr.result.Blobs;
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

    /**
     * Records what the engine reports; the fields are volatile because the engine's threads write
     * them while the test thread reads them.
     */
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
            // Termination is the one callback that releases a waiting test, whether the run
            // succeeded or not.
            done.countDown();
        }
    }

    private static Result recognize(Bitmap picture) throws InterruptedException {
        OCREngine engine = new OCREngine(RuntimeEnvironment.getApplication());
        Result result = new Result();
        engine.addListener(result);
        // The whole picture is the search area, and recognizeSudoku must accept the run by
        // returning true.
        assertTrue(engine.recognizeSudoku(picture, new Rect(0, 0, picture.getWidth(), picture.getHeight()), RecognitionRate.GOOD, false, 90));
        assertTrue(result.done.await(60, TimeUnit.SECONDS));
        // the listener calls are queued one by one on the engine's pool: wait for the result too
        for (int i = 0; i < 300 && result.successful && result.game == null; i++) Thread.sleep(100);
        // Each call builds and shuts down its own engine.
        engine.shutdown();
        return result;
    }

    @Test
    public void findsTheGridLocatesAndRecognisesEveryGiven() throws Exception {
        // The grid spans from (60,50) to (540,530), inside the 600x600 picture.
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
        // A blank page ends unsuccessfully, with no grid or game reported.
        assertFalse(result.successful);
        assertNull(result.grid);
        assertNull(result.game);
    }

    @Test
    public void aStopWhileTheNextStepWaitsEndsTheRunAndTheEngineTakesTheNextPicture() throws Exception {
        // two listeners slow to take the grid keep both pool threads busy, so the digit search
        // waits in the queue when the stop comes
        final CountDownLatch slow = new CountDownLatch(2), release = new CountDownLatch(1);
        OCREngine engine = new OCREngine(RuntimeEnvironment.getApplication());
        Result result = null;
        // Both listeners block; result keeps the second, which the test awaits.
        for (int i = 0; i < 2; i++) {
            engine.addListener(result = new Result() {
                @Override
                public void onGridFound(Grid grid) {
                    slow.countDown();
                    try { release.await(); } catch (InterruptedException e) { }
                }
            });
        }
        Bitmap picture = SudokuPicture.draw(600, 600, 60, 50, 480, SudokuPicture.PUZZLE);
        Rect whole = new Rect(0, 0, 600, 600);
        assertTrue(engine.recognizeSudoku(picture, whole, RecognitionRate.GOOD, false, 90));
        // Both listeners are now inside onGridFound, holding the pool's threads.
        assertTrue(slow.await(60, TimeUnit.SECONDS));
        // The stop comes while the listeners still block; releasing them afterwards lets the run
        // reach its end.
        engine.stopProcessing();
        release.countDown();
        // The run must end within 10 s and count as unsuccessful.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertFalse(result.successful);
        // After the stopped run, the same engine accepts a new picture.
        assertTrue(engine.recognizeSudoku(picture, whole, RecognitionRate.GOOD, false, 90));
        engine.shutdown();
    }

    @Test
    public void thePoolStillRunsTasksAfterTwoTasksThrew() throws Exception {
        ThreadPool pool = new ThreadPool();
        for (int i = 0; i < 2; i++) {
            final CountDownLatch thrown = new CountDownLatch(1);
            pool.execute(new Runnable() {
                public void run() {
                    thrown.countDown();
                    throw new IllegalStateException("a task that fails");
                }
            });
            // Each task counts down just before it throws; awaiting that before the next execute
            // makes the two failures happen one after the other.
            assertTrue(thrown.await(5, TimeUnit.SECONDS));
        }
        CountDownLatch ran = new CountDownLatch(1);
        // A third task must still run within 5 s.
        pool.execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        pool.shutdown();
    }

    @Test
    public void aUShapedBlobIsCountedWhole() throws Exception {
        // two arms of 3x13 pixels, joined by a 9x3 bar set diagonally below their lower ends
        Bitmap u = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        u.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(u);
        Paint black = new Paint();
        // The left arm covers x 4 to 6 and y 4 to 16, the right arm x 16 to 18, and the bar x 7 to
        // 15 and y 17 to 19; so (6,16) meets (7,17) and (15,17) meets (16,16) only at corners.
        canvas.drawRect(4, 4, 7, 17, black);
        canvas.drawRect(16, 4, 19, 17, black);
        canvas.drawRect(7, 17, 16, 20, black);
        Blobs blobs = BlobDetector.detectBlobs(new BlackNWhiteConverter().convert2BlackWhite(u, 0, 0, 24, 24, false), 20, -1);
        // One blob means diagonal neighbours are joined.
        assertEquals(1, blobs.getBlobs().size());
        // 3*13*2 + 9*3 = 78 + 27 = 105 pixels, each black pixel counted once.
        assertEquals(3 * 13 * 2 + 9 * 3, blobs.getBlobs().get(0).getMass());
        // The rect's right and bottom are the last column and row, inclusive: columns 4 to 18 and
        // rows 4 to 19.
        assertEquals(new Rect(4, 4, 18, 19), blobs.getBlobs().get(0).getRect());
    }
}
