package com.onegravity.sudoku.grabandplay.ocr;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.soltevik.app.model.Constraints;
import com.soltevik.app.model.Grid2;
import com.soltevik.bitset.SudokuGrid;
import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.ocr.result.Blobs;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.DigitImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.neuroph.core.NeuralNetwork;

/**
 * Finds one digit image per cell of a flattened grid bitmap, then turns those images into
 * recognized digits, checking each one against the digits accepted so far.
 */
class DigitFinder {

    private String loggerTag = getClass().getSimpleName();

    // we need a 70% accuracy of the match to accept a neural network digit match
    static private final int ACCURACY_THRESHOLD_NN = 70;

    // when doing pattern matching the accuracy is lower
    static private final int ACCURACY_THRESHOLD_PM = 55;

    /**
     * A second match counts as close when it exceeds (100 - 70)% of the best accuracy. For
     * example, a best match of 90 means any other digit above 27 forces verification.
     */
    static private final float ACCURACY_DIFFERENCE_NN = 70;

    // when doing pattern matching the difference between best match and a second match is typically quite close
    static private final float ACCURACY_DIFFERENCE_PM = 5;

    private SudokuGrid validator;

    private BlackNWhiteConverter blackAndWhiteConverter = new BlackNWhiteConverter();

    private Grid2 emptyGrid = new Grid2(Constraints.NONE, false, null);

    public interface DigitFinderListener {
        void onDigitImageFound(DigitImage digitImage);
        void onDigitRecognized(Digit digit) ;
    }

    TreeSet<DigitImage> locateDigits(Bitmap bmp, DigitFinderListener listener) throws OCRException {
        new StringBuilder().append(loggerTag).append(".locateDigits() called");
        AppLog.logInfo("acme");

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // divide the image into a 9x9 raster and find the 81 digits
        int x, y;
        // Integer division: a 905 px wide bitmap gives 100 px cells, so the 5 rightmost columns
        // are never examined. The same applies to the bottom rows.
        int rectWidth = width / 9;
        int rectHeight = height / 9;
        int rx, ry;

        // The comparator decides both the order and the identity of images. An image that compares
        // equal to one already in the set is not added.
        TreeSet<DigitImage> digitImages = new TreeSet<>(new DigitImage.DigitImageComparatorYX());

        // we use a single temporary buffer, re-use it and recycle at the end
        BlackNWhiteConverter.PixelGrabberBW blackAndWhite = null;
        for (y = 0; y < 9; y++) {
            for (x = 0; x < 9; x++) {
                new StringBuilder().append(loggerTag).append(".locateDigits(): processing cell (x/y): ").append(x + 1)
                        .append("/").append(y + 1);
                AppLog.logInfo("acme");

                rx = x * rectWidth;
                ry = y * rectHeight;

                blackAndWhite = blackAndWhiteConverter.convert2BlackWhite(bmp, rx, ry, rectWidth, rectHeight, false);

                Blobs blobInfo = BlobDetector.detectBlobs(blackAndWhite, 20, -1);
                // Recycled only after detectBlobs has read it. It is called with false inside the
                // loop and with true once after the loop, as the shared-buffer comment describes.
                blackAndWhite.recycle(false);

                // Adds at most one image for this cell, tagged with its grid column and row.
                DigitLocator.locateDigits(blobInfo, listener, x, y, digitImages);
            }
        }
        if (blackAndWhite != null) blackAndWhite.recycle(true);

        new StringBuilder().append(loggerTag).append(".locateDigits() found ").append(digitImages.size())
                .append(" potential Sudoku digits");
        AppLog.logInfo("acme");

        return digitImages;
    }

