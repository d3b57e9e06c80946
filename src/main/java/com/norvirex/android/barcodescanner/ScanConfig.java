package com.norvirex.android.barcodescanner;

/** How BarcodeScannerFragment scans. */
public class ScanConfig {
    /**
     * Stored in the fragment's arguments as a Serializable and compared by identity.
     */
    public enum ScanMode {
        /** Scans without a tap and stops at the first code, until the scanner resumes again. */
        SINGLE_AUTO
    }
}
