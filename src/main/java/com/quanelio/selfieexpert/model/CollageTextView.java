/*
 * An EditableText that starts with wrap-content margin layout params. Its drag code moves the view
 * by changing those margins, so the margins are there from the start.
 */
package com.quanelio.selfieexpert.model;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The text that the collage's text button adds; it comes with its own margin layout params, which
 * the collage sizes and places.
 */
public class CollageTextView extends EditableText {

    public CollageTextView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