    /**
     * If removeWeakMatches is true, the neural network gives the first opinion and pattern
     * matching the second. False swaps both the recognizers and their thresholds. Every image is
     * recycled before returning, so the set cannot be matched again.
     */
    TreeSet<Digit> matchDigits(Set<DigitImage> digitImages, HashMap<Character, ArrayList<BWImage>> patterns,
                                      NeuralNetwork neuralNetwork, DigitFinderListener listener,
                                      boolean removeWeakMatches) throws OCRException {
        TreeSet<Digit> digits = new TreeSet<>(new Digit.DigitComparatorXY());

        // A fresh validator is created per call. Each accepted digit is set into it below, so
        // later images are checked only against digits accepted earlier in this call. The set's
        // iteration order therefore decides which of two conflicting digits wins.
        validator = new SudokuGrid(emptyGrid);

        int imageNr = 1;
        Point coordinate;
        for (DigitImage digitImage : digitImages) {

            coordinate = digitImage.getSudokuCoordinate();

            new StringBuilder().append(loggerTag).append(".---------------------------------------------");
            AppLog.logInfo("acme");
            new StringBuilder().append(loggerTag).append(".matchDigits(): processing image ").append(imageNr++)
                    .append(" @").append(coordinate.x + 1).append("/").append(coordinate.y + 1);
            AppLog.logInfo("acme");
            new StringBuilder().append(loggerTag).append(".---------------------------------------------");
            AppLog.logInfo("acme");

            TreeSet<Digit> matches;
            if (removeWeakMatches) {
                matches = DigitRecognizer.matchDigit(neuralNetwork, digitImage);
            } else {
                matches = DigitRecognizer.matchDigit(patterns, digitImage);
            }

            // the matches are sorted descending according to the accuracy of the match, the most likely digit is the first
            Digit[] bestMatches = pickMatches(matches,
                                                (removeWeakMatches)?ACCURACY_THRESHOLD_NN:ACCURACY_THRESHOLD_PM,
                                                (removeWeakMatches)?ACCURACY_DIFFERENCE_NN:ACCURACY_DIFFERENCE_PM);
            // get the best of the best matches
            Digit match = checkValidityOfPuzzle(bestMatches);

            // Null when the recognizer returned no matches at all.
            if (match != null) {
                // if the match needs verification (the accuracy wasn't high enough) then we let it verify
                // by another detection framework
                Digit verificationMatch = null;
                if (match.needsVerification()) {
                    TreeSet<Digit> verificationMatches;
                    if (removeWeakMatches) {
                        verificationMatches = DigitRecognizer.matchDigit(patterns, digitImage);
                    } else {
                        verificationMatches = DigitRecognizer.matchDigit(neuralNetwork, digitImage);
                    }

                    Digit[] bestVerificationMatches = pickMatches(verificationMatches,
                                                                    (removeWeakMatches)?ACCURACY_THRESHOLD_PM:ACCURACY_THRESHOLD_NN,
                                                                    (removeWeakMatches)?ACCURACY_DIFFERENCE_PM:ACCURACY_DIFFERENCE_NN);
                    // get the best of the best matches
                    verificationMatch = checkValidityOfPuzzle(bestVerificationMatches);

                    if (verificationMatch != null) {
                        if (verificationMatch.getDigit() == match.getDigit()) {
                            // Both detection frameworks found the same digit
                            new StringBuilder().append(loggerTag)
                                    .append(".matchDigits(): second opinion confirms first opinion --> OCR verification successful");
                            AppLog.logInfo("acme");
                            match.setNeedsVerification(false);

                            // Only an agreed 1 is dropped. Any other agreed digit is kept even
                            // when it conflicts with the grid.
                            if (!match.isValid() && match.getDigit() == 1) {
                                // a 1 that doesn't fit into the Sudoku is probably just an image artefact
                                new StringBuilder().append(loggerTag)
                                        .append(".matchDigits(): but the Sudoku isn't valid and the digit was identified as 1 --> this is probably just a fake digit (image artefakt) --> REMOVING DIGIT!");
                                AppLog.logInfo("acme");
                                match = null;
                            }
                        } else if (verificationMatch.isValid()) {
                            // The second match results in a valid Sudoku, let's stick with that (which could be
                            // the second opinion or the first - depending on which one had the valid Sudoku)
                            if (match.isValid()) {
                                // both matches are valid
                                new StringBuilder().append(loggerTag)
                                        .append(".matchDigits(): second opinion contradicts first opinion (both valid)--> verification by user required");
                                // The first opinion is kept and still needs verification, since
                                // its flag is cleared only when both opinions agree.
                                AppLog.logInfo("acme");
                            } else {
                                match = verificationMatch;
                                new StringBuilder().append(loggerTag)
                                        .append(".matchDigits(): second opinion contradicts first opinion and leads to valid Sudoku --> second opinion prevails");
                                AppLog.logInfo("acme");
                            }
                        } else {
                            // Also reached when the digits differ and neither is valid. The first
                            // match keeps its verification flag.
                            new StringBuilder().append(loggerTag)
                                    .append(".matchDigits(): second opinion contradicts first opinion but without valid Sudoku --> stick to first opinion + verification by user required");
                            AppLog.logInfo("acme");
                        }
                    }
                }

                // Matches still flagged for verification are added and reported too; only the
                // dropped 1 is skipped.
                if (match != null) {
                    // add the digit and its most likely match to the digits
                    validator.setValue(coordinate.x, coordinate.y, match.getDigit());

                    // Put the digit into the digit stack
                    digits.add(match);

                    // Called once per accepted digit, in the set's iteration order.
                    listener.onDigitRecognized(match);
                }
            }

            // we don't need the original digit image anymore
            digitImage.recycle();
        }
        new StringBuilder().append(loggerTag).append(".matchDigits() found ").append(digits.size())
                .append(" Sudoku digits");
        AppLog.logInfo("acme");

        return digits;
    }

