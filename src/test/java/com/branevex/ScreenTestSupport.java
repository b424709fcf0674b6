package com.branevex;

import com.branevex.cache.MasterDataCache;
import com.branevex.db.BraneVexHelperManager;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.List;

/** What the screen tests' bases do after each test. */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /**
     * Closes the screens a test opened and whatever they left open, so the next test starts on a new database
     * with empty caches.
     */
    public static void closeScreensAndDatabase(List<ActivityController<?>> controllers) throws Exception {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // an activity that finished itself may refuse a step
            }
        }
        MasterDataCache.clear();
        BraneVexHelperManager.releaseHelper();
        Field helper = BraneVexHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        Object open = helper.get(null);
        if (open != null) {
            ((android.database.sqlite.SQLiteOpenHelper) open).close();
            helper.set(null, null);
        }
        Field count = BraneVexHelperManager.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        count.set(null, 0);
        ShadowPausedAsyncTask.reset();
    }
}
