/*
 * Checks that the settings snapshot round-trips a boolean and an enum setting. Both are set,
 * SettingsStore.writeSettings serializes them into an in-memory byte stream, and both are then
 * changed. readSettings from those bytes must bring the first values back.
 */
package com.onegravity.sudoku.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.app.core.reader.ObjectDataReader;
import com.app.core.writer.ObjectDataWriter;
import com.soltevik.engine.game.CheckMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The settings snapshot (cloud sync): every user-visible setting written by its value type and
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void settingsSnapshotRestoresEachValueType() throws Exception {
        SettingsStore.setBoolean(Setting.ASSISTANCE, false, false);
        SettingsStore.setEnum(Setting.CHECK_FUNCTION_MODE, CheckMode.INCORRECT, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectDataWriter writer = new ObjectDataWriter(bytes)) {
            SettingsStore.writeSettings(writer);
        }

        // Changing both values after the write is what lets the asserts prove that readSettings
        // restored them, rather than that they were never touched.
        SettingsStore.setBoolean(Setting.ASSISTANCE, true, false);
        SettingsStore.setEnum(Setting.CHECK_FUNCTION_MODE, CheckMode.ILLOGICAL, true);
        try (ObjectDataReader reader = new ObjectDataReader(new ByteArrayInputStream(bytes.toByteArray()))) {
            SettingsStore.readSettings(reader);
        }
        assertFalse(SettingsStore.getBoolean(Setting.ASSISTANCE));
        assertEquals(CheckMode.INCORRECT, SettingsStore.getEnum(Setting.CHECK_FUNCTION_MODE));
    }
}
