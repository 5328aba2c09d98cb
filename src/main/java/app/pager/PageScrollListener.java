/*
 * Scroll listener that, after each scroll event, saves the first item's index and pixel offset
 * under a fixed key in a StateRegistry. Each save replaces the previous entry, so the latest
 * position can be read back later.
 */
package app.pager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.LayoutHelper;

public class PageScrollListener extends RecyclerView.OnScrollListener {
    @NonNull private final StateRegistry registry;
    @NonNull private final String key;
    @NonNull private final LayoutHelper layoutHelper;

    public PageScrollListener(@NonNull String key, @NonNull StateRegistry registry,
                              @NonNull LayoutHelper gridHelper) {
        this.registry = registry;
        this.key = key;
        this.layoutHelper = gridHelper;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);

        final int firstItemIndex = this.layoutHelper.getFirstItemPosition();
        final RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(firstItemIndex);

        // The offset is measured from the padded edge along the layout's orientation. A top of 40
        // with paddingTop 16 gives 24, and an item partly scrolled above the padding gives a
        // negative value. If no view holder exists for that position, 0 is stored.
        final int firstItemOffset;
        if (viewHolder != null) {
            if (layoutHelper.getOrientation() == RecyclerView.VERTICAL) {
                firstItemOffset = viewHolder.itemView.getTop() - layoutHelper.getView().getPaddingTop();
            } else {
                firstItemOffset = viewHolder.itemView.getLeft() - layoutHelper.getView().getPaddingLeft();
            }
        } else {
            firstItemOffset = 0;
        }
        this.registry.putEntry(this.key, new ScrollPosition(firstItemIndex, firstItemOffset));
    }
}
