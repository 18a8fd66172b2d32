/*
 * Shows solve statistics as HTML in a WebView inside an alert dialog, and lets the user reset them
 * after a confirmation. createDialog creates a FolderStore and a WebView, keeps both in fields and
 * fills the view through loadStatistics before building the dialog. onStart then replaces the
 * click handling of the reset button so that a tap opens a confirmation instead of closing the
 * dialog. loadStatistics reads a header and a row HTML template (with dark variants when the dark
 * theme is on), formats an overall row and one entry per difficulty and type, and passes the list
 * to the header template.
 */
package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.app.core.grid.SudokuGame;
import com.database.folders.FolderStore;
import com.database.folders.SolveStats;
import com.database.folders.StatsRegistry;
import com.soltevik.bitset.TextUtil;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.grabandplay.free2.R;

import java.util.Map;
import java.util.Vector;

public final class StatisticsDialog extends BaseDialog {

    public static StatisticsDialog newInstance() {
        StatisticsDialog dialog = new StatisticsDialog();
        // Keeps this fragment object, with its folderStore and webView fields, when the activity
        // is recreated.
        dialog.setRetainInstance(true);
        return dialog;
    }

    private FolderStore folderStore;

    private WebView webView;

    @Override
    protected final Dialog createDialog(Context ctx, Bundle savedInstanceState) {
        // The same store is used both for reading statistics and for resetting them, so both
        // operations work on the same data.
        folderStore = new FolderStore();
        webView = new WebView(getActivity());
        // fill the WebView with the statistics before the dialog is built
        loadStatistics(webView);
        // Only zoom support is enabled here; the HTML content itself is set inside loadStatistics.
        webView.getSettings().setSupportZoom(true);
        View view = wrapWithMargins(webView, true);
        // @formatter:off
        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.statistics_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_reset_statistics_title, new DialogInterface.OnClickListener() {
                    // A listener must be given so the button is created; the dialog's automatic
                    // dismiss on this button is bypassed because onStart replaces the button's
                    // View click listener.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the click handling of this button is set in onStart()
                    }
                })
                .create();
        // @formatter:on
    }

    @Override
    public final void onStart() {
        // DialogFragment shows the dialog in super.onStart, and AlertDialog.getButton returns its
        // buttons only once the dialog has been shown, so this call has to come first.
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        // The dialog or webView can be missing, for example when no dialog was created, and then
        // the reset button keeps its default behaviour.
        if (dialog != null && webView != null) {
            // @formatter:off
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ask for confirmation before the statistics are reset
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_reset_statistics_title)
                            .setMessage(R.string.dialog_reset_statistics_message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FragmentActivity activity = getActivity();
                                    // Resets only while isRemoving() is false and the fragment still has an
                                    // activity; the same webView is reloaded, so the dialog shows
                                    // the cleared figures without being rebuilt.
                                    if (!isRemoving() && activity != null) {
                                        StatsRegistry.reset(folderStore);
                                        loadStatistics(webView);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                }
            });
            // @formatter:on
        }
    }

    private void loadStatistics(WebView webView) {
        String headerFile, entryFile, content, footerFile;
        // The statistics map is keyed by difficulty first and by game type second.
        Map<SudokuGame.Difficulty, Map<SudokuGame.Type, SolveStats>> statistics = StatsRegistry
                .getAll(folderStore);
        SolveStats summary = StatsRegistry.summarize(folderStore);

        String never = getString(R.string.statistics_never_played);
        String theme = "";
        if (AppUtils.isDarkTheme()) {
            theme = "_dark";
        }

        headerFile = AppUtils.readAsset(AppInfo.getStatisticsAssetsPath() +
                "StatisticsOverall" + theme + ".html");
        entryFile = AppUtils.readAsset(AppInfo.getStatisticsAssetsPath() +
                "StatisticsOneLevel" + theme + ".html");

        // With no solves at all, the overall row shows a count of 0 and the "never played" text in
        // all five time columns.
        if (summary.getCount() == 0) {
            footerFile = TextUtil.format(entryFile, getString(R.string.statistics_overall), 0, never,
                    never, never, never, never);
        } else {
            // Argument order follows the row template: label, count, trend, fastest, average,
            // slowest and total time.
            footerFile = TextUtil.format(entryFile, getString(R.string.statistics_overall),
                    summary.getCount(), summary.getFormattedTrend(), summary.getFormattedFastest(),
                    summary.getFormattedAverage(), summary.getFormattedSlowest(),
                    summary.getFormattedTotalTime());
        }

        Vector<String> entries = new Vector<String>();
        // The overall row is always the first entry, and the rows for each difficulty and type
        // follow in enum order.
        entries.add(footerFile);
        for (SudokuGame.Difficulty level : SudokuGame.Difficulty.values()) {
            for (SudokuGame.Type type : SudokuGame.Type.values()) {
                // This requires that getAll returns a map for every difficulty; a pair without any
                // solves gets an empty string (see below), so the position of each entry stays
                // fixed: with 3 difficulties and 2 types the list always has 1 + 3 × 2 = 7
                // entries.
                SolveStats stats = statistics.get(level).get(type);
                if (stats != null && stats.getCount() > 0) {
                    String theme2 = "";
                    if (AppUtils.isDarkTheme()) {
                        theme2 = "_dark";
                    }
                    String entryFile2 = AppUtils.readAsset(AppInfo.getStatisticsAssetsPath() +
                            "StatisticsOneLevel" + theme2 + ".html");

                    // Each row label is the difficulty name, a hyphen and the type name, for
                    // example "Easy - Classic".
                    String row = TextUtil.format(entryFile2, stats.getLevel().getName() + " - " +
                                    stats.getType().getName(),
                            stats.getCount(), stats.getFormattedTrend(), stats.getFormattedFastest(),
                            stats.getFormattedAverage(), stats.getFormattedSlowest(),
                            stats.getFormattedTotalTime());
                    entries.add(row);
                } else {
                    entries.add("");
                }
            }
        }

        // The header template receives the whole entry list, including the empty strings for
        // unplayed pairs.
        content = TextUtil.fillPlaceholder(headerFile, entries);
        // The website URL serves as the base, so relative references in the HTML resolve against
        // it; the content is passed as UTF-8 HTML with no history URL.
        webView.loadDataWithBaseURL(AppInfo.getWebsiteUrl(), content, "text/html", "utf-8", null);
    }

}
