package ru.pelraro.android.mytarget.core.models.sections;

/**
 * Counts the items added to a response, so a loader can tell whether a section added any.
 */
public final class ChangeCounter {
    private int count;

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }
}
