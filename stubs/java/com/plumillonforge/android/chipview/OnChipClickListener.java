// Stand-in for the chipview library's click callback, which no registry here serves.
package com.plumillonforge.android.chipview;

public interface OnChipClickListener {
    void onChipClick(Chip chip);
}
