package com.cyrovia.cyrovia.livebuspackage;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide event bus keyed by tag. An observer receives only the values posted after it
 * started observing, never an older one. removeEventByTag drops the tag's event, so its current
 * observers get no further values and the next getSingleLiveEvent starts a fresh one.
 */
public class LiveBus {

    public static final Companion Companion = new Companion();

    private static final LiveBus instance = new LiveBus();

    private final Map<String, SingleLiveEvent<Object>> events = new HashMap<>();

    public static final class Companion {

        private Companion() {
        }

        public LiveBus getInstance() {
            return instance;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> LiveData<T> getSingleLiveEvent(String tag, Class<T> type) {
        return (LiveData<T>) getEvent(tag);
    }

    /**
     * May be called from any thread; observers get the value on the main thread.
     */
    public <T> void postSingleLiveEventValue(String tag, T value) {
        getEvent(tag).postValue(value);
    }

    public synchronized void removeEventByTag(String tag) {
        events.remove(tag);
    }

    private synchronized SingleLiveEvent<Object> getEvent(String tag) {
        SingleLiveEvent<Object> event = events.get(tag);
        if (event == null) {
            event = new SingleLiveEvent<>();
            events.put(tag, event);
        }
        return event;
    }

    private static class SingleLiveEvent<T> extends MutableLiveData<T> {

        private int version = 0;

        @Override
        public void setValue(T value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            final int startVersion = version;
            super.observe(owner, value -> {
                if (version > startVersion) {
                    observer.onChanged(value);
                }
            });
        }
    }
}
