package com.cj.baseframeworks.activity;

import com.cj.baseframeworks.view.ViewFinderView;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lansato.R;

/**
 * QR 코드 스캔 화면: the zxing capture screen with the app's own viewfinder ({@link ViewFinderView}).
 */
public class BarcodeScanActivity extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        // The layout must hold a DecoratedBarcodeView with the id zxing_barcode_scanner;
        // CaptureActivity runs the scan through the view returned here.
        setContentView(R.layout.activity_barcode_scan);
        return (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }
}
