/*
 * Shows each game dialog in a bare AppCompat host activity and presses its buttons. Every EventBus
 * event is caught by a catch-all subscriber that is registered before each test and removed after.
 * Confirmation dialogs must post their event only on the positive button. The congratulations
 * dialog posts a GameOverEvent whose choice is SAME_GAME on positive and CLOSE on negative.
 */
package com.soltevik.core.gamedialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.app.core.grid.SudokuGame.Difficulty;
import com.app.core.grid.SudokuGame.Type;
import com.database.folders.FolderStore;
import com.onegravity.sudoku.grabandplay.free2.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDialogsTest {

	/**
	 * The theme is set before super.onCreate so that the activity and the dialogs it hosts use the
	 * app's light theme.
	 */
	public static class Host extends AppCompatActivity {
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			setTheme(R.style.Theme_Light);
			super.onCreate(savedInstanceState);
		}
	}

	private final List<Object> events = new ArrayList<Object>();
	private Host host;

	/**
	 * Subscribing to Object receives each event posted on the default bus, collected in posting
	 * order for the asserts.
	 */
	@Subscribe
	public void onEvent(final Object event) {
		events.add(event);
	}

	@Before
	public void setUp() {
		EventBus.getDefault().register(this);
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@After
	public void tearDown() {
		// Unregistering keeps this instance from collecting events posted in later tests.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * show() commits a fragment transaction. Idling the looper runs it, so the dialog has been
	 * created when getDialog() is read.
	 */
	private AlertDialog show(final DialogFragment dialog) {
		dialog.show(host.getSupportFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) dialog.getDialog();
	}

	private void click(final AlertDialog dialog, final int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmationsPostTheirEventOnYesOnly() {
		// The negative button is checked first with events still empty. The three positive clicks
		// then add exactly one event each, in order.
		click(show(new SolveDialog()), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(events.isEmpty());
		click(show(new SolveDialog()), DialogInterface.BUTTON_POSITIVE);
		click(show(new RestartDialog()), DialogInterface.BUTTON_POSITIVE);
		click(show(new CancelDialog()), DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, events.size());
		assertTrue(events.get(0) instanceof SolveDialog.SolveConfirmedEvent);
		assertTrue(events.get(1) instanceof RestartDialog.RestartConfirmedEvent);
		assertTrue(events.get(2) instanceof CancelDialog.CancelConfirmedEvent);
	}

	@Test
	public void congratulationsOfferPlayAgainAndClose() throws Exception {
		assertTrue(new FolderStore().getDbHelper().initialize(progress -> { }, 1));
		click(show(CongratsDialog.newInstance(Type.NORMAL, Difficulty.EASY, 61000, true, 30000)), DialogInterface.BUTTON_POSITIVE);
		click(show(CongratsDialog.newInstance(Type.NORMAL, Difficulty.EASY, 61000, false, 0)), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(GameOverChoice.SAME_GAME, ((GameOverEvent) events.get(0)).getChoice());
		assertEquals(GameOverChoice.CLOSE, ((GameOverEvent) events.get(1)).getChoice());
	}
}
