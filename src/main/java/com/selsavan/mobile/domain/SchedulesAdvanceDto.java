/*
 * Groups four schedule lists into one payload: batch shift schedules, online tests, offline tests
 * and live streaming entries. Each list is read and written only through its own getter and setter
 * pair. Jackson skips unknown JSON properties.
 */
package com.selsavan.mobile.domain;

import com.selsavan.attendance.dto.TestWithSubjectsDto;
import com.selsavan.attendance.hib.BatchShiftScheduleDto;
import com.selsavan.livestream.dto.LiveStreamingDto;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchedulesAdvanceDto implements Serializable {
    List<BatchShiftScheduleDto> batchShiftSchedules;
    /**
     * Both lists share the element type TestWithSubjectsDto. Only the accessor used to fill them
     * tells online tests from offline ones, so swapping getOnlineTests and getOfflineTests would
     * go unnoticed by the compiler.
     */
    List<TestWithSubjectsDto> onlineTests,offlineTests;
    /**
     * All four lists have default access and start null. A caller building a response must set
     * each one it needs.
     */
    List<LiveStreamingDto> liveStreaming;

    public List<BatchShiftScheduleDto> getBatchShiftSchedules() {
        return batchShiftSchedules;
    }

    public void setBatchShiftSchedules(List<BatchShiftScheduleDto> batchShiftSchedules) {
        this.batchShiftSchedules = batchShiftSchedules;
    }

    public List<TestWithSubjectsDto> getOnlineTests() {
        return onlineTests;
    }

    public void setOnlineTests(List<TestWithSubjectsDto> onlineTests) {
        this.onlineTests = onlineTests;
    }

    public List<TestWithSubjectsDto> getOfflineTests() {
        return offlineTests;
    }

    public void setOfflineTests(List<TestWithSubjectsDto> offlineTests) {
        this.offlineTests = offlineTests;
    }

    public List<LiveStreamingDto> getLiveStreaming() {
        return liveStreaming;
    }

    public void setLiveStreaming(List<LiveStreamingDto> liveStreaming) {
        this.liveStreaming = liveStreaming;
    }
}
