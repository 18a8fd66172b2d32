/*
 * Connects the keypad views of the play screen to game input. Each button found in the layout is
 * tagged with a KeypadButtonId and wired to one shared click, long-click and touch handler, and
 * presses become KeypadAction constants passed to every registered KeypadListener. Hardware keys
 * reported through onDigitNotified are mapped onto the same buttons and actions, so listeners get
 * one stream of events for taps and keys. The constructor must run first: it binds the buttons,
 * registers with the GameController and keeps its GameState, whose hint-mode, haptic and sound
 * flags later calls read. Views missing from the layout are replaced by shared placeholder
 * buttons, so the maps and button fields hold a view for every bound id.
 */
package com.onegravity.sudoku.game.input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.app.core.grid.CellColor;
import com.soltevik.engine.game.AbstractGameListener;
import com.soltevik.engine.game.ColorPair;
import com.soltevik.engine.game.GameController;
import com.soltevik.engine.game.GameState;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.game.SudokuPlayActivity;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import static com.onegravity.sudoku.game.input.KeypadInputController.KeypadButtonId.*;

/**
 * Extends AbstractGameListener to receive hint-mode and key notifications from the game, and
 * implements both View listeners so this one instance handles every keypad button.
 */
public final class KeypadInputController extends AbstractGameListener implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * The codes group buttons into ranges that onClick tests. Erase is 0, and digits and pencil
	 * digits both use 1..9, so a pencil id's code equals its digit. Control and tool buttons start
	 * at 100, colors use 201..207 and color pencils use 211..219. The color toggle (220) and
	 * erase-all (222) sit just above that range, so the range checks leave them out.
	 */
	public enum KeypadButtonId {
		erase(0),
		digit1(1),
		digit2(2),
		digit3(3),
		digit4(4),
		digit5(5),
		digit6(6),
		digit7(7),
		digit8(8),
		digit9(9),
		pencil1(1),
		pencil2(2),
		pencil3(3),
		pencil4(4),
		pencil5(5),
		pencil6(6),
		pencil7(7),
		pencil8(8),
		pencil9(9),
		menu(100),
		check(101),
		hint(102),
		undo(103),
		redo(104),
		save(106),
		cancel(107),
		pencil(108),
		pause(109),
		close(110),
		color1(201),
		color2(202),
		color3(203),
		color4(204),
		color5(205),
		color6(206),
		color7(207),
		colorpencil1(211),
		colorpencil2(212),
		colorpencil3(213),
		colorpencil4(214),
		colorpencil5(215),
		colorpencil6(216),
		colorpencil7(217),
		colorpencil8(218),
		colorpencil9(219),
		colortoggle(220),
		coloreraseall(222);
		;

		private int code;

		KeypadButtonId(final int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		// digit 1..9 to its digit button id, anything else to erase
		private static KeypadButtonId digitFor(final int digit) {
			switch (digit) {
				case 1:
					return digit1;
				case 2:
					return digit2;
				case 3:
					return digit3;
				case 4:
					return digit4;
				case 5:
					return digit5;
				case 6:
					return digit6;
				case 7:
					return digit7;
				case 8:
					return digit8;
				case 9:
					return digit9;
				default:
					return erase;
			}
		}

		// digit 1..9 to its pencil button id, anything else to erase
		private static KeypadButtonId pencilFor(final int digit) {
			switch (digit) {
				case 1:
					return pencil1;
				case 2:
					return pencil2;
				case 3:
					return pencil3;
				case 4:
					return pencil4;
				case 5:
					return pencil5;
				case 6:
					return pencil6;
				case 7:
					return pencil7;
				case 8:
					return pencil8;
				case 9:
					return pencil9;
				default:
					return erase;
			}
		}

		// digit 1..9 to its color pencil button id, anything else to erase
		private static KeypadButtonId colorPencilFor(final int digit) {
			switch (digit) {
				case 1:
					return colorpencil1;
				case 2:
					return colorpencil2;
				case 3:
					return colorpencil3;
				case 4:
					return colorpencil4;
				case 5:
					return colorpencil5;
				case 6:
					return colorpencil6;
				case 7:
					return colorpencil7;
				case 8:
					return colorpencil8;
				case 9:
					return colorpencil9;
				default:
					return erase;
			}
		}
	}

	/**
	 * The keypad layout itself. Its visibility follows hint mode, both at construction and in
	 * onHintModeChanged.
	 */
	private View container;

	/**
	 * Keyed by digit1..digit9. Each value is the view from the layout or, if the layout lacks it,
	 * placeholderDigitButton.
	 */
	private Map<KeypadButtonId, KeypadDigitButton> digitButtons;

	/**
	 * Keyed by pencil1..pencil9. These ids share codes 1..9 with the digit ids, which is how
	 * onClick tells the two rows apart by identity.
	 */
	private Map<KeypadButtonId, KeypadDigitButton> pencilButtons;

	private Map<KeypadButtonId, KeypadImageButton> colorButtons;

	private Map<KeypadButtonId, KeypadImageButton> colorPencilButtons;

	private KeypadImageButton hintButton;

	private KeypadImageButton checkButton;

	private KeypadImageButton redoButton;

	private KeypadImageButton undoButton;

	private KeypadImageButton saveButton;

	private KeypadImageButton cancelButton;

	private KeypadImageButton colorEraseAllButton;

	private KeypadImageButton eraseButton;

	private KeypadImageButton pencilToggleButton;

	private KeypadImageButton menuButton;

	private KeypadImageButton pauseButton;

	private KeypadImageButton colorToggleButton;

	/**
	 * Substituted for any digit or pencil view that findViewById cannot find, so the maps never
	 * hold null. Several missing ids share this one view, and its tag ends up holding the id of
	 * the last one bound.
	 */
	private KeypadDigitButton placeholderDigitButton;

	/**
	 * Same role for image buttons, and also the value getControlButton and getToolButton return
	 * for actions they do not list.
	 */
	private KeypadImageButton placeholderImageButton;

	/**
	 * Set by a long press that was not consumed, so that a click delivered afterwards is dropped.
	 * It is cleared by the next ACTION_DOWN and by onClick when it drops that click.
	 */
	private boolean suppressClick = false;

	// each new touch starts without a pending suppression from an earlier gesture
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(final View v, final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				suppressClick = false;
			// Returning false leaves the touch to the button's normal click and long-click
			// handling.
			return false;
		}
	};

	/**
	 * Every dispatch loops over this list in registration order.
	 */
	private Vector<KeypadListener> listeners;

	/**
	 * The GameState taken in the constructor. flushInputState reads its haptic and sound flags on
	 * every handled press.
	 */
	private GameState settings;

	public KeypadInputController(final Activity activity, final ViewGroup keypadLayout, final GameController gameController) {
		container = keypadLayout;
		listeners = new Vector<KeypadListener>();

		// Created before any binding, because the bind helpers fall back to these views.
		placeholderDigitButton = new KeypadDigitButton(activity);
		placeholderImageButton = new KeypadImageButton(activity);

		// normal digit buttons
		digitButtons = new HashMap<KeypadButtonId, KeypadDigitButton>();
		bindDigitButton(activity, keypadLayout, digit1, R.id.button_1, digitButtons);
		bindDigitButton(activity, keypadLayout, digit2, R.id.button_2, digitButtons);
		bindDigitButton(activity, keypadLayout, digit3, R.id.button_3, digitButtons);
		bindDigitButton(activity, keypadLayout, digit4, R.id.button_4, digitButtons);
		bindDigitButton(activity, keypadLayout, digit5, R.id.button_5, digitButtons);
		bindDigitButton(activity, keypadLayout, digit6, R.id.button_6, digitButtons);
		bindDigitButton(activity, keypadLayout, digit7, R.id.button_7, digitButtons);
		bindDigitButton(activity, keypadLayout, digit8, R.id.button_8, digitButtons);
		bindDigitButton(activity, keypadLayout, digit9, R.id.button_9, digitButtons);

		// pencil buttons
		pencilButtons = new HashMap<KeypadButtonId, KeypadDigitButton>();
		bindDigitButton(activity, keypadLayout, pencil1, R.id.pencilbutton_1, pencilButtons);
		bindDigitButton(activity, keypadLayout, pencil2, R.id.pencilbutton_2, pencilButtons);
		bindDigitButton(activity, keypadLayout, pencil3, R.id.pencilbutton_3, pencilButtons);
		bindDigitButton(activity, keypadLayout, pencil4, R.id.pencilbutton_4, pencilButtons);
		bindDigitButton(activity, keypadLayout, pencil5, R.id.pencilbutton_5, pencilButtons);
		bindDigitButton(activity, keypadLayout, pencil6, R.id.pencilbutton_6, pencilButtons);
		bindDigitButton(activity, keypadLayout, pencil7, R.id.pencilbutton_7, pencilButtons);
		bindDigitButton(activity, keypadLayout, pencil8, R.id.pencilbutton_8, pencilButtons);
		bindDigitButton(activity, keypadLayout, pencil9, R.id.pencilbutton_9, pencilButtons);

		// Color buttons
		colorButtons = new HashMap<KeypadButtonId, KeypadImageButton>();
		bindColorButton(activity, keypadLayout, color1, R.id.colorbutton_1, colorButtons);
		bindColorButton(activity, keypadLayout, color2, R.id.colorbutton_2, colorButtons);
		bindColorButton(activity, keypadLayout, color3, R.id.colorbutton_3, colorButtons);
		bindColorButton(activity, keypadLayout, color4, R.id.colorbutton_4, colorButtons);
		bindColorButton(activity, keypadLayout, color5, R.id.colorbutton_5, colorButtons);
		bindColorButton(activity, keypadLayout, color6, R.id.colorbutton_6, colorButtons);
		bindColorButton(activity, keypadLayout, color7, R.id.colorbutton_7, colorButtons);

		// color pencil buttons
		colorPencilButtons = new HashMap<KeypadButtonId, KeypadImageButton>();
		bindColorButton(activity, keypadLayout, colorpencil1, R.id.colorpencilbutton_1, colorPencilButtons);
		bindColorButton(activity, keypadLayout, colorpencil2, R.id.colorpencilbutton_2, colorPencilButtons);
		bindColorButton(activity, keypadLayout, colorpencil3, R.id.colorpencilbutton_3, colorPencilButtons);
		bindColorButton(activity, keypadLayout, colorpencil4, R.id.colorpencilbutton_4, colorPencilButtons);
		bindColorButton(activity, keypadLayout, colorpencil5, R.id.colorpencilbutton_5, colorPencilButtons);
		bindColorButton(activity, keypadLayout, colorpencil6, R.id.colorpencilbutton_6, colorPencilButtons);
		bindColorButton(activity, keypadLayout, colorpencil7, R.id.colorpencilbutton_7, colorPencilButtons);
		bindColorButton(activity, keypadLayout, colorpencil8, R.id.colorpencilbutton_8, colorPencilButtons);
		bindColorButton(activity, keypadLayout, colorpencil9, R.id.colorpencilbutton_9, colorPencilButtons);

		// control buttons
		hintButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, hint, R.id.button_hint);
		checkButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, check, R.id.button_check);
		redoButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, redo, R.id.button_redo);
		undoButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, undo, R.id.button_undo);
		saveButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, KeypadButtonId.save, R.id.button_save);
		cancelButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, cancel, R.id.button_cancel);
		colorEraseAllButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, coloreraseall, R.id.button_coloreraseall);

		// tool buttons
		eraseButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, erase, R.id.button_erase);
		pencilToggleButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, pencil, R.id.button_pencil);
		menuButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, menu, R.id.button_menu);
		pauseButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, pause, R.id.button_pause);
		colorToggleButton = (KeypadImageButton) bindImageButton(activity, keypadLayout, colortoggle, R.id.button_colortoggle);

		// Registration is what makes onHintModeChanged and onDigitNotified reach this controller.
		gameController.addListener(this);
		settings = gameController.getState();

		// INVISIBLE rather than GONE keeps the keypad's space in the layout while hint mode is on.
		container.setVisibility((settings.isHintMode() ? View.INVISIBLE : View.VISIBLE));
	}

	private void bindDigitButton(final Activity activity, final ViewGroup keypadLayout,
								 final KeypadButtonId buttonId, final int id, final Map<KeypadButtonId, KeypadDigitButton> buttons) {
		// The cast assumes the layout id names a KeypadDigitButton; a null result switches to the
		// placeholder.
		KeypadDigitButton b = (KeypadDigitButton) keypadLayout.findViewById(id);
		if (b == null)
			b = placeholderDigitButton;
		// The tag is the only link from a view back to its id; onClick and colorPencilIndex read
		// it.
		b.setTag(buttonId);
		b.setOnClickListener(this);
		b.setOnTouchListener(touchListener);
		b.setOnLongClickListener(this);
		// A long press that onLongClick does not consume falls through to a context menu built by
		// the activity.
		b.setOnCreateContextMenuListener(activity);
		buttons.put(buttonId, b);
	}

	public KeypadDigitButton getDigitButton(final int i) {
		// For i outside 1..9, digitFor yields erase, which this map never holds, so null is
		// returned. getPencilButton and getColorPencilButton behave the same way.
		KeypadButtonId buttonId = KeypadButtonId.digitFor(i);
		return digitButtons.get(buttonId);
	}

	public KeypadDigitButton getPencilButton(final int i) {
		KeypadButtonId buttonId = KeypadButtonId.pencilFor(i);
		return pencilButtons.get(buttonId);
	}

	public KeypadImageButton getColorPencilButton(final int i) {
		KeypadButtonId buttonId = KeypadButtonId.colorPencilFor(i);
		return colorPencilButtons.get(buttonId);
	}


	/**
	 * These are views of the maps' values, so each contains nine buttons, some of which may be the
	 * same placeholder instance.
	 */
	public Collection<KeypadDigitButton> getDigitButtons() {
		return digitButtons.values();
	}

	public Collection<KeypadDigitButton> getPencilButtons() {
		return pencilButtons.values();
	}

	public Collection<KeypadImageButton> getColorButtons() {
		return colorButtons.values();
	}

	public Collection<KeypadImageButton> getColorPencilButtons() {
		return colorPencilButtons.values();
	}

	/*
	 * Cell colors of the color buttons
	 */
	public static ColorPair colorPairFor(final KeypadButtonId buttonId) {
		// Colors 1, 2, 4 and 5 pair a color with itself, 3 and 6 combine two colors, and 7 pairs
		// NOCOLOR with NOCOLOR. Any id other than color1..color7 leaves null.
		ColorPair colorPair = null;
		switch (buttonId) {
			case color1:
				colorPair = new ColorPair(CellColor.COLOR1, CellColor.COLOR1);
				break;
			case color2:
				colorPair = new ColorPair(CellColor.COLOR2, CellColor.COLOR2);
				break;
			case color3:
				colorPair = new ColorPair(CellColor.COLOR1, CellColor.COLOR2);
				break;
			case color4:
				colorPair = new ColorPair(CellColor.COLOR3, CellColor.COLOR3);
				break;
			case color5:
				colorPair = new ColorPair(CellColor.COLOR4, CellColor.COLOR4);
				break;
			case color6:
				colorPair = new ColorPair(CellColor.COLOR3, CellColor.COLOR4);
				break;
			case color7:
				colorPair = new ColorPair(CellColor.NOCOLOR, CellColor.NOCOLOR);
				break;
		}

		return colorPair;
	}

	/**
	 * Maps the button's tag code from 211..219 to 1..9. For example, colorpencil4 (214) gives 214
	 * - 211 + 1 = 4. Any other id, including colortoggle at 220, gives -1. The tag must be a
	 * KeypadButtonId, which every bind helper sets.
	 */
	public static int colorPencilIndex(KeypadImageButton button) {
		int buttonIdCode = ((KeypadButtonId) button.getTag()).getCode();
		int colorpencil1Code = colorpencil1.getCode();
		int colorpencil9Code = colorpencil9.getCode();

		int colorpencilIndex = -1;
		if (buttonIdCode >= colorpencil1Code && buttonIdCode <= colorpencil9Code) {
			colorpencilIndex = buttonIdCode - colorpencil1Code + 1;
		}

		return colorpencilIndex;
	}

	/**
	 * Same wiring as bindDigitButton, but for the color and color-pencil rows, with
	 * placeholderImageButton as the fallback.
	 */
	private void bindColorButton(final Activity activity, final ViewGroup keypadLayout,
								 final KeypadButtonId buttonId, final int id, final Map<KeypadButtonId, KeypadImageButton> buttons) {
		KeypadImageButton b = (KeypadImageButton) keypadLayout.findViewById(id);
		if (b == null)
			b = placeholderImageButton;
		b.setTag(buttonId);
		b.setOnClickListener(this);
		b.setOnTouchListener(touchListener);
		b.setOnLongClickListener(this);
		b.setOnCreateContextMenuListener(activity);
		buttons.put(buttonId, b);
	}

	/**
	 * Returns the view instead of storing it in a map. The constructor casts the result to
	 * KeypadImageButton, which holds for the fallback and requires each layout id to name such a
	 * view.
	 */
	private ImageButton bindImageButton(final Activity activity, final ViewGroup keypadLayout,
										final KeypadButtonId buttonId, final int id) {
		ImageButton button = (ImageButton) keypadLayout.findViewById(id);
		if (button == null)
			button = placeholderImageButton;
		button.setTag(buttonId);
		button.setOnClickListener(this);
		button.setOnTouchListener(touchListener);
		button.setOnLongClickListener(this);
		button.setOnCreateContextMenuListener(activity);
		return button;
	}

	/**
	 * Maps a KeypadAction constant to its bound view. Unlisted actions get placeholderImageButton,
	 * and every field was filled by bindImageButton, so the result is never null.
	 */
	public KeypadImageButton getControlButton(final int action) {
		switch (action) {
			case KeypadListener.KeypadAction.CHECK:
				return checkButton;
			case KeypadListener.KeypadAction.HINT:
				return hintButton;
			case KeypadListener.KeypadAction.UNDO:
				return undoButton;
			case KeypadListener.KeypadAction.REDO:
				return redoButton;
			case KeypadListener.KeypadAction.SAVE:
				return saveButton;
			case KeypadListener.KeypadAction.CANCEL:
				return cancelButton;
			case KeypadListener.KeypadAction.MENU:
				return menuButton;
			case KeypadListener.KeypadAction.COLOR_ERASE_ALL:
				return colorEraseAllButton;
			default:
				return placeholderImageButton;
		}
	}

	/**
	 * Same scheme for the four toggle buttons.
	 */
	public KeypadImageButton getToolButton(final int action) {
		switch (action) {
			case KeypadListener.KeypadAction.ERASE:
				return eraseButton;
			case KeypadListener.KeypadAction.PENCIL_TOGGLE:
				return pencilToggleButton;
			case KeypadListener.KeypadAction.PAUSE:
				return pauseButton;
			case KeypadListener.KeypadAction.COLOR_TOGGLE:
				return colorToggleButton;
			default:
				return placeholderImageButton;
		}
	}

	/**
	 * Matched by view id rather than tag, so only the real menu view from the layout takes this
	 * path. Returning true consumes the long press. Every other button sets suppressClick and
	 * returns false.
	 */
	public boolean onLongClick(final View v) {
		if (v.getId() == R.id.button_menu) {
			org.greenrobot.eventbus.EventBus.getDefault().post(SudokuPlayActivity.RefreshEvent.getInstance());
			return true;
		}
		suppressClick = true;
		return false;
	}

	/**
	 * Routes by tag. Code ranges select the digit, color and color-pencil rows, then identity
	 * checks select the toggle and plain buttons. Each handled branch plays feedback first and
	 * then notifies listeners; an id that matches no branch is ignored.
	 */
	public void onClick(final View v) {
		// the click following an unhandled long click is ignored
		if (suppressClick) {
			suppressClick = false;
			return;
		}

		final KeypadButtonId buttonId = (KeypadButtonId) v.getTag();
		final int id = buttonId.getCode();

		// This range also catches pencil ids, because they share codes 1..9 with the digits.
		if (id >= digit1.getCode() && id <= digit9.getCode()) {
			// number button
			flushInputState();

			// Both lookups use the shared code. For pencil5 the code is 5, so pencil5's view and
			// digit5's view are fetched, and the clicked view is compared against them by
			// identity.
			KeypadDigitButton pencilButton = getPencilButton(id);
			KeypadDigitButton digitButton = getDigitButton(id);
			// Checked state is flipped before the listeners run, so they see the new state on the
			// button they receive.
			if (v == pencilButton) {
				// it was the pencil button that caused the event
				pencilButton.setChecked(!pencilButton.isChecked());
				for (KeypadListener listener : listeners)
					listener.onDigitButtonClick(KeypadListener.KeypadAction.PENCIL_DIGIT, pencilButton);
			} else {
				// it was the number button that caused the event
				digitButton.setChecked(!digitButton.isChecked());
				for (KeypadListener listener : listeners)
					listener.onDigitButtonClick(KeypadListener.KeypadAction.DIGIT, digitButton);
			}
			return;
		} else if (id >= color1.getCode() && id <= color7.getCode()) {
			// color button
			flushInputState();

			KeypadImageButton colorButton = colorButtons.get(buttonId);
			// Like the digit rows, the color button toggles its checked state before listeners are
			// told. They can map its tag to cells through colorPairFor.
			colorButton.setChecked(!colorButton.isChecked());

			for (KeypadListener listener : listeners) {
				listener.onImageButtonClick(KeypadListener.KeypadAction.COLOR, colorButton);
			}

			return;
		} else if (id >= colorpencil1.getCode() && id <= colorpencil9.getCode()) {
			// color pencil button
			flushInputState();

			KeypadImageButton colorpencilButton = colorPencilButtons.get(buttonId);
			// Listeners can turn this button back into its 1..9 index with colorPencilIndex.
			colorpencilButton.setChecked(!colorpencilButton.isChecked());

			for (KeypadListener listener : listeners) {
				listener.onImageButtonClick(KeypadListener.KeypadAction.COLOR_PENCIL, colorpencilButton);
			}

			return;
		}

		// handle toggle buttons
		int action = 0;
		// Erase, pencil, color toggle and pause are toggles. The ids are compared by identity, not
		// code, and action stays 0 for anything else.
		if (buttonId == erase) {
			action = KeypadListener.KeypadAction.ERASE;
		} else if (buttonId == pencil) {
			action = KeypadListener.KeypadAction.PENCIL_TOGGLE;
		} else if (buttonId == colortoggle) {
			action = KeypadListener.KeypadAction.COLOR_TOGGLE;
		} else if (buttonId == pause) {
			action = KeypadListener.KeypadAction.PAUSE;
		}
		if (action != 0) {
			flushInputState();

			// Only toggles flip their own checked state here; plain buttons below are dispatched
			// unchanged.
			boolean checked = ((KeypadImageButton) v).isChecked();
			((KeypadImageButton) v).setChecked(!checked);
			for (KeypadListener listener : listeners)
				listener.onImageButtonClick(action, (KeypadImageButton) v);

			return;
		}

		// handle regular buttons
		action = 0;
		// Plain buttons: a matching id yields an action, and an unmatched id (for example close,
		// which no bind call tags) does nothing.
		if (buttonId == menu) {
			action = KeypadListener.KeypadAction.MENU;
		} else if (buttonId == check) {
			action = KeypadListener.KeypadAction.CHECK;
		} else if (buttonId == hint) {
			action = KeypadListener.KeypadAction.HINT;
		} else if (buttonId == undo) {
			action = KeypadListener.KeypadAction.UNDO;
		} else if (buttonId == redo) {
			action = KeypadListener.KeypadAction.REDO;
		} else if (buttonId == save) {
			action = KeypadListener.KeypadAction.SAVE;
		} else if (buttonId == cancel) {
			action = KeypadListener.KeypadAction.CANCEL;
		} else if (buttonId == coloreraseall) {
			action = KeypadListener.KeypadAction.COLOR_ERASE_ALL;
		}
		if (action != 0) {
			flushInputState();

			for (KeypadListener listener : listeners)
				listener.onImageButtonClick(action, (KeypadImageButton) v);
		}
	}

	// haptic and sound feedback for a button press, as configured
	private void flushInputState() {
		// Runs at the start of every handled press, for taps and hardware keys alike, before any
		// button state changes.
		if (settings.isHapticButton())
			AppUtils.vibrate();

		if (settings.isSoundButton())
			AppUtils.playClick();
	}

	/**
	 * Vector allows the same listener twice, in which case it is notified twice. removeListener
	 * drops only the first occurrence.
	 */
	public void addListener(final KeypadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(final KeypadListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onHintModeChanged(final boolean enabled) {
		// Same rule as the constructor: hidden but still laid out while hint mode is on.
		container.setVisibility((enabled ? View.INVISIBLE : View.VISIBLE));
	}

	@Override
	public void onDigitNotified(final int keyCode) {

		// Hardware keys produce the same actions as taps, but the buttons are marked with
		// setSelected instead of having their checked state flipped, so toggle states stay as they
		// were. Keys not listed are ignored.
		switch (keyCode) {
			// The 0 key and DEL both act as the erase tool.
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_DEL: {
				flushInputState();
				eraseButton.setSelected(true);
				for (KeypadListener listener : listeners)
					listener.onImageButtonClick(KeypadListener.KeypadAction.ERASE, eraseButton);
				break;
			}
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9: {
				flushInputState();
				// KEYCODE_1..KEYCODE_9 follow KEYCODE_0 consecutively, so KEYCODE_7 gives 7. The
				// digit is always within 1..9, so the lookups below never return null.
				final int digit = keyCode - KeyEvent.KEYCODE_0;
				// Pencil mode follows the pencil toggle's checked state, which taps on that toggle
				// flip.
				if (pencilToggleButton.isChecked()) {
					KeypadDigitButton pencilButton = getPencilButton(digit);
					pencilButton.setSelected(true);
					for (KeypadListener listener : listeners)
						listener.onDigitButtonClick(KeypadListener.KeypadAction.PENCIL_DIGIT, pencilButton);
				} else {
					KeypadDigitButton digitButton = getDigitButton(digit);
					digitButton.setSelected(true);
					for (KeypadListener listener : listeners)
						listener.onDigitButtonClick(KeypadListener.KeypadAction.DIGIT, digitButton);
				}
				break;
			}
			// Space, U and R map to pause, undo and redo. Each marks its button selected before
			// the listeners run.
			case KeyEvent.KEYCODE_SPACE: {
				flushInputState();
				pauseButton.setSelected(true);
				for (KeypadListener listener : listeners)
					listener.onImageButtonClick(KeypadListener.KeypadAction.PAUSE, pauseButton);
				break;
			}
			case KeyEvent.KEYCODE_U: {
				flushInputState();
				undoButton.setSelected(true);
				for (KeypadListener listener : listeners)
					listener.onImageButtonClick(KeypadListener.KeypadAction.UNDO, undoButton);
				break;
			}
			case KeyEvent.KEYCODE_R: {
				flushInputState();
				redoButton.setSelected(true);
				for (KeypadListener listener : listeners)
					listener.onImageButtonClick(KeypadListener.KeypadAction.REDO, redoButton);
				break;
			}
		}

	}
}
