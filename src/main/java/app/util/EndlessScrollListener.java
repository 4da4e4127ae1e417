package app.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener that requests the next page of data when the list
 * scrolls near its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	/** Number of items from the end at which more data is loaded. */
	public int visibleThreshold = 2;
	
	/** The current page. */
	public int currentPage = 0;
	
	/** The previous total. */
	public int previousTotal = 0;
	
	/** The loading. */
	public boolean loading = true;
	
	/** The starting page. */
	public int startingPage = 0;
	
	/** The layout manager. */
	public RecyclerView.LayoutManager layoutManager;

	/**
	 * Instantiates a new endless scroll listener.
	 * 
	 * @param linearLayoutManager
	 *            the linear layout manager
	 */
	public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
		this.layoutManager = linearLayoutManager;
	}

	/**
	 * Gets the last visible item.
	 * 
	 * @param lastVisibleItemPositions
	 *            the last visible item positions
	 * @return the last visible item
	 */
	public int getLastVisibleItem(int[] lastVisibleItemPositions) {
		// Returns the largest position across all spans. An empty array yields 0.
		int maxSize = 0;
		for (int i = 0; i < lastVisibleItemPositions.length; i++) {
			if (i == 0) {
				maxSize = lastVisibleItemPositions[i];
			} else if (lastVisibleItemPositions[i] > maxSize) {
				maxSize = lastVisibleItemPositions[i];
			}
		}
		return maxSize;
	}

	// Defines the process for actually loading more data based on page
	public abstract void onLoadMore(int page, int totalItemsCount,
			RecyclerView view);

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.recyclerview.widget.RecyclerView.OnScrollListener#onScrolled(
	 * androidx.recyclerview.widget.RecyclerView, int, int)
	 */
	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		int lastVisibleItemPosition = 0;

		int totalItemCount = layoutManager.getItemCount();
		if (layoutManager instanceof StaggeredGridLayoutManager) {
			// With a null array, the layout manager allocates one sized to its span count.
			int[] out = null;
			lastVisibleItemPosition = getLastVisibleItem(((StaggeredGridLayoutManager) layoutManager)
					.findLastVisibleItemPositions(out));
		} else if (layoutManager instanceof GridLayoutManager) {
			lastVisibleItemPosition = ((GridLayoutManager) layoutManager)
					.findLastVisibleItemPosition();
		} else if (layoutManager instanceof LinearLayoutManager) {
			lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
					.findLastVisibleItemPosition();
		}

		// A shrunk list, for example after a clear, restarts paging from startingPage. An empty
		// list is marked as loading, so the next arrival of items ends that state.
		if (totalItemCount < previousTotal) {
			this.currentPage = this.startingPage;
			this.previousTotal = totalItemCount;
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}
		// If it’s still loading, we check to see if the data set count has
		// changed, if so we conclude it has finished loading and update the
		// current page number
		// and total item count.
		if (loading && (totalItemCount > previousTotal)) {
			// A load counts as finished only when the item count grows. A request that adds
			// nothing leaves loading true, and no further page is requested.
			loading = false;
			previousTotal = totalItemCount;
		}

		// If it isn’t currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		// If we do need to reload some more data, we execute onLoadMore to
		// fetch the data.
		// threshold should reflect how many total columns there are too
		if (!loading
				&& (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
			// With a threshold of 2 and 20 items, last position 18 gives 20, which is not over 20,
			// so nothing loads. Position 19 gives 21 and requests the next page.
			currentPage++;
			onLoadMore(currentPage, totalItemCount, view);
			loading = true;
		}
	}

	// Call this method whenever performing new searches
	/**
	 * Reset state.
	 */
	public void resetState() {
		// Call this before a new search, so the next growth in item count is treated as the first
		// page.
		this.currentPage = this.startingPage;
		this.previousTotal = 0;
		this.loading = true;
	}
}
