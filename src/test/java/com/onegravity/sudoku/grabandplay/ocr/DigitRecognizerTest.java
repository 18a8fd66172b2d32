/*
 * Loads the network and the template map shipped as raw resources and checks that both recognizers
 * name each digit 1 to 9. The digits are rendered in DejaVu Sans at size 45 and angle 2, values
 * that are not among the sizes and angles OcrDataGenerator renders. The network's accuracy must
 * exceed 70 and the templates' accuracy must exceed 55.
 */
package com.onegravity.sudoku.grabandplay.ocr;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.grabandplay.ocr.result.Digit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.neuroph.core.NeuralNetwork;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitRecognizerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void bothRecognizersReadTheShippedDataAndTellEveryDigit() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        NeuralNetwork network = NeuralNetwork.load(res.openRawResource(R.raw.multilayerperceptron_200_25_25_9_100000_tanh_3));
        // The templates are a serialized map from digit character to sample images, the form
        // OcrDataGenerator writes.
        HashMap<Character, ArrayList<BWImage>> templates = (HashMap<Character, ArrayList<BWImage>>)
                new ObjectInputStream(res.openRawResource(R.raw.digit_templates_3)).readObject();
        Typeface typeface = Typeface.createFromFile("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        for (int d = 1; d <= 9; d++) {
            // first() takes the head of the returned set of candidates, which the assertions treat
            // as the best match.
            Digit byNetwork = DigitRecognizer.matchDigit(network, OcrDataGenerator.digitImage(typeface, d, 45, 2)).first();
            assertEquals(d, byNetwork.getDigit());
            assertTrue(byNetwork.getAccuracyOfMatch() > 70);
            Digit byTemplates = DigitRecognizer.matchDigit(templates, OcrDataGenerator.digitImage(typeface, d, 45, 2)).first();
            assertEquals(d, byTemplates.getDigit());
            assertTrue(byTemplates.getAccuracyOfMatch() > 55);
        }
    }
}
