/*
 * Each constant sets the pivot from the view's current size. ScaleTransformer calls them on every
 * transform, so the pivot follows size changes.
 */
package com.cyrovia.cyrovia.util;

import android.view.View;

/**
 * The point of an item that a ScaleTransformer scales around.
 */
public class Pivot {

    public enum X {
        CENTER {
            @Override
            void setOn(View view) {
                view.setPivotX(view.getWidth() * 0.5f);
            }
        };

        abstract void setOn(View view);
    }

    public enum Y {
        BOTTOM {
            @Override
            void setOn(View view) {
                // With the pivot on the bottom edge, a scaled item shrinks towards its base.
                view.setPivotY(view.getHeight());
            }
        };

        abstract void setOn(View view);
    }
}
