/*
 * Reports how many life activation keys are currently in each LifeActivationKeyStatus state, with
 * one count per state.
 */
package com.cz.cgm.clickboxapi.nevil.dto;

public class LifeActivationKeyStatusReport {
    /**
     * Boxed Integer counts, so an unset count is null rather than zero. Example: counts of 4, 1
     * and 5 add up to 10 keys, but if any count is null, unboxing it for that sum throws
     * NullPointerException.
     */
    private Integer currentUnassignedCount;
    private Integer currentAssignmentInitiatedCount;
    private Integer currentAssignedCount;

    public Integer getCurrentUnassignedCount() {
        return currentUnassignedCount;
    }

    public Integer getCurrentAssignmentInitiatedCount() {
        return currentAssignmentInitiatedCount;
    }

    public Integer getCurrentAssignedCount() {
        return currentAssignedCount;
    }

    public void setCurrentUnassignedCount(Integer currentUnassignedCount) {
        this.currentUnassignedCount = currentUnassignedCount;
    }

    public void setCurrentAssignmentInitiatedCount(Integer currentAssignmentInitiatedCount) {
        this.currentAssignmentInitiatedCount = currentAssignmentInitiatedCount;
    }

    public void setCurrentAssignedCount(Integer currentAssignedCount) {
        this.currentAssignedCount = currentAssignedCount;
    }
}
