// Stand-in for Google Mobile Ads' AdRequest: a request the no-fill network accepts and answers empty.
package com.google.android.gms.ads;

public class AdRequest {

    final int httpTimeoutMillis;

    AdRequest(int httpTimeoutMillis) {
        this.httpTimeoutMillis = httpTimeoutMillis;
    }

    public static class Builder {

        private int httpTimeoutMillis;

        public Builder setHttpTimeoutMillis(int httpTimeoutMillis) {
            this.httpTimeoutMillis = httpTimeoutMillis;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(httpTimeoutMillis);
        }
    }
}
