// Stand-in for the chipview library's Chip, which no registry here serves: the text a chip shows.
package com.plumillonforge.android.chipview;

public interface Chip {
    String getText();
}
