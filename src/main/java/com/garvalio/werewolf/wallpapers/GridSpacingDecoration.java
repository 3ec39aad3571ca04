/*
 * Converts a dp spacing to pixels once and gives every grid cell that many pixels on all four
 * sides.
 */
package com.garvalio.werewolf.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves the given dp of space around each grid cell. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public GridSpacingDecoration(Context context, float spacingDp) {
		// At xxhdpi the density is 3, so 4 dp becomes 12 px.
		spacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Neighbouring cells each add their own offset, so the gap between two cells is twice the
		// spacing.
		outRect.set(spacing, spacing, spacing, spacing);
	}
}
