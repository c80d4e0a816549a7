/*
 * Keeps the latest app info for one app id in memory and exposes it as an AppInfoHolder. init runs
 * GetAppInfo and overwrites the held value on each update, which can happen twice per call.
 * getAppInfo returns null until the first update arrives.
 */
package com.zenvitec.bi.presentation;

import com.zenvitec.bi.data.repository.app.AppInfoHolder;
import com.zenvitec.bi.domain.GetAppInfo;
import com.zenvitec.bi.entity.AppInfo;
import com.zenvitec.lib.BuzzLog;

public class AppInfoHandler implements AppInfoHolder {

    private static final String TAG = "AppInfoHandler";

    private final String appId;
    private final GetAppInfo getAppInfoUseCase;
    private AppInfo appInfo;

    public AppInfoHandler(String appId, GetAppInfo getAppInfoUseCase) {
        this.appId = appId;
        this.getAppInfoUseCase = getAppInfoUseCase;
    }

    public void init(OnAppInitListener onAppInitListener) {
        // Event guid of the app info loaded so far, if any
        final String eventGuid = appInfo == null ? null : appInfo.getEventGuid();

        getAppInfoUseCase.execute(appId, eventGuid, new GetAppInfo.OnAppInfoUpdatedListener() {
            @Override
            public void onAppInfoUpdated(AppInfo appInfo) {
                // Set before notifying, so the listener sees getAppInfo return this same value; a
                // null update also clears the held value.
                AppInfoHandler.this.appInfo = appInfo;

                if (onAppInitListener != null) {
                    onAppInitListener.onInitSuccess(appInfo);
                }
            }

            @Override
            public void onFailure() {
                // A failure is only logged, and the init listener is not called.
                BuzzLog.e(TAG, "Failed to fetch app information for buzz intelligence.");
            }
        });
    }

    @Override
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public interface OnAppInitListener {
        void onInitSuccess(AppInfo appInfo);
    }

}
