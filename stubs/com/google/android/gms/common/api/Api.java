// Stand-in for Play services' Api (com.google.android.gms.common.api): names a service a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public interface ApiOptions {

        interface HasOptions extends ApiOptions {
        }
    }
}
