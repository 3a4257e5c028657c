/*
 * Exposes three initialisation progress records, each with done and total counts and a start time,
 * plus a connection flag and database date and version.
 */
package com.telteno.fspmwr;

public interface FSPMWRRuntimeInfo {
    interface PmsInfo {
	boolean isConnected();
	String getAvDbDate();
	String getAvDbVersion();
    }
    interface InitInfo {
	boolean initDone();
	long getStartTime();
	int getDone();
	int getTotal();
    }
    InitInfo getDomainInitInfo();
    InitInfo getStatusInitInfo();
    InitInfo getAlertInitInfo();

    PmsInfo getPmsInfo();
}
