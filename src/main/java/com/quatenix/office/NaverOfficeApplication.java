package com.quatenix.office;

import android.app.Application;

import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.urlshare.UrlShareController;

/**
 * The application: starts NELO and usage logging once a process, and holds the one
 * UrlShareController that the share, login and download screens use.
 */
public class NaverOfficeApplication extends Application {
    private final UrlShareController urlShareController = new UrlShareController();

    @Override
    public void onCreate() {
        super.onCreate();

        NHNService.initNELO(this);
        // Every other LoggingManager call goes through the client made here.
        LoggingManager.appInit(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LoggingManager.appTrimMemory(this, level);
    }

    public UrlShareController getUrlShareController() {
        return urlShareController;
    }
}
