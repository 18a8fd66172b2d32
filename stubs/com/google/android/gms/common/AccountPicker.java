/*
 * Stand-in for the Play services account picker (a host, not rebuilt here): the intent opens
 * the stand-in picker, which picks the account of the cloud.user property.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import com.cloud.host.GoogleAccountPickerActivity;
import com.onegravity.sudoku.SudokuApplication;

import java.util.ArrayList;

public final class AccountPicker {
    private AccountPicker() {}

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return new Intent(SudokuApplication.getAppContext(), GoogleAccountPickerActivity.class);
    }
}
