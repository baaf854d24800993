/*
 * Broadcasts login, registration, OAuth and logout events to observers held in one lazily created
 * shared instance. Callers register through the static add and remove methods, and each static
 * trigger method loops over the observer list in registration order, calling the matching callback
 * with the same arguments. The list accepts duplicates, so an observer added twice is called twice
 * per event, and a single removal drops only one of those entries.
 */
package com.ralvonix.ewallet.sdk;

import java.util.ArrayList;
import java.util.List;

public class LoginStatusNotifier {

    /**
     * Stays null until the first getInstance call creates it; every static method goes through
     * getInstance, so no caller sees it null.
     */
    static LoginStatusNotifier instance = null;

    public interface Observer {
        void onLoginStart(LoginMethod loginMethod);
        void onLoginCancelled(LoginMethod loginMethod);
        void onLoginFailed(LoginMethod loginMethod);
        void onLoginComplete(LoginMethod loginMethod, boolean registrationNeeded);
        void onRegistrationComplete(LoginMethod loginMethod);
        void onOAuthExists(LoginMethod loginMethod);
        void onOAuthStart(LoginMethod loginMethod);
        void onOAuthSuccess(LoginMethod loginMethod);
        void onOAuthError(LoginMethod loginMethod, String error);
        void onOAuthCancel(LoginMethod loginMethod);
        void onLogout();
    }

    /**
     * Insertion order here is the order in which observers are notified.
     */
    List<Observer> observers;

    private LoginStatusNotifier() {
        observers = new ArrayList<>();
    }

    public static LoginStatusNotifier getInstance() {
        if (instance == null) {
            instance = new LoginStatusNotifier();
        }

        return instance;
    }

    public static void addLoginStatusObserver(Observer o) {
        getInstance().observers.add(o);
    }

    public static void removeLoginStatusObserver(Observer o) {
        // Removes only the first entry equal to o; an observer that was never added leaves the
        // list unchanged.
        getInstance().observers.remove(o);
    }

    public static void loginStart(LoginMethod loginMethod) {
        // Callbacks must not add or remove observers while this runs, because changing an
        // ArrayList during a for-each loop makes the next step throw
        // ConcurrentModificationException.
        for (Observer o : getInstance().observers) {
            o.onLoginStart(loginMethod);
        }
    }

    public static void loginCancelled(LoginMethod loginMethod) {
        for (Observer o : getInstance().observers) {
            o.onLoginCancelled(loginMethod);
        }
    }

    public static void loginFailed(LoginMethod loginMethod) {
        for (Observer o : getInstance().observers) {
            o.onLoginFailed(loginMethod);
        }
    }

    public static void loginComplete(LoginMethod loginMethod, boolean registrationNeeded) {
        for (Observer o : getInstance().observers) {
            o.onLoginComplete(loginMethod, registrationNeeded);
        }
    }

    public static void registrationComplete(LoginMethod loginMethod) {
        for (Observer o : getInstance().observers) {
            o.onRegistrationComplete(loginMethod);
        }
    }

    public static void oAuthExists(LoginMethod loginMethod) {
        for (Observer o : getInstance().observers) {
            o.onOAuthExists(loginMethod);
        }
    }

    public static void oAuthStart(LoginMethod loginMethod) {
        for (Observer o : getInstance().observers) {
            o.onOAuthStart(loginMethod);
        }
    }

    public static void oAuthSuccess(LoginMethod loginMethod) {
        for (Observer o : getInstance().observers) {
            o.onOAuthSuccess(loginMethod);
        }
    }

    /**
     * The error text is forwarded exactly as given, including null.
     */
    public static void oAuthError(LoginMethod loginMethod, String error) {
        for (Observer o : getInstance().observers) {
            o.onOAuthError(loginMethod, error);
        }
    }

    public static void oAuthCancel(LoginMethod loginMethod) {
        for (Observer o : getInstance().observers) {
            o.onOAuthCancel(loginMethod);
        }
    }

    /**
     * This is the only event that carries no LoginMethod.
     */
    public static void logout() {
        for (Observer o : getInstance().observers) {
            o.onLogout();
        }
    }
}
