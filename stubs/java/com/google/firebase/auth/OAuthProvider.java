// Stand-in for the Firebase Auth SDK's OAuth provider (not served here): names the provider, e.g. "apple.com".
package com.google.firebase.auth;

public class OAuthProvider {

    private final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    @Override
    public String toString() {
        return "OAuthProvider{" + providerId + "}";
    }

    public static class Builder {

        private final String providerId;

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
