package ru.pelraro.android.mytarget.ads;

/**
 * The ad data a slot keeps cached between loads.
 */
public final class AdData {
}
