/*
 * Loads two typefaces from font files in the app's assets once, at construction, and keeps them in
 * public fields for callers to apply.
 */
package com.adnan.naeem.gcbygrammatically;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's two typefaces, loaded from its assets.
 */
public class Fonts_Class {
    public Typeface avenir_book;
    public Typeface avenir_black;

    public Fonts_Class(Context context) {
        avenir_book = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir-Book.ttf");
        avenir_black = Typeface.createFromAsset(context.getAssets(), "fonts/Avenir-Black.ttf");
    }
}
