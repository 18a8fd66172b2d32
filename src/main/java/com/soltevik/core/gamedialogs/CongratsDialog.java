/*
 * Builds the dialog shown after a puzzle is solved: an HTML page in a zoomable WebView and three
 * buttons, each posting a GameOverEvent with a different GameOverChoice. newInstance stores type,
 * level, time played and solver details as fragment arguments, and createDialog reads them back.
 * When the game-statistics setting is on, a template asset is filled with the time and the
 * SolveStats for that level and type. Otherwise a shorter template gets only a congratulations
 * message. A dark-theme suffix selects which variant of the template is read.
 */
package com.soltevik.core.gamedialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.setting.Setting;
import com.onegravity.sudoku.setting.SettingsStore;
import com.soltevik.bitset.TextUtil;
import com.a.a.dialogs.BaseDialog;
import com.database.folders.FolderStore;
import com.database.folders.SolveStats;
import com.database.folders.StatsRegistry;
import com.app.core.grid.SudokuGame;
import com.onegravity.sudoku.util.AppInfo;
import com.onegravity.sudoku.util.AppUtils;
import com.onegravity.sudoku.util.TimeFormatter;

public final class CongratsDialog extends BaseDialog {
  /**
   * Type and level are stored by enum name so createDialog can rebuild them with valueOf.
   */
  public static CongratsDialog newInstance(SudokuGame.Type type, SudokuGame.Difficulty level, long timePlayed, boolean solverWasUsed, long solverAddedTime) {
    CongratsDialog dialog = new CongratsDialog();
    Bundle arguments = new Bundle();
    arguments.putString("type", type.name());
    arguments.putString("level", level.name());
    arguments.putLong("timePlayed", timePlayed);
    arguments.putBoolean("solverWasUsed", solverWasUsed);
    arguments.putLong("solverAddedTime", solverAddedTime);
    dialog.setArguments(arguments);
    // The dialog cannot be cancelled, so only one of the three buttons closes it, and each button
    // posts a choice.
    dialog.setCancelable(false);
    return dialog;
  }

  @Override
  protected final Dialog createDialog(Context context, Bundle savedInstanceState) {
    WebView webView = new WebView(context);
    View webViewWithMargins = this.wrapWithMargins(webView, true);
    webView.getSettings().setSupportZoom(true);
    // The buttons only post a GameOverEvent; subscribers decide what happens next.
    AlertDialog.Builder builder = (new AlertDialog.Builder(context))
            .setTitle(R.string.dialog_congrats_title)
            .setView(webViewWithMargins)
            .setPositiveButton(R.string.button_playagain, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                GameOverEvent.post(GameOverChoice.SAME_GAME);
              }
            })
            .setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                GameOverEvent.post(GameOverChoice.CLOSE);
              }
            })
            .setNeutralButton(R.string.button_nextgame, new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                GameOverEvent.post(GameOverChoice.NEXT_GAME);
              }
            });
    // The suffix is appended to the asset base name, so the dark theme reads
    // Congratulations_dark.html and the light theme reads Congratulations.html.
    String filename;
    if (AppUtils.isDarkTheme()) {
      filename = "_dark";
    }
    else {
      filename = "";
    }

    String html;
    if (SettingsStore.getBoolean(Setting.GAME_STATISTICS)) {

      // This store is only handed to StatsRegistry, which uses it only if its cache is not yet
      // loaded.
      FolderStore store = new FolderStore();

      Bundle arguments = getArguments();

      String input = AppUtils.readAsset(AppInfo.getCongratsAssetsPath() + "Congratulations" + filename + ".html");
      long timePlayed = arguments.getLong("timePlayed");
      long addedTime = arguments.getLong("solverAddedTime");
      boolean solverWasUsed = arguments.getBoolean("solverWasUsed");
      // When the solver was used, the formatted time gets the solver text, including the formatted
      // added time; otherwise nothing is appended.
      String timePlayedString = TimeFormatter.formatDuration(timePlayed)+(solverWasUsed?(getString(R.string.dialog_congrats_solverused, new Object[] {TimeFormatter.formatDuration(addedTime) })):(""));
      SudokuGame.Type type = SudokuGame.Type.valueOf(arguments.getString("type"));
      String typeName = type.getName();
      SudokuGame.Difficulty difficulty = SudokuGame.Difficulty.valueOf(arguments.getString("level"));
      String difficultyName = difficulty.getName();
      // An entry must exist for this level and type, because the calls below read from the result
      // without a null check.
      SolveStats stats = StatsRegistry.find(store, difficulty, type);
      // After the template, the arguments alternate between a label string and its value, starting
      // with the player's time and then the statistics.
      String solveStatsString = TextUtil.format(input
              , getString(R.string.dialog_congrats_yourtime)
              , timePlayedString
              , getString(R.string.dialog_congrats_statistics)
              , typeName
              , difficultyName
              , getString(R.string.dialog_congrats_completed)
              , stats.getCount()
              , getString(R.string.dialog_congrats_trend)
              , stats.getFormattedTrend()
              , getString(R.string.dialog_congrats_fastest)
              , stats.getFormattedFastest()
              , getString(R.string.dialog_congrats_average)
              , stats.getFormattedAverage()
              , getString(R.string.dialog_congrats_slowest)
              , stats.getFormattedSlowest());
      html = solveStatsString;
    }
    else {
      // Without statistics the template receives a single argument, the congratulations message.
      String input = AppUtils.readAsset(AppInfo.getCongratsAssetsPath() + "Congratulations_nostats" + filename + ".html");
      String message = getString(R.string.dialog_congrats);
      String formatString = TextUtil.format(input, message);
      html = formatString;
    }

    // The website URL serves as the base URL, so relative references in the HTML resolve against
    // it.
    webView.loadDataWithBaseURL(AppInfo.getWebsiteUrl(), html, "text/html", "utf-8", null);
    AlertDialog dialog = builder.create();
    return dialog;
  }
}
