// Stand-in for the init listener of the Avazu "nativesdk" app-wall ad SDK, which can't be had here.
// Its real name can't be known from the project's code: it keeps the name the code uses.
package nativesdk.ad.common;

public interface b_2 {
    void onInitSuccess();

    void onInitFailed(String message);
}
