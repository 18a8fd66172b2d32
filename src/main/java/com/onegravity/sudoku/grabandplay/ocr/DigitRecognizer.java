package com.onegravity.sudoku.grabandplay.ocr;

import com.onegravity.sudoku.util.AppLog;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;
import com.onegravity.sudoku.grabandplay.ocr.result.DigitImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.neuroph.core.NeuralNetwork;
import org.neuroph.core.Neuron;
import org.neuroph.util.plugins.InputPointsPlugin;

/**
 * Produces one scored Digit per output neuron or per pattern image, using a 25x25 black and white
 * version of the digit image.
 */
class DigitRecognizer {

    private static String loggerTag = "DigitRecognizer";

    // this method takes an image of a digit and matches it against the trained neural network
    // the result of the match is sorted from highest to lowest accuracy
    static TreeSet<Digit> matchDigit(NeuralNetwork neuralNetwork, DigitImage digitImage)
        throws OCRException {
        new StringBuilder().append(loggerTag).append(".matchDigit(): using neural network to recognize digit");
        AppLog.logInfo("acme");

        // Digits that compare equal under Digit's natural ordering collapse into one entry.
        TreeSet<Digit> digits = new TreeSet<>();

        // we got the digit from BlobDetector, convert it to Black and White and reduce the size
        BWImage bitmap = getDigitImage(digitImage);

        // use the image vector as network input
        double vector[] = bitmap.getVector(((InputPointsPlugin) neuralNetwork.getPlugin(InputPointsPlugin.class)).getPoints());
        neuralNetwork.setInput(vector); // the length of vector has to match the number of input neurons
        neuralNetwork.calculate(); // calculate network

        // get network output
        int accuracy;
        for (Neuron neuron : neuralNetwork.getOutputNeurons()) {
            String output = neuron.getLabel();
            // The output is scaled to whole percent and floored, so 0.873 becomes 87. Negative
            // outputs become 0.
            accuracy = (int) Math.floor(neuron.getOutput() * 100);
            accuracy = Math.max(accuracy, 0);
            // Only the label's first character is used as the digit.
            char c = output.charAt(0);
            digits.add(new Digit(accuracy, c, digitImage));
        }

        return digits;
    }

    // this method takes an image of a digit and matches it against the pattern images
    // the result of the match is sorted from highest to lowest accuracy
    static TreeSet<Digit> matchDigit(HashMap<Character, ArrayList<BWImage>> patternImages, DigitImage digitImage) throws OCRException {
        new StringBuilder().append(loggerTag).append(".matchDigit(): using pattern matching to recognize digit");
        AppLog.logInfo("acme");

        // we got the digit from BlobDetector, convert it to Black and White and reduce the size
        BWImage bitmap = getDigitImage(digitImage);

        TreeSet<Digit> digits = new TreeSet<>();

        // compare the cardinalities of the digit image, the pattern and their overlap
        int cardinality2 = bitmap.cardinality();
        for (Character c : patternImages.keySet()) {
            for (BWImage image : patternImages.get(c)){
                // the pattern's cardinality
                int cardinality1 = image.cardinality();
                // the cardinality of the bitwise AND of both
                int cardinality3 = bitmap.and(image);

                // compute the accuracy as the mean of both overlap ratios in percent
                float centerAccuracyA = (cardinality3 * 1.0F / cardinality1 + cardinality3 * 1.0F / cardinality2) * 50.0F;
                int accuracy = (int) Math.floor(centerAccuracyA);

                digits.add(new Digit(accuracy, c, digitImage));
            }
        }
        return digits;
    }

    private static BWImage getDigitImage(DigitImage digitImage) throws OCRException {
        // scale the digit bitmap to the size of the pattern
        int width = 25;
        int height = 25;
        BWImage bw = digitImage.getImage(width, height);
        return bw;
    }
}
