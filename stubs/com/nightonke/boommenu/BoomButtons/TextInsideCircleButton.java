// Stand-in for the boom menu library's text button: its builder makes a plain coloured text button
// with the image above the text. Shape setters are taken and not drawn.
package com.nightonke.boommenu.BoomButtons;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class TextInsideCircleButton {
    public static class Builder {
        private String text;
        private int textGravity;
        private int textSize;
        private Typeface typeface;
        private int textColor;
        private int color;
        private Drawable image;
        private OnBMClickListener listener;

        public Builder isRound(boolean round) {
            return this;
        }

        public Builder shadowCornerRadius(int radius) {
            return this;
        }

        public Builder buttonCornerRadius(int radius) {
            return this;
        }

        public Builder textPadding(Rect padding) {
            return this;
        }

        public Builder imagePadding(Rect padding) {
            return this;
        }

        public Builder imageRect(Rect rect) {
            return this;
        }

        public Builder normalText(String text) {
            this.text = text;
            return this;
        }

        public Builder textGravity(int gravity) {
            textGravity = gravity;
            return this;
        }

        public Builder textSize(int size) {
            textSize = size;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder normalTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder normalColor(int color) {
            this.color = color;
            return this;
        }

        public Builder normalImageDrawable(Drawable drawable) {
            image = drawable;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** The button for the shown menu: a tap closes the menu and calls the listener with index. */
        public TextView build(Context context, final int index, final Dialog menu) {
            // Unset gravity, text size and colours stay 0 here (no gravity, zero-size and
            // transparent text, transparent background), where the library supplies defaults.
            TextView button = new TextView(context);
            button.setText(text);
            button.setGravity(textGravity);
            button.setTextSize(textSize);
            button.setTypeface(typeface);
            button.setTextColor(textColor);
            button.setBackgroundColor(color);
            button.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.dismiss();
                    // No null check here, so a builder without a listener throws on tap, while the
                    // library skips a missing listener.
                    listener.onBoomButtonClick(index);
                }
            });
            return button;
        }
    }
}
