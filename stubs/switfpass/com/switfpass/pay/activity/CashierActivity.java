/*
 * STAND-IN of the third-party payment SDK's cashier: it takes no money, so it finishes at once
 * with resultCode "fail" (unpaid).
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class CashierActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("resultCode", "fail");
        setResult(RESULT_OK, result);
        finish();
    }
}
