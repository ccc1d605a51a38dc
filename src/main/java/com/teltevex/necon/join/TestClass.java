/*
 * Returns a fixed verification result with RESULT_AUTH_OK as soon as its window is attached, then
 * finishes without showing content.
 */
package com.teltevex.necon.join;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;

/**
 * 본인인증 결과를 고정값으로 돌려주는 테스트용 액티비티
 */

public class TestClass extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    public void onAttachedToWindow() {


        super.onAttachedToWindow();
        Intent intent = new Intent();
        intent.putExtra("usercode", "aaaaaaa");
        intent.putExtra("username", "홍길동");
        intent.putExtra("birth", "19940113");
        intent.putExtra("telNo", "01000000000");
        // Uses the same result code Join_Activity checks, so the fixed extras are handled like a
        // web-view verification for whichever request code started this activity.
        setResult(AuthWebviewActivity.RESULT_AUTH_OK, intent);


        finish();
    }
}
