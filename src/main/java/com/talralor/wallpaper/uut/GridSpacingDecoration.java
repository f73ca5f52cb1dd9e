/*
 * Item decoration that pads every side of each grid item by the same density-scaled gap.
 */
package com.talralor.wallpaper.uut;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingDecoration(final Context context, final float dp) {
        // Converts dp to whole pixels; e.g. 4 dp at density 2.0 gives 8 px per side, so two
        // neighbours end up 16 px apart because each adds its own.
        this.spacing = Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
    }
}
