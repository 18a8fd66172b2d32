/*
 * Pop-up keypad with nine digit buttons plus erase and close, each tagged with its KeypadButtonId
 * and sharing one click listener that reports to the PopupInputHandler. In pencil mode the digit
 * buttons act as check boxes, and each click sends the full checked set as candidates while the
 * dialog stays open. Otherwise a digit or erase click is applied and the dialog is cancelled.
 * setCheckedDigits primes the check states and shows the dialog.
 */
package com.onegravity.sudoku.game.input;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.soltevik.engine.game.GameState;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public final class DigitPopupDialog extends Dialog {

    /**
     * Receives the dialog's results through onDigitSelected, applyCandidates and eraseDigit.
     */
    private PopupInputHandler handler;
    /**
     * Read on each click to choose between pencil and plain entry.
     */
    private GameState game;

    public DigitPopupDialog(Context context, PopupInputHandler handler, GameState game) {
        super(context);
        this.handler = handler;
        this.game = game;
        setContentView(R.layout.popup_digits);
        // Field initializers run before this body, so clickListener is already set when
        // setupButtons attaches it.
        setupButtons();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            int code = ((KeypadInputController.KeypadButtonId) v.getTag()).getCode();
            int id = v.getId();
            // Digit buttons are told apart by the code of their tag, while erase and close are
            // matched by view id.
            if (code > 0 && code <= 9) {
                if (game.isPencilChecked()) {
                    KeypadDigitButton checkbox = (KeypadDigitButton) v;
                    checkbox.setChecked(!checkbox.isChecked());
                    // Records the toggled digit as the selected digit without applying it; the
                    // candidates are applied below.
                    handler.onDigitSelected(checkbox, false);

                    // build bitlist from checked digits
                    BitSet bitset = new BitSet();
                    for (KeypadDigitButton b : buttons.values()) {
                        if (b.isChecked()) {
                            int indexButton = ((KeypadInputController.KeypadButtonId) b.getTag()).getCode();
                            bitset.set(indexButton);
                        }
                    }
                    handler.applyCandidates(bitset);
                } else {
                    // process action
                    handler.onDigitSelected((Button) v, true);
                    cancel();
                }
            } else if (id == R.id.popup_erase) {
                handler.eraseDigit();
                cancel();
            } else if (id == R.id.popup_close) {
                cancel();
            }
        }
    };

    private void setupButtons() {
        buttons = new HashMap<KeypadInputController.KeypadButtonId, KeypadDigitButton>();
        buttons.put(KeypadInputController.KeypadButtonId.digit1, (KeypadDigitButton) findViewById(R.id.button_1));
        buttons.put(KeypadInputController.KeypadButtonId.digit2, (KeypadDigitButton) findViewById(R.id.button_2));
        buttons.put(KeypadInputController.KeypadButtonId.digit3, (KeypadDigitButton) findViewById(R.id.button_3));
        buttons.put(KeypadInputController.KeypadButtonId.digit4, (KeypadDigitButton) findViewById(R.id.button_4));
        buttons.put(KeypadInputController.KeypadButtonId.digit5, (KeypadDigitButton) findViewById(R.id.button_5));
        buttons.put(KeypadInputController.KeypadButtonId.digit6, (KeypadDigitButton) findViewById(R.id.button_6));
        buttons.put(KeypadInputController.KeypadButtonId.digit7, (KeypadDigitButton) findViewById(R.id.button_7));
        buttons.put(KeypadInputController.KeypadButtonId.digit8, (KeypadDigitButton) findViewById(R.id.button_8));
        buttons.put(KeypadInputController.KeypadButtonId.digit9, (KeypadDigitButton) findViewById(R.id.button_9));
        // Each button's tag is its KeypadButtonId, which the listener casts back to read the code.
        for (KeypadInputController.KeypadButtonId digit : buttons.keySet()) {
            Button b = buttons.get(digit);
            b.setTag(digit);
            b.setOnClickListener(clickListener);
        }

        eraseButton = (Button) findViewById(R.id.popup_erase);
        eraseButton.setTag(KeypadInputController.KeypadButtonId.erase);
        eraseButton.setOnClickListener(clickListener);

        closeButton = (Button) findViewById(R.id.popup_close);
        closeButton.setTag(KeypadInputController.KeypadButtonId.close);
        closeButton.setOnClickListener(clickListener);
    }

    private Map<KeypadInputController.KeypadButtonId, KeypadDigitButton> buttons;

    private Button eraseButton;

    private Button closeButton;

    /**
     * Sets the checked state for buttons 1..9 and shows the dialog
     */
    final void setCheckedDigits(BitSet candidats, boolean pencilChecked) {
        for (KeypadDigitButton b : buttons.values()) {
            int buttonIndex = ((KeypadInputController.KeypadButtonId) b.getTag()).getCode();
            // With pencil mode off every button is unchecked; otherwise a button is checked when
            // the candidate bit for its code is set.
            b.setChecked((pencilChecked && candidats.get(buttonIndex)));
        }
        show();
    }

}
