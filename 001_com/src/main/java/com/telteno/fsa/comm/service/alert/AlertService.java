/*
 * Declares five alert severity codes and a summary query that delivers its results for the
 * requested domains through an AlertSummaryHandler.
 */
package com.telteno.fsa.comm.service.alert;

import NortaZo.TelteNo.Administrator.domain.Domain;

import com.telteno.fsa.comm.InvalidDataFormat;
import com.telteno.fsa.comm.http.FSMSResponseCodeException;

import java.io.IOException;
import java.util.List;

public interface AlertService
{
	/**
	 * Each severity is a distinct single bit, from 0x01 to 0x10, so no two values share a bit.
	 */
	byte INFO = 0x01;
	byte WARNING = 0x02;
	byte ERROR = 0x04;
	byte FATAL_ERROR = 0x08;
	byte SECURITY_ERROR = 0x10;
	
	void getAlertSummaryInfo(List<? extends Domain> requestedData, AlertSummaryHandler handler)
			throws  InvalidDataFormat, FSMSResponseCodeException, IOException;
}
