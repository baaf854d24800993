package com.alrarel.browser.helpers;

import com.ralvonix.ewallet.sdk.utility.Optional;

import java.lang.ref.WeakReference;

import org.chromium.chrome.browser.suggestions.DestructionObserver;
import org.greenrobot.eventbus.EventBus;

/**
 * Base for the EventBus subscribers of cards and view holders. It registers itself when built and
 * holds its target weakly, so an event that arrives after the target is gone is dropped rather than
 * touching a dead view. It unregisters once the target has been collected or, when added as a
 * destruction observer, when the page is destroyed.
 */
public abstract class EventBusHandler<T> implements DestructionObserver {
    private final WeakReference<T> viewHolderWeakReference;

    public EventBusHandler(T viewHolder) {
        this.viewHolderWeakReference = new WeakReference<>(viewHolder);
        EventBus.getDefault().register(this);
    }

    protected Optional<T> getViewHolder() {
        T viewHolder = viewHolderWeakReference.get();
        if (viewHolder == null) {
            EventBus.getDefault().unregister(this);
            return Optional.empty();
        }
        return Optional.of(viewHolder);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }
}
