package com.cj.baseframeworks.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.lansato.R;

/**
 * QR 스캔 안내 화면: shown before the first scan. Confirming turns the guide off and answers
 * RESULT_OK so the caller starts the scan; back answers RESULT_CANCELED.
 */
public class QRGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_guide);
        // The result is set up front, so back, or any finish other than confirm, answers
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        findViewById(R.id.btn_qr_guide_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is stored before finishing, so the guide does not come up again.
                MallSharedPreference.setDisableQRGuide(QRGuideActivity.this);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
