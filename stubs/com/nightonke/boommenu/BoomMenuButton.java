// Stand-in for the boom menu library's menu button: a tap shows the added buttons in a dialog; a tap
// on one closes it and calls that button's listener with its index. Place setters only keep their value.
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A Button here, where the library's BoomMenuButton is a FrameLayout with drawn pieces.
 */
public class BoomMenuButton extends Button {
    private final List<TextInsideCircleButton.Builder> builders = new ArrayList<>();
    private PiecePlaceEnum piecePlaceEnum = PiecePlaceEnum.DOT_1;
    private ButtonPlaceEnum buttonPlaceEnum;
    private ButtonEnum buttonEnum;
    private boolean draggable;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    private void boom() {
        // A plain dialog with no check that the piece count matches the number of builders, unlike
        // the library's animated menu, which makes that check.
        Dialog menu = new Dialog(getContext());
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builders.size(); i++) {
            buttons.addView(builders.get(i).build(getContext(), i, menu));
        }
        menu.setContentView(buttons);
        menu.show();
    }

    public void setNormalColor(int color) {
        setBackgroundColor(color);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setButtonEnum(ButtonEnum buttonEnum) {
        this.buttonEnum = buttonEnum;
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
        this.piecePlaceEnum = piecePlaceEnum;
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
        this.buttonPlaceEnum = buttonPlaceEnum;
    }

    public void addBuilder(TextInsideCircleButton.Builder builder) {
        builders.add(builder);
    }
}
