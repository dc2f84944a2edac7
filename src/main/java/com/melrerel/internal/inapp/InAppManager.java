/*
 * Forwards in-app work to five services given to its constructor and keeps no state of its own
 * beyond them. Each public method is a single call into one service. Results from the
 * network-backed services arrive later through their own listeners, not as return values here.
 */
package com.melrerel.internal.inapp;

import android.content.Context;

import com.melrerel.internal.inapp.model.APXInboxMessage;
import com.melrerel.internal.inapp.model.InAppStatistics;
import com.melrerel.internal.logger.Logger;
import com.melrerel.internal.logger.LoggerFactory;

public class InAppManager {
    private static final String TAG = "InAppManager";
    private final Logger log = LoggerFactory.getLogger();
    private final Logger devLog = LoggerFactory.getDevLogger();

    private final DeviceInfoDMCService deviceInfoDMCService;
    private final InAppEventService inAppEventService;
    private final InAppInboxEventService inAppInboxEventService;
    private final StatisticsEventService statisticsEventService;
    private final NativeInAppEventService nativeInAppEventService;

    public InAppManager(Context context, DeviceInfoDMCService deviceInfoDMCService
            , InAppEventService inAppEventService, InAppInboxEventService inAppInboxEventService,
                        StatisticsEventService statisticsEventService, NativeInAppEventService nativeInAppEventService) {
        this.deviceInfoDMCService = deviceInfoDMCService;
        this.inAppEventService = inAppEventService;
        this.inAppInboxEventService = inAppInboxEventService;
        this.statisticsEventService = statisticsEventService;
        this.nativeInAppEventService = nativeInAppEventService;
    }

    /***
     * communicates with DeviceInfoDMCService to populate DMC related device info
     */
    public void getDeviceInfoDMC(){
        // Runs DeviceInfoDMCService.getDeviceInfo; the result is not returned here, and
        // isDeviceInfoDmcInitialised reports the service's state afterwards.
        deviceInfoDMCService.getDeviceInfo();
    }

    /***
     * communicates with InAppEventService to trigger an in-app event
     */
    public void triggerDMCCallInApp(Context context, String eventId){
        // The web in-app path; triggerInApp below takes the native path for the same kind of event
        // id.
        inAppEventService.triggerInAppEvent(context, eventId);
    }

    /***
     * communicates with NativeInAppEventService to trigger a native in-app event
     */
    public void triggerInApp(Context context, String eventId){
        nativeInAppEventService.triggerInAppEvent(context,eventId);
    }

    /***
     * communicates with InAppInboxEventService to fetch inbox messages
     */
    public void fetchInboxMessages(String eventID, int templateId){
            // Pass -1 as templateId to receive every message through the inbox listener's list
            // method; any other id yields one message or null through its single-message method.
            inAppInboxEventService.triggerInAppInboxEvent(eventID,templateId);
    }

    /***
     * communicates with NativeInAppEventService to show an in-app message for an APXInboxMessage
     */
    public void showInAppForInbox(Context context, APXInboxMessage apxMessage) {
        // The message is typically one delivered earlier by fetchInboxMessages through the inbox
        // listener.
        nativeInAppEventService.showInAppForInbox(context,apxMessage);
    }

    /***
     * communicates with StatisticsEventService to send in-app statistics
     */
    public void sendInAppStatistics(Context context, InAppStatistics inAppStatistics) {
        // Statistics go out without a result; a missing network is only printed by the service.
        statisticsEventService.triggerStatiticsInApp(context,inAppStatistics);
    }

    public DeviceInfoDMCService getDeviceInfoDMCService() {
        return deviceInfoDMCService;
    }

    /**
     * Null-safe, so it returns false rather than throwing when no DeviceInfoDMCService was
     * supplied.
     */
    public boolean isDeviceInfoDmcInitialised(){
        return deviceInfoDMCService != null && deviceInfoDMCService.isInitialised();
    }
}
