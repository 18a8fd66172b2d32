package com.a.a.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the release notes from two XML resources. changelog_master supplies the list of releases,
 * and changelog can replace an entry with the same version code.
 */
public final class ChangeLog {

    protected static final class Release {
        public final int versionCode;
        public final String versionName;
        public final List<String> changes;

        Release(int versionCode, String versionName, List<String> changes) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.changes = changes;
        }
    }

    /**
     * Last version code: this is the version code stored when the changelog was last confirmed.
     */
    private int lastVersionCode;
    private int versionCode;
    private String versionName;

    // css for the changelog
    protected final String css;
    protected final Context context;

    public ChangeLog(final Context context) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context), "h1 { margin-left: 0px; font-size: 1.2em;}li { margin-left: 0px;}ul { padding-left: 2em;}");
    }

    private ChangeLog(final Context context, final SharedPreferences preferences, final String css) {
        this.context = context;
        this.css = css;
        // -1 if the changelog was never confirmed. saveVersionCode writes the same key.
        lastVersionCode = preferences.getInt("K-10_ChangeLog_last_version_code", -1);
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // versionName stays null in this case, and every release with a version code of -1 or
            // more counts as current.
            versionCode = -1;
            AppLog.logException("SudokuApp", "Could not get version information from manifest!", e);
        }
    }

    /**
     * True after an update until its changelog is confirmed. A new install has nothing to show: it
     * only records its version.
     */
    public final boolean isFirstRun() {
        if (lastVersionCode == -1) {
            saveVersionCode();
            lastVersionCode = versionCode;
        }
        return lastVersionCode < versionCode;
    }

    /**
     * Returns a dialog box containing the changelog.
     *
     * @return A dialog box as <code>Dialog</code>.
     */
    public final Dialog create() {
        // Lists only releases whose version code is at least the installed one.
        return buildDialog(false);
    }

    /**
     * Create an alert dialog with an "OK" button and, unless the full changelog is shown, a "More ..." button
     *
     * @param full
     *            If <code>true</code> the full changelog is displayed. Otherwise only the changes for the current
     *            version are printed.
     * @return A dialog box as <code>Dialog</code>.
     */
    protected final Dialog buildDialog(final boolean full) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View customView = inflater.inflate(R.layout.releasenotes, null);

        final TextView tv = (TextView) customView.findViewById(R.id.release_text);
        Spanned spanCont = buildContent(full);
        tv.setText(spanCont);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.option_menu_release_notes)
                .setView(customView)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // OK records the installed version code as confirmed.
                        saveVersionCode();
                    }
                });

        // add a button to open the full changelog
        if (!full) {
            builder.setNegativeButton(R.string.button_more, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Opens a second dialog with the full changelog.
                    buildDialog(true).show();
                }
            });
        }

        return builder.create();
    }

    /**
     * Save the version code for the current release in the preferences.
     */
    protected final void saveVersionCode() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("K-10_ChangeLog_last_version_code", versionCode);
        // commit writes synchronously on the thread handling the click.
        editor.commit();
    }

    /**
     * Builds the changelog text from the changelog xml resources
     *
     * @param full
     *            Whether to show the full changelog
     * @return The formatted changelog as <code>Spanned</code>.
     */
    private Spanned buildContent(boolean full) {
        SpannableStringBuilder strb = new SpannableStringBuilder();

        Resources res = context.getResources();

        // fetch the changes from the master xml
        XmlResourceParser parserM = res.getXml(R.xml.changelog_master);
        SparseArray<Release> changes;
        try {
            changes = parseReleases(parserM, full);
        } finally {
            // Closed even if parsing throws.
            parserM.close();
        }

        // fetch the changes from the central xml
        XmlResourceParser parserS = res.getXml(R.xml.changelog);
        SparseArray<Release> changes_slave;
        try {
            changes_slave = parseReleases(parserS, full);
        } finally {
            parserS.close();
        }

        // build the to the resource and to the current version matching individual release message
        String release_message_pattern = res.getString(R.string.changelog_version_format);

        // Sort the version numbers
        List<Integer> change_id_list = new ArrayList<>(changes.size());
        int size = changes.size();
        for (int i = 0; i < size; i++) {
            change_id_list.add(changes.keyAt(i));
        }
        // Newest release (highest version code) first.
        Collections.sort(change_id_list, Collections.reverseOrder());

        // show at most 10 releases
        int num_displayed_releases = Math.min(10, change_id_list.size());
        for (int i = 0; i < num_displayed_releases; i++) {
            boolean first = i == 0;
            Integer change_id = change_id_list.get(i);

            if (!first) {
                strb.append("\n");
            }

            // try the get the individual release message from the central xml (slave)
            Release c = changes_slave.get(change_id, changes.get(change_id));

            // use the installed version name for the newest release
            String version_name = first ? versionName : c.versionName;

            // this is the version header
            String release_message = String.format(release_message_pattern, version_name);
            appendSpan(strb, release_message, new RelativeSizeSpan(1.4f), new StyleSpan(Typeface.BOLD));
            strb.append("\n");

            strb.append("\n");

            for (String change : c.changes) {
                // BulletSpan's argument is the gap width between bullet and text, here 28 px.
                appendSpan(strb, change, new RelativeSizeSpan(1.25f), new BulletSpan(28));
                strb.append("\n");
            }
        }

        return strb;
    }


    private static void appendSpan(SpannableStringBuilder sb, String str, Object... parts) {
        // The spans start at the old end, so they cover exactly str.
        int len = sb.length();
        sb.append(str);
        for (Object part : parts) {
            // from docs: Pay attention to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. If this argument is used, 
            // and text is zero-length, span will only be picked up when text will be inserted in span's bounds
            sb.setSpan(part, len, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Parse changelog release tags using the provided parser. */
    private SparseArray<Release> parseReleases(XmlPullParser parser, boolean full) {
        SparseArray<Release> changes = new SparseArray<>();
        String tag_name;
        try {
            // name of the release tag
            String root_announcement = "release";

            boolean outdated = false;

            // loop breaks when the end of the document is reached or when an outdated release tag is read
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // check if the current tag is a release annoucement
                        tag_name = parser.getName();
                        // Outside full mode, parseRelease returns true for a release older than
                        // the installed one, which ends all parsing. The XML therefore has to list
                        // releases newest first.
                        outdated = tag_name.equals(root_announcement) && parseRelease(parser, full, changes);
                        break;
                }

                // finish if changelog is outdated
                if (outdated) {
                    break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse error, the releases parsed so far are still returned.
            AppLog.logException("SudokuApp", e.getMessage(), e);
        } catch (IOException e) {
            AppLog.logException("SudokuApp", e.getMessage(), e);
        }

        return changes;
    }

    /**
     * Parse a particular release tag. Assumes current event matches a release tag.
     *
     * @return <code>true</code> if the release is outdated and wasn't parsed.
     */
    private boolean parseRelease(XmlPullParser parser, boolean full, SparseArray<Release> changes) throws IOException, XmlPullParserException {
        int eventType;
        String versionName;

        String change_tag = "change";
        String versionname_attribute = "version";
        String versionnum_attribute = "versioncode";

        boolean releaseEnd = false;
        String tag_name;

        // get the version name and version code
        versionName = parser.getAttributeValue(null, versionname_attribute);
        int versionCode;
        try {
            String verStr = parser.getAttributeValue(null, versionnum_attribute);
            // A missing attribute also makes parseInt throw, giving -1.
            versionCode = Integer.parseInt(verStr);
        } catch (NumberFormatException e) {
            // if we have no versionnum set -1
            versionCode = -1;
        }

        // stop if version code is outdated
        if (!full) {
            // An outdated release stops the parse before any of its change tags are read.
            if (versionCode < this.versionCode) {
                // leave and break out
                return true;
            }
        }

        eventType = parser.getEventType();
        // we also collect the changes
        List<String> changeList_temp = new ArrayList<String>();

        // inner loop
        // exits at the first end tag that isn't a change end tag
        while (true) {
            switch (eventType) {
                default:
                    break;
                case XmlPullParser.START_TAG:
                    tag_name = parser.getName();

                    // only step in when we have a change tag
                    if (tag_name.equals(change_tag)) {
                        // step into
                        eventType = parser.next();
                        // Expects text directly inside <change>.
                        changeList_temp.add(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag_name = parser.getName();

                    // get out as soon as we find an end tag other than a change end tag
                    if (!tag_name.equals(change_tag)) {
                        // Any other end tag, normally </release>, ends this release.
                        releaseEnd = true;
                    }
                    break;
            }

            if (releaseEnd) {
                break;
            }

            eventType = parser.next();

        }

        // A repeated version code replaces the earlier entry.
        changes.put(versionCode, new Release(versionCode, versionName, changeList_temp));

        return false;
    }
}
