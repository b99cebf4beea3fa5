/*
 * Receives the backend's response body from PushRegistrar, or null when the request failed.
 */
package bible.with.commentaries.wgbksgyvta;

interface RegistrationCallback {
    void onResult(String data);
}