    // this helper method returns the best match if it leads to a valid Sudoku,
    // if not the second best match is returned if it leads to a valid Sudoku
    // if both options lead to no valid Sudoku the best match is returned
    private Digit checkValidityOfPuzzle(Digit[] matches) {
        // pickMatches always returns a two-element array, and either entry may be null.
        Digit bestMatch = matches[0];
        Digit secondMatch = matches[1];
        if (bestMatch != null) {
            // check if the best match leads to a valid Sudoku Grid
            boolean valid = validator.hasCandidate(bestMatch.getGridCoordinate().x, bestMatch.getGridCoordinate().y, bestMatch.getDigit());
            // The flag is written onto the Digit itself, so matchDigits can read isValid()
            // afterwards.
            bestMatch.setIsValid(valid);
            if (!valid && secondMatch != null) {
                // check if the second best match results in a valid Sudoku
                new StringBuilder().append(loggerTag).append(".Sudoku isn't valid --> checking second match");
                AppLog.logInfo("acme");
                // The second match is tested only when the best one fails.
                valid = validator.hasCandidate(secondMatch.getGridCoordinate().x, secondMatch.getGridCoordinate().y, secondMatch.getDigit());

                secondMatch.setIsValid(valid);
                if (valid) {
                    // prevail with the second best match if that leads to a valid Sudoku
                    new StringBuilder().append(loggerTag)
                            .append(".Sudoku is valid with second match --> second match prevails");
                    AppLog.logInfo("acme");
                    return secondMatch;
                }
            }
        }
        // Null when there was no best match; otherwise the best match, even if it is invalid.
        return bestMatch;
    }

    // this helper method takes the TreeSet with the matches and returns the
    // best two of them in an array (could also deliver only one match)
    // maxDiffBetweenMatches is in percent and indicates the maximum accuracy difference
    // of the first and second match
    private Digit[] pickMatches(TreeSet<Digit> matches, int accuracyThreshold, float maxDiffBetweenMatches) {
        Digit bestMatch = null;
        Digit secondBestMatch = null;
        if (matches != null) {
            // The set's iteration order is taken as best first, so only its first two entries are
            // examined.
            Iterator<Digit> matchIter = matches.iterator();
            if (matchIter.hasNext()) {
                bestMatch = matchIter.next();
            }
            if (matchIter.hasNext()) {
                secondBestMatch = matchIter.next();
            }

            if (bestMatch != null) {
                float accuracyBest = bestMatch.getAccuracyOfMatch();
                new StringBuilder().append(loggerTag).append(".pickMatch(): image identified as: ")
                        .append(bestMatch.getDigit()).append(" with match accuracy of: ")
                        .append(bestMatch.getAccuracyOfMatch()).append("%");
                AppLog.logInfo("acme");
                // The comparison is strictly greater, so a best match exactly at the threshold
                // (e.g. 70 with the network) is flagged for verification.
                if (accuracyBest > (float) accuracyThreshold) {
                    if (secondBestMatch != null) {
                        float accuracySecond = secondBestMatch.getAccuracyOfMatch();
                        // Pattern matching adds one Digit per pattern image, so the runner-up can
                        // be the same digit. In that case no closeness check is done.
                        if (secondBestMatch.getDigit() != bestMatch.getDigit()) {
                            // Example with pattern matching (difference 5): a best of 80 gives a
                            // limit of 76, so a different digit at 77 flags both matches.
                            if (accuracySecond > (accuracyBest / 100 * (100 - maxDiffBetweenMatches))) {
                                new StringBuilder().append(loggerTag)
                                        .append(".pickMatch(): match is close to second best match ")
                                        .append(secondBestMatch.getDigit()).append(" with match accuracy of: ")
                                        .append(accuracySecond).append("% -->  needs verification");
                                AppLog.logInfo("acme");
                                bestMatch.setNeedsVerification(true);
                                secondBestMatch.setNeedsVerification(true);
                            }
                        }
                    }
                } else {
                    // Only the best match is flagged here; the second is left untouched.
                    bestMatch.setNeedsVerification(true);
                    new StringBuilder().append(loggerTag).append(".pickMatch(): doesn't meet accuracy threshold (")
                            .append(accuracyThreshold).append("%)--> needs verification");
                    AppLog.logInfo("acme");
                }
            }
        }
        return new Digit[] {bestMatch, secondBestMatch};
    }
}
