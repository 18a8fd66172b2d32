package com.onegravity.sudoku;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's contexts as the host sees them: the intents the app starts services with, for
 * {@link AppHost} to deliver. Robolectric lists the intents services are bound with among the
 * started ones too; Android starts only these. Registered in robolectric.properties;
 * {@link HostReset} empties the list before each test, as each test has an app of its own.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowHostContext extends ShadowContextImpl {

    static final List<Intent> started = Collections.synchronizedList(new ArrayList<Intent>());

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        started.add(service);
        return super.startService(service);
    }
}
