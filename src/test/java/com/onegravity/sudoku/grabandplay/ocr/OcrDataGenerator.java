/*
 * Builds the two raw resources the digit recognizers load and writes them as serialized Java
 * objects into src/main/res/raw. generate renders each digit in eight DejaVu fonts at three sizes
 * and three angles, 8 × 9 × 3 × 3 = 648 samples, each reduced to a 25x25 black-and-white image.
 * The upright size-40 samples become the template map, and all samples train a multilayer
 * perceptron on the 200 pixels that vary most across them. digitImage also makes the test digits
 * for DigitRecognizerTest.
 */
package com.onegravity.sudoku.grabandplay.ocr;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.onegravity.sudoku.grabandplay.ocr.result.DigitImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.neuroph.core.Point;
import org.neuroph.core.data.DataSet;
import org.neuroph.nnet.MultiLayerPerceptron;
import org.neuroph.nnet.learning.MomentumBackpropagation;
import org.neuroph.util.TransferFunctionType;
import org.neuroph.util.plugins.InputPointsPlugin;
import org.neuroph.util.random.RangeRandomizer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Makes src/main/res/raw/digit_templates_3 and src/main/res/raw/multilayerperceptron_200_25_25_9_100000_tanh_3:
 * digits 1-9 rendered with the machine's DejaVu fonts, cut out as a blob and reduced to 25x25 by
 * the app's own DigitImage/BWImage steps. Not a test (surefire skips the name); run it with
 * mvn test -Dtest=OcrDataGenerator
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrDataGenerator {

    /**
     * An absolute path, so these fonts must be installed on the machine that runs the generator.
     */
    private static final String FONTS = "/usr/share/fonts/truetype/dejavu/";
    private static final String[] FONT_FILES = {"DejaVuSans.ttf", "DejaVuSans-Bold.ttf", "DejaVuSerif.ttf",
            "DejaVuSerif-Bold.ttf", "DejaVuSansMono.ttf", "DejaVuSansMono-Bold.ttf", "DejaVuSansCondensed.ttf",
            "DejaVuSerifCondensed.ttf"};
    /**
     * Side in pixels of the square cell each digit is drawn in.
     */
    private static final int CELL = 66;

    @Test
    public void generate() throws Exception {
        HashMap<Character, ArrayList<BWImage>> templates = new HashMap<>();
        List<BWImage> images = new ArrayList<>();
        List<Integer> classes = new ArrayList<>();
        for (String font : FONT_FILES) {
            Typeface typeface = Typeface.createFromFile(FONTS + font);
            for (int d = 1; d <= 9; d++) {
                for (int size : new int[]{30, 40, 50}) {
                    for (int angle : new int[]{-4, 0, 4}) {
                        // getImage(25, 25) reduces every sample to the 25x25 size the recognizers
                        // compare.
                        BWImage image = digitImage(typeface, d, size, angle).getImage(25, 25);
                        images.add(image);
                        // Classes are 0-based: digit 1 is class 0.
                        classes.add(d - 1);
                        // Only size 40 at angle 0 makes templates: one per font, so eight for each
                        // digit character.
                        if (size == 40 && angle == 0) {
                            char c = (char) ('0' + d);
                            if (!templates.containsKey(c)) templates.put(c, new ArrayList<BWImage>());
                            templates.get(c).add(image);
                        }
                    }
                }
            }
        }
        write("digit_templates_3", templates);

        // 200 of the 625 pixels become the network's inputs.
        List<Point> points = mostVariablePixels(images, 200);
        DataSet data = new DataSet(200, 9);
        for (int i = 0; i < images.size(); i++) {
            double[] target = new double[9];
            // One-hot target: digit 5 is class 4 and sets target[4] = 1.
            target[classes.get(i)] = 1;
            data.addRow(images.get(i).getVector(points), target);
        }
        // Four layers: 200 inputs, two hidden layers of 25 and 9 outputs, all using tanh.
        MultiLayerPerceptron network = new MultiLayerPerceptron(TransferFunctionType.TANH, 200, 25, 25, 9);
        RangeRandomizer randomizer = new RangeRandomizer(-0.1, 0.1);
        // A fixed seed gives the same starting weights, between -0.1 and 0.1, on every run.
        randomizer.setRandomGenerator(new Random(3));
        network.randomizeWeights(randomizer);
        MomentumBackpropagation rule = new MomentumBackpropagation();
        rule.setLearningRate(0.01);
        rule.setMomentum(0.5);
        // Learning stops at a total error of 0.001 or after 1000 iterations, whichever comes
        // first.
        rule.setMaxError(0.001);
        rule.setMaxIterations(1000);
        network.setLearningRule(rule);
        network.learn(data);
        System.out.println("trained: " + rule.getCurrentIteration() + " iterations, error " + rule.getTotalNetworkError());
        // The output labels name the digits in class order.
        network.setOutputLabels(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"});
        // The plugin keeps the chosen pixel points with the saved network, so the same pixels can
        // be read again at recognition time.
        network.addPlugin(new InputPointsPlugin(points));
        write("multilayerperceptron_200_25_25_9_100000_tanh_3", network);
    }

    /** A digit drawn black on white in a cell, cut out as one blob the way DigitLocator hands it on. */
    static DigitImage digitImage(Typeface typeface, int digit, int size, int angle) throws OCRException {
        Bitmap bitmap = Bitmap.createBitmap(CELL, CELL, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.rotate(angle, CELL / 2f, CELL / 2f);
        // Rotation is about the cell centre, and the baseline sits 0.36 × size below it to centre
        // the digit vertically: size 40 puts it at 33 + 14.4 = 47.4.
        canvas.drawText(String.valueOf(digit), CELL / 2f, CELL / 2f + size * 0.36f, paint);
        int[] pixels = new int[CELL * CELL];
        bitmap.getPixels(pixels, 0, CELL, 0, 0, CELL, CELL);
        short[] blobBuffer = new short[CELL * CELL];
        // Starts inverted so the first ink pixel sets every side; right and bottom end as the last
        // ink column and row, inclusive.
        Rect rect = new Rect(CELL, CELL, -1, -1);
        for (int i = 0; i < pixels.length; i++) {
            // The low byte is blue: black ink falls under 128, and anti-aliased edges count only
            // when darker than midway.
            if ((pixels[i] & 0xff) < 128) {
                blobBuffer[i] = 1;
                rect.set(Math.min(rect.left, i % CELL), Math.min(rect.top, i / CELL),
                        Math.max(rect.right, i % CELL), Math.max(rect.bottom, i / CELL));
            }
        }
        // The buffer marks ink with 1, the same blob number passed here.
        return new DigitImage(blobBuffer, CELL, CELL, rect, 1);
    }

    /** The pixels whose value differs most over all samples feed the network. */
    private static List<Point> mostVariablePixels(List<BWImage> images, int count) {
        // One entry for each pixel of a 25x25 image.
        final double[] variance = new double[625];
        for (int p = 0; p < 625; p++) {
            int set = 0;
            for (BWImage image : images) set += image.getPixel(p % 25, p / 25) ? 1 : 0;
            double f = set / (double) images.size();
            // f(1 - f) is 0 for a pixel set in no sample or in every sample, and reaches at most
            // 0.25, when half the samples set it.
            variance[p] = f * (1 - f);
        }
        List<Integer> order = new ArrayList<>();
        for (int p = 0; p < 625; p++) order.add(p);
        // Sorted by variance, largest first; the sort is stable, so ties keep the lower index
        // first.
        order.sort((a, b) -> Double.compare(variance[b], variance[a]));
        List<Point> points = new ArrayList<>();
        // Index p maps to (p % 25, p / 25): p = 60 gives the point (10, 2).
        for (int p : order.subList(0, count)) points.add(new Point(p % 25, p / 25));
        return points;
    }

    private static void write(String name, Object object) throws Exception {
        // The path is relative to the working directory, and an existing file is replaced.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File("src/main/res/raw", name)))) {
            out.writeObject(object);
        }
    }
}
