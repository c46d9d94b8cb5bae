/*
 * Empty @EBean class with no state or behaviour of its own.
 */
package com.talvefen.Microwell.util;

import org.androidannotations.annotations.EBean;

@EBean
public class JsonParseUtils {

    public JsonParseUtils() {
    }

}
