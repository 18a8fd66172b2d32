/*
 * Steps of the cloud-sync setup flow; the setup fragment posts SETTINGS_NEXT on the EventBus.
 */
package com.onegravity.sudoku.cloudsync.setup;

enum SetupAction {

    SETTINGS_NEXT,

    INSTRUCTIONS_BACK, INSTRUCTIONS_CONNECT,

    CLOSE
}
