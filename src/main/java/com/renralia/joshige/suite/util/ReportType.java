package com.renralia.joshige.suite.util;

enum ReportType{
	ChargeStartHistory,
	StartHelperTimer,
	ProblemReport,
}
