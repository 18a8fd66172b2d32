/*
 * Searches the hints of a puzzle on one background thread, which holds the solver grid's lock for
 * the whole search. Producers report steps through a callback into add. add drops duplicates with
 * a set and appends new steps to a list, both under the list's lock. It then tells the listener,
 * either at once or, when sorting, only the first step once all are sorted. canGoNext,
 * canGoPrevious, next and previous find a hint by its position in that list, so they can see only
 * what has been added so far. cancel interrupts the thread.
 */
package com.soltevik.solver;

import com.soltevik.app.hints.Solver;
import com.soltevik.app.solver.PuzzleException;
import com.soltevik.app.step.BaseStep;
import com.soltevik.app.step.Checker;
import com.soltevik.app.step.Step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the hints of a puzzle in the background and steps through them.
 */
public final class HintNavigator {

	private final Solver solver;
	private final HintListener listener;
	private final boolean analysis;
	private final boolean sortByDifficulty;
	private final List<BaseStep> hints = new ArrayList<BaseStep>();
	/**
	 * Drops steps already seen, judged by equals and hashCode; the list keeps the order in which
	 * steps arrived.
	 */
	private final Set<BaseStep> found = new HashSet<BaseStep>();
	private Thread thread;

	/**
	 * @param analysis
	 *            true to analyse the puzzle: the techniques needed, or with sortByDifficulty all
	 *            hints ordered by difficulty
	 */
	public HintNavigator(final Solver solver, final HintListener listener, final boolean analysis, final boolean sortByDifficulty) {
		this.solver = solver;
		this.listener = listener;
		this.analysis = analysis;
		this.sortByDifficulty = sortByDifficulty;
	}

	public void start() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Other code that synchronizes on the same grid object waits until the search
					// ends.
					synchronized (solver.getGrid()) {
						search();
					}
				} catch (final InterruptedException e) {
					// cancelled
				}
			}
		}, "HintNavigator");
		thread.start();
	}

	public void cancel() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	private void search() throws InterruptedException {
		// Analysis without sorting skips the producers and stores the solver's single analysis
		// result.
		if (analysis && !sortByDifficulty) {
			add(solver.analyse(), true);
			return;
		}
		for (final Step producer : solver.getProducers()) {
			listener.onMessage(producer);
			try {
				producer.check(solver.getGrid(), new com.soltevik.app.solver.HintListener() {
					@Override
					public void addHint(final BaseStep step) {
						add(step, !sortByDifficulty);
					}
				});
			} catch (final PuzzleException e) {
				// the producer gives up on this grid
			}
			// A Checker that found anything ends the loop, so later producers don't run.
			if (producer instanceof Checker && size() > 0) {
				break;
			}
		}
		if (size() == 0) {
			// When no producer found anything, the fallback step is stored and announced, so the
			// listener always gets a hint.
			add(solver.getFallback(), true);
		} else if (sortByDifficulty) {
			synchronized (hints) {
				// When sorting, the producers' steps were stored without notice; after sorting by
				// score, only the first is announced.
				Collections.sort(hints, Solver.BY_SCORE);
			}
			listener.onClue(hints.get(0));
		}
	}

	private void add(final BaseStep step, final boolean notify) {
		synchronized (hints) {
			// A duplicate returns before the notice, so the listener hears of each step only once.
			if (!found.add(step)) {
				return;
			}
			hints.add(step);
		}
		// The listener is called outside the lock, so its callback doesn't run while holding the
		// list.
		if (notify) {
			listener.onClue(step);
		}
	}

	private int size() {
		synchronized (hints) {
			return hints.size();
		}
	}

	public boolean canGoNext(final BaseStep hint) {
		synchronized (hints) {
			final int index = hints.indexOf(hint);
			return index >= 0 && index < hints.size() - 1;
		}
	}

	public boolean canGoPrevious(final BaseStep hint) {
		synchronized (hints) {
			return hints.indexOf(hint) > 0;
		}
	}

	/**
	 * @return the hint after the given one, null if none
	 */
	public BaseStep next(final BaseStep hint) {
		synchronized (hints) {
			// canGoNext takes the same lock again, which Java monitors allow. With three hints,
			// the third one gives null.
			return canGoNext(hint) ? hints.get(hints.indexOf(hint) + 1) : null;
		}
	}

	/**
	 * @return the hint before the given one, null if none
	 */
	public BaseStep previous(final BaseStep hint) {
		synchronized (hints) {
			return canGoPrevious(hint) ? hints.get(hints.indexOf(hint) - 1) : null;
		}
	}
}
