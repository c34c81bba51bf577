/*
 * Declares an interface of `k` overloads, each taking one config object, model, builder or string
 * and returning the interface type so calls can chain. The single no-argument `k()` returns void.
 */
package com.ss.android.download.api;

import androidx.annotation.NonNull;

import com.ss.android.download.api.config.ca;
import com.ss.android.download.api.config.fi;
import com.ss.android.download.api.config.i_2;
import com.ss.android.download.api.config.ow;
import com.ss.android.download.api.config.q;
import com.ss.android.download.api.config.ya;
import com.ss.android.download.api.config.ze;
import com.ss.android.download.api.config.zk;
import com.ss.android.socialbase.appdownloader.gw.gw;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;

public interface k_2 {
    k_2 k(@NonNull ca config);

    k_2 k(@NonNull fi config);

    k_2 k(@NonNull i_2 config);

    k_2 k(@NonNull ow config);

    k_2 k(@NonNull q config);

    k_2 k(ya config);

    k_2 k(ze config);

    k_2 k(@NonNull zk config);

    /**
     * Fully qualified because the model type has the same simple name as this interface.
     */
    k_2 k(@NonNull com.ss.android.download.api.model.k_2 model);

    k_2 k(gw config);

    k_2 k(com.ss.android.socialbase.appdownloader.gw.zk config);

    k_2 k(DownloaderBuilder builder);

    k_2 k(String value);

    void k();
}
