/*
 * Adapts which entry of an ad flow a slot uses, based on that entry's recent success rate.
 * reportAdResult reads the slot's UrlWrapper from the shared SmartWrapperStore and folds the new
 * result into a bit history. Once ten results have been counted, it moves the wrapper's cursor
 * down when the rate is below the minimum or up when it is above the maximum. It then writes the
 * wrapper back to the store. A result for any flow index other than the current cursor's is only
 * tracked, not counted.
 */
package core.andrutil.libnad.smart;

import android.loud.derx.AdAnalytics;
import android.loud.derx.AdLogger;
import android.loud.derx.AnalyticsListener;
import android.loud.derx.BitMasks;
import android.loud.derx.SmartWrapperStore;
import android.loud.derx.UrlWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdSmartManager {

    /**
     * 广告请求状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdRequestStatus {
    }

    public final String slotKey;
    public final int flowSize;
    public int minSuccessRate;//最低的成功率
    public int maxSuccessRate;//最高的成功率

    public AdSmartManager(String slotKey, int flowSize, int minSuccessRate, int maxSuccessRate) {
        this.slotKey = slotKey;
        this.flowSize = flowSize;
        this.minSuccessRate = minSuccessRate;
        this.maxSuccessRate = maxSuccessRate;
    }

    public void reportAdResult(int flowIndex, @AdRequestStatus int status, AnalyticsListener analyticsListener) {
        UrlWrapper urlWrapper = SmartWrapperStore.Holder.INSTANCE.get(slotKey);
        if (urlWrapper == null) {
            // we should not reach here
            AdAnalytics.trackSlot(slotKey, analyticsListener);
            return;
        }

        // The cursor counts from the end of the flow. With flowSize 5, cursor 0 maps to index 4
        // and cursor 4 to index 0.
        int currentCursorPosition = flowSize - urlWrapper.cursor - 1;
        if (flowIndex != currentCursorPosition) {
            // only calc the flow at the current cursor
            AdAnalytics.trackSlot(urlWrapper.slotId, analyticsListener);
            return;
        }

        // Non-positive thresholds become 60 and 30 and are stored back into the fields, so later
        // calls keep the defaults.
        if (maxSuccessRate <= 0) {
            maxSuccessRate = 60;
        }

        if (minSuccessRate <= 0) {
            minSuccessRate = 30;
        }

        boolean rateChanged = false;

        if (urlWrapper.count < 0) {
            urlWrapper.count = 0;
        }

        // count saturates at 10. The rate check below therefore waits for ten results since the
        // last reset, and its divisor never exceeds 10.
        if (urlWrapper.count >= 10) {
            // set max count to 10
            urlWrapper.count = 10;
        } else {
            urlWrapper.count += 1;
        }

        // Shifts the history left by one and adds the new status. With statuses of 0 or 1, each
        // bit records one result, newest lowest.
        int newStatus = (urlWrapper.status << 1) + status;

        // keep only the recent results inside the mask
        newStatus = newStatus & BitMasks.MASKS[10];

        int success = BitMasks.MASKS[10] & newStatus;
        int successCount = 0;

        // Each pass clears the lowest set bit, so successCount ends as the number of ones in the
        // masked history.
        for (successCount = 0; success != 0; successCount++) {
            success &= (success - 1);
        }

        urlWrapper.success = successCount;
        urlWrapper.status = newStatus;

        if (urlWrapper.count >= 10) {
            // setup rate per 10 calc
            int rate = successCount * 100 / urlWrapper.count;
            if (rate < minSuccessRate) {
                int cursor = urlWrapper.cursor;
                if (cursor != 0) {
                    urlWrapper.cursor = cursor - 1;
                    rateChanged = true;
                }
            } else if (rate > maxSuccessRate) {
                int cursor = urlWrapper.cursor;
                if (cursor != urlWrapper.flowSize - 1) {
                    urlWrapper.cursor = cursor + 1;
                    rateChanged = true;
                }
            }

            // Clearing the history after a move means the next move needs another ten results at
            // the new cursor.
            if (rateChanged) {
                // reset count and status
                urlWrapper.count = 0;
                urlWrapper.success = 0;
                urlWrapper.status = 0;
            }
        }

        AdLogger.log(String.format("AdSmartManager slotId %s cursor %d count %d success %d status %s", urlWrapper.slotId, urlWrapper.cursor, urlWrapper.count, urlWrapper.success, Integer.toBinaryString(urlWrapper.status)));

        if (rateChanged) {
            // report rate changed with current result
            String currentCode = String.valueOf(currentCursorPosition);
            AdAnalytics.trackEvent("nad_interstitial_smart_ad", currentCode, successCount + "/10", AdAnalytics.buildParams(null, null, currentCode, null, analyticsListener));
        }

        SmartWrapperStore.Holder.INSTANCE.put(slotKey, urlWrapper);
    }

}
