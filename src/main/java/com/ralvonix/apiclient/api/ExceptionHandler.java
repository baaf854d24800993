package com.ralvonix.apiclient.api;

import com.ralvonix.apiclient.api.exceptions.JanaApiError;

/**
 * Handles one JanaApiError class. JanaApiClient keeps at most one handler per class and calls it
 * only for that exact class.
 */
public interface ExceptionHandler<E extends JanaApiError> {

    /**
     * The method that handles your {@code JanaApiError}.
     *
     * @param error
     *            the error that caused the {@link ExceptionHandler} to be
     *            called
     *
     */
    void onException(E error);
}
