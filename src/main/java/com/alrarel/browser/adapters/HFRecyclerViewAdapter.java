package com.alrarel.browser.adapters;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import org.chromium.base.ContextUtils;

/**
 * Adapter that puts an optional header and footer around a data list. It also has a loading mode
 * that shows screen-filling placeholder rows instead of the data. Subclasses supply the holders
 * and the binding for each of the four view types.
 */
public abstract class HFRecyclerViewAdapter<T, H extends RecyclerView.ViewHolder, I extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder, L extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public static final int TYPE_HEADER = 0;
  public static final int TYPE_ITEM = 1;
  public static final int TYPE_FOOTER = 2;
  public static final int TYPE_LOADING = 3;

  boolean loading = true;
  boolean failureState = false;

  boolean withHeader;
  boolean withFooter;

  private List<T> data;

  private Class<H> headerClass;
  private Class<I> itemClass;
  private Class<F> footerClass;
  private Class<L> loadingClass;

  public HFRecyclerViewAdapter(List<T> data, boolean header, boolean footer) {
    this.data = data;
    this.withHeader = header;
    this.withFooter = footer;
  }

  @Override
  public int getItemViewType(int position) {
    int result;

    // Header is checked first, so with a header position 0 stays a header even while loading.
    // Every other position is a placeholder until loading ends.
    if (withHeader && isPositionHeader(position)) {
      result = TYPE_HEADER;
    } else if (loading) {
      result = TYPE_LOADING;
    } else if (withFooter && isPositionFooter(position)) {
      result = TYPE_FOOTER;
    } else {
      result = TYPE_ITEM;
    }

    return result;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Dispatch uses the holder classes recorded in onCreateViewHolder, and each stays null until
    // its type has been created once. If two types share a holder class, the earlier branch wins.
    if (headerClass != null && headerClass.isInstance(holder)) {
      // |holder| is the header view type
      onBindHeaderView((H) holder);
    } else if (itemClass != null && itemClass.isInstance(holder)) {
      // |holder| is an item view type
      onBindItemView((I) holder, getItem(position), position);
    } else if (footerClass != null && footerClass.isInstance(holder)) {
      // |holder| is the footer view type
      onBindFooterView((F) holder);
    } else if (loadingClass != null && loadingClass.isInstance(holder)) {
      onBindLoadingItemView((L) holder);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

    if (viewType == TYPE_HEADER) {
      holder = getHeaderView(layoutInflater, parent);
      headerClass = (Class<H>) holder.getClass();
    } else if (viewType == TYPE_ITEM) {
      holder = getItemView(layoutInflater, parent);
      itemClass = (Class<I>) holder.getClass();
    } else if (viewType == TYPE_FOOTER) {
      holder = getFooterView(layoutInflater, parent);
      footerClass = (Class<F>) holder.getClass();
    } else if (viewType == TYPE_LOADING) {
      holder = getLoadingItemView(layoutInflater, parent);
      loadingClass = (Class<L>) holder.getClass();
    } else {
      throw new RuntimeException("Unknown view type: " + viewType);
    }

    return holder;
  }

  @Override
  public int getItemCount() {
    int result;

    // While loading, the count ignores data, header and footer. For example, a 1920 px tall
    // display with 120 px items gives 16 rows.
    if (loading) {
      Resources resources = ContextUtils.getApplicationContext().getResources();
      int heightInPixels = resources.getDisplayMetrics().heightPixels;
      int itemHeightInPixels = resources.getDimensionPixelSize(getItemDpHeight(resources));

      // Enough loading placeholders to fill the screen height.
      result = heightInPixels / itemHeightInPixels;
    } else {
      int count = data.size();

      if (withHeader) {
        count++;
      }

      if (withFooter) {
        count++;
      }

      result = count;
    }

    return result;
  }

  protected abstract H getHeaderView(LayoutInflater layoutInflater, ViewGroup parent);

  protected abstract I getItemView(LayoutInflater layoutInflater, ViewGroup parent);

  protected abstract F getFooterView(LayoutInflater layoutInflater, ViewGroup parent);

  protected abstract L getLoadingItemView(LayoutInflater layoutInflater, ViewGroup parent);

  protected abstract int getItemDpHeight(Resources resources);

  protected abstract void onBindHeaderView(H holder);

  protected abstract void onBindItemView(I holder, T item, int position);

  protected abstract void onBindFooterView(F footerHolder);

  protected abstract void onBindLoadingItemView(L holder);

  public void setData(List<T> data) {
    // Stores a read-only view of the given list, while the constructor stores its list as given.
    this.data = Collections.unmodifiableList(data);
    notifyDataSetChanged();
  }

  public List<T> getData() {
    return data;
  }

  private boolean isPositionHeader(int position) {
    return (position == 0);
  }

  private boolean isPositionFooter(int position) {
    // Footer is always the last position of the current count.
    return (position == (getItemCount() - 1));
  }

  protected T getItem(int position) {
    T result;

    // If this list has a header view, reduce the position value by 1 to ignore first position.
    if (withHeader) {
      position--;
    }

    result = data.get(position);
    return result;
  }

  public int dataSize() {
    return data.size();
  }

  public void showLoadingState() {
    // Refreshes only on an actual change, while the failure and visible states always refresh.
    if (!loading) {
      loading = true;
      failureState = false;
      notifyDataSetChanged();
    }
    // loading is already showing, no change
  }

  public void showFailureState() {
    loading = false;
    failureState = true;
    notifyDataSetChanged();
  }

  public void showVisibleState() {
    loading = false;
    failureState = false;
    notifyDataSetChanged();
  }

  public void setWithHeader(boolean withHeader) {
    // Notifies only when the flag changes, and the header always sits at position 0. While
    // loading the count leaves the header out, so row 0 only changes between header and
    // placeholder.
    if (this.withHeader && !withHeader) {
      this.withHeader = false;
      if (loading) notifyItemChanged(0); else notifyItemRemoved(0);
    } else if (!this.withHeader && withHeader) {
      this.withHeader = true;
      if (loading) notifyItemChanged(0); else notifyItemInserted(0);
    }
}

public void setWithFooter(boolean withFooter) {
    // The flag changes before the count is read, so the position comes from the new count. For
    // example, adding a footer to 10 items with no header notifies position 10, and removing it
    // notifies position 10 too, the old last row. While loading the count leaves the footer out,
    // so no row comes or goes.
    if (this.withFooter && !withFooter) {
      this.withFooter = false;
      if (!loading) notifyItemRemoved(getItemCount());
    } else if (!this.withFooter && withFooter) {
      this.withFooter = true;
      if (!loading) notifyItemInserted(getItemCount()-1);
    }
}
}
