package com.google.zxing.qrcode.utils;

/**
 * The source of the intent that started ZXing.
 */
enum IntentSource {

    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    /**
     * NONE is the value for a start that matches none of the sources above.
     */
    NONE
}
