/*
 * Loads app info cache-first. When the stored copy loads, it is passed to the listener, and a
 * remote fetch follows if that copy is null or older than an hour; a fetch also follows if the
 * stored copy could not be read. A successful fetch is stored before the listener hears of it, so
 * one execute call can notify the listener twice, first with stored data and then with fresh data.
 */
package com.zenvitec.bi.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zenvitec.bi.entity.AppInfo;

public class GetAppInfo {

    @VisibleForTesting
    static final Long cacheDurationMillis = 60 * 60 * 1000L; // 1 hour

    private final AppInfoRepository appInfoRepository;

    public GetAppInfo(@NonNull AppInfoRepository appInfoRepository) {
        this.appInfoRepository = appInfoRepository;
    }

    public void execute(@NonNull String appId, @Nullable String eventGuid, @NonNull OnAppInfoUpdatedListener listener) {
        appInfoRepository.getStoredAppInfo(new AppInfoRepository.OnAppInfoLoadedListener() {
            @Override
            public void onAppInfoLoaded(AppInfo appInfo) {
                listener.onAppInfoUpdated(appInfo);

                if (isCacheValid(appInfo) == false) {
                    fetchRemoteAppInfo(appId, eventGuid, listener);
                }
            }

            @Override
            public void onFailure() {
                fetchRemoteAppInfo(appId, eventGuid, listener);
            }
        });
    }

    private boolean isCacheValid(AppInfo appInfo) {
        // A null stored value counts as expired, so it triggers a fetch after the listener has
        // already received null.
        return appInfo != null && appInfo.getCreationTime() + cacheDurationMillis > System.currentTimeMillis();
    }

    private void fetchRemoteAppInfo(@NonNull String appId, @Nullable String eventGuid, @NonNull OnAppInfoUpdatedListener listener) {
        appInfoRepository.fetchAppInfo(appId, eventGuid, new AppInfoRepository.OnAppInfoLoadedListener() {
            @Override
            public void onAppInfoLoaded(AppInfo appInfo) {
                appInfoRepository.storeAppInfo(appInfo);
                listener.onAppInfoUpdated(appInfo);
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }
    public interface OnAppInfoUpdatedListener {
        void onAppInfoUpdated(AppInfo appInfo);
        void onFailure();
    }

}
