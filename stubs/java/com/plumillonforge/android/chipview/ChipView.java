// Stand-in for the chipview library's ChipView, which no registry here serves. It shows one chip
// per item of the list it gets, each inflated from the chip layout with the chip's text in its
// android.R.id.text1 view, and reports a click on a chip to the OnChipClickListener.
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ChipView extends LinearLayout {

    private int mChipLayoutRes;
    private OnChipClickListener mListener;

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setChipLayoutRes(int layoutRes) {
        mChipLayoutRes = layoutRes;
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        mListener = listener;
    }

    public void setChipList(List<Chip> chips) {
        removeAllViews();
        for (final Chip chip : chips) {
            View chipView = LayoutInflater.from(getContext()).inflate(mChipLayoutRes, this, false);
            ((TextView) chipView.findViewById(android.R.id.text1)).setText(chip.getText());
            chipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onChipClick(chip);
                    }
                }
            });
            addView(chipView);
        }
    }
}
