package com.lorrirex.android.tts.sdklibrary;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        /**  Product name
             <p>Category: string
         */
        public static final int app_name=0x7f0e001b;
    };
};
